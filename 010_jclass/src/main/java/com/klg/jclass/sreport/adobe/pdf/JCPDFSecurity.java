package com.klg.jclass.sreport.adobe.pdf;

import com.klg.jclass.sreport.JCSecurity;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * A security class for PDF files.
 *
 * @see com.klg.jclass.sreport.JCSecurity
 */
public class JCPDFSecurity
		extends JCSecurity
{

    /**
     * Key length in bits. setEncryptionStrength accepts only 40 or 128.
     */
    protected int encryptLength = 40;
    /**
     * Both passwords stay null until set.
     */
    protected String userPassword = null;
    protected String ownerPassword = null;
    /**
     * Every permission defaults to true, so nothing is restricted unless a setter clears it.
     */
    protected boolean allowPrint = true;
    protected boolean allowPrintAtFullQuality = true;
    protected boolean allowCopyContent = true;
    protected boolean allowCopyForAccessibility = true;
    protected boolean allowEditContent = true;
    protected boolean allowEditAnnotations = true;
    protected boolean allowAssemble = true;

    
    /**
     * Returns whether an <code>RC4</code> cipher is available.
     */
    static public boolean isEncryptionProviderAvailable()
    {
        // Cipher.getInstance throws NoSuchAlgorithmException when no installed provider offers
        // RC4, and that path leaves result false. Only these two checked exceptions are caught.
        boolean result = false;
        try
        {
            // The Cipher instance is dropped. Only whether it can be created matters.
            Cipher.getInstance("RC4");
            result = true;
        }
        catch(NoSuchAlgorithmException ex)
        {
            // do nothing... result was already false
        }
        catch(NoSuchPaddingException ex)
        {
            // do nothing... result was already false
        }
        return result;
    }

    /**
     * Sets the encryption strength for the PDF file.  Files can be encoded
     * using either 128-bit or 40-bit encryption.
     * <p>
     * By default, this property is set to <code>40</code>.
     *
     * @param encryptLength The length that is used in the encryption algorithm.
     *
     * @exception IllegalArgumentException is thrown if
     *   <code>encryptLength</code> does not have the value 40 or 128.
     */
    public void setEncryptionStrength( int encryptLength )
    {
        // Only 40 and 128 are valid. Any other value, such as 0 or 64, throws and leaves the
        // current strength unchanged.
        if( encryptLength == 40 ||
                encryptLength == 128 )
            this.encryptLength = encryptLength;
        else
            throw new IllegalArgumentException( "" + encryptLength +
                    "-bit encryption is not supported.");
    }

    /**
     * Returns the length used in the encryption algorithm.
     *
     * @return An integer that is the length used in the encryption algorithm.
     */
    public int getEncryptionStrength()
    {
        return encryptLength;
    }

    /**
     * Sets a new user password for the PDF file.  Users will need to provide
     * a password in order to open the PDF file.
     *
     * @param userPassword The password string for the PDF file.
     */
    public void setUserPassword( String userPassword )
    {
        // Stored as given, including null, with no length or content check here.
        this.userPassword = userPassword;
    }

    /**
     * Returns the user password used to open the PDF file.  Users will need
     * to provide a password in order to open the PDF file.
     *
     * @return A String that could be used as the document's user password.
     */
    public String getUserPassword()
    {
        return userPassword;
    }

    /**
     * Sets the owner password used to create the document or change document
     * permissions.
     *
     * @param ownerPassword The owner password to set.
     */
    public void setOwnerPassword( String ownerPassword )
    {
        this.ownerPassword = ownerPassword;
    }

    /**
     * Returns the owner password used to create the document or change
     * document permissions.
     *
     * @return A string specifying the owner password.
     */
    public String getOwnerPassword()
    {
        return ownerPassword;
    }

    /**
     * Sets the value that determines whether or not the PDF file can be
     * printed.  By default, this property is set to <code>true</code>, meaning
     * the file can be printed.
     *
     * @param allowPrint Determines whether or not the PDF file can be printed.
     *
     * @see #getAllowPrint
     */
    public void setAllowPrint( boolean allowPrint )
    {
        this.allowPrint = allowPrint;
    }

    /**
     * Returns the value that determines whether or not the PDF file can be
     * printed.
     *
     * @return A boolean value that determines whether or not the
     *   PDF file can be printed.
     * @see #setAllowPrint
     */
    public boolean getAllowPrint()
    {
        return allowPrint;
    }

    /**
     * Sets the value that determines whether or not the user can copy text,
     * graphics, and images from the PDF file.
     *
     * @param allowCopyContent Determines whether or not the user can copy
     *   content from the PDF file.
     */
    public void setAllowCopyContent( boolean allowCopyContent )
    {
        this.allowCopyContent = allowCopyContent;
    }

    /**
     * Returns the value that determines whether or not the user can copy
     * text, graphics, and images from the PDF file.
     *
     * @return A boolean value that determines whether or not the user can
     *   copy content from the PDF file.
     */
    public boolean getAllowCopyContent()
    {
        return allowCopyContent;
    }

    /**
     * Sets the value that determines whether or not the user can edit the
     * contents of the PDF file.
     *
     * @param allowEditContent Determines whether or not the user can edit
     *   the contents of the PDF file.
     */
    public void setAllowEditContent( boolean allowEditContent )
    {
        this.allowEditContent = allowEditContent;
    }

    public boolean getAllowEditContent()
    {
        return allowEditContent;
    }

    /**
     * Sets the value that determines whether or not the user can add
     * annotations, form fields, and other types of notes.
     *
     * @param allowEditAnnotation Determines whether or not the user can add
     *   annotations to the document.
     */
    public void setAllowEditAnnotation( boolean allowEditAnnotation )
    {
        // Writes the allowEditAnnotations field that getAllowEditAnnotation returns.
        this.allowEditAnnotations = allowEditAnnotation;
    }

    public boolean getAllowEditAnnotation()
    {
        return allowEditAnnotations;
    }

    /**
     * Sets the value that determines whether or not the user can print a
     * high-resolution version of the PDF file.
     *
     * @param allowPrintAtFullQuality Determines whether or not the user can
     *   high-resolution print.
     *
     * @see #getAllowPrintAtFullQuality
     * @see #setAllowPrint
     */
    public void setAllowPrintAtFullQuality(boolean allowPrintAtFullQuality)
    {
        // Stored independently of allowPrint. This class does not link the two flags.
        this.allowPrintAtFullQuality = allowPrintAtFullQuality;
    }

    /**
     * Returns the value that determines whether or not the user can print a
     * high-resolution version of the PDF file.
     *
     * @return A boolean value that determines whether or not the user can
     *   high-resolution print.
     *
     * @see #setAllowPrintAtFullQuality
     * @see #setAllowPrint
     */
    public boolean getAllowPrintAtFullQuality()
    {
        return allowPrintAtFullQuality;
    }

    /**
     * Sets the value that determines whether or not the user can copy text,
     * images, and other content from the PDF file for accessibility purposes.
     *
     * @param allowCopyForAccessibility Determines whether or not the user can
     *   copy text and images from the PDF file.
     */
    public void setAllowCopyForAccessibility(boolean allowCopyForAccessibility)
    {
        this.allowCopyForAccessibility = allowCopyForAccessibility;
    }

    /**
     * Returns the value that determines whether or not the user can copy text,
     * graphics, and images from the PDF file for accessibility purposes.
     *
     * @return A boolean value that determines whether or not the user can
     *   copy text and images from the PDF file.
     */
    public boolean getAllowCopyForAccessibility()
    {
        return allowCopyForAccessibility;
    }

    /**
     * Sets the value that determines whether or not the user can rearrange
     * the page order of the document or the bookmarks.
     *
     * @param allowAssemble Determines whether or not the user can rearrange
     *   the PDF pages or bookmarks.
     */
    public void setAllowAssemble(boolean allowAssemble)
    {
        this.allowAssemble = allowAssemble;
    }

    /**
     * Returns the value that determines whether or not the user can rearrange
     * the PDF pages or bookmarks.
     *
     * @return A boolean value that determines whether or not the user can
     *   rearrange the PDF pages or bookmarks.
     */
    public boolean getAllowAssemble()
    {
        return allowAssemble;
    }

    /**
     * Builds a PDFEncryption from the current settings and runs init. The object is discarded, so
     * only whether init throws matters. Invalid settings surface as an IllegalStateException.
     */
    public void testSecurityProperties()
			throws IllegalStateException
    {
        // this initializes an encryption object using the specified
        // properties.  If the encryption properties are not valid,
        // this will throw an illegal state exception.
        new PDFEncryption(this, 1).init();
    }

}
