package com.klg.jclass.sreport;

import com.klg.jclass.sreport.ttf.TTFFontNames;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletContext;

/**
 * This class indicates where to look for a supported font file (a PDF AFM
 * file, a TrueType file or a JClass Font .properties file) and provides
 * mechanisms to read in the information in the file.
 */
public class FontFileLookup 
{
    /**	Can't find OR has data that is not valid. */
    public static final int NONE			= -1;

    /**	Full path to a file. */
    public static final int FILE_FULL			= 0;

    /**	URL of a font file. */
    public static final int URL_FILE			= 1;

    /**	Input stream from a URL. */
    public static final int URL_STREAM			= 2;

    /**	Download from a Resource (Classpath - launching java class).*/
    public static final int FILE_REL_CLASSPATH	= 3;

    /**	Download from a Resource (Servlet Context).*/
    public static final int FILE_REL_SERVLET	= 4;
    
    
    /**	PDF AFM Font information.*/
    public static final int AFM_FILE			= 0;

    /**	TrueType font file.*/
    public static final int TTF_FILE			= 1;

    /**	JClass Font information - taken from properties file.*/
    public static final int PROPERTIES_FILE		= 2;

    /**	Name only - default font - no backing file.*/
    public static final int NAMED_FONT			= 3;



    /** 
     * The actual type of lookup.  Set once you know what type you are
     * supposed to be.
     * @see #NONE
     * @see #FILE_FULL
     * @see #URL_FILE
     * @see #URL_STREAM
     * @see #FILE_REL_CLASSPATH
     * @see #FILE_REL_SERVLET
     */
    public int lookupType = NONE;

    /**	Location of the font file, or of the directory holding a properties file. */
    public String location = null;

    /**	 JClass properties files only : name of the properties file */
    public String propertiesFileName = null; 

    /** for relative FILE_REL_SERVLET support */
    public ServletContext servletContext = null;

    /** for URL_FILE support */
    public URL fileURL = null;	

    /**
     * The type of font file.
     * @see #AFM_FILE
     * @see #TTF_FILE
     * @see #PROPERTIES_FILE
     * @see #NAMED_FONT
     */
    public int fileType = -1;
    
    /** Length of the file opened by openInputStream, or -1 if not known. */
    protected long fileLength = -1;

    /**
     * Information from the TTF file, if it has been set.
     */
    protected TTFFontNames ttfFontNames = null;
    
    
    /**
     * Empty constructor.
     */
    public FontFileLookup()
    {
    }
    
    
    /**
     * Constructor for FILE_FULL or FILE_REL_CLASSPATH lookup
     * types.  This should be used with AFM_FILE and TTF_FILE fileTypes.
     */
    public FontFileLookup(int lookupType, String location, int fileType)
    {
	// Each constructor accepts only its own lookup/file type pairs and rejects the rest.
	if ( lookupType != FILE_FULL && lookupType != FILE_REL_CLASSPATH )
	{
	    throw new IllegalArgumentException("this constructor may only be used for lookup types of FILE_FULL and FILE_REL_CLASSPATH");
	}
	if ( fileType != AFM_FILE && fileType != TTF_FILE )
	{
	    throw new IllegalArgumentException("this constructor may only be used for file types of AFM_FILE and TTF_FILE");
	}
	this.lookupType = lookupType;
	this.location = location;
	this.fileType = fileType;
    }

    
    /**
     * Constructor for URL_FILE or URL_STREAM
     * types.  This should be used with AFM_FILE and TTF_FILE fileTypes.
     */
    public FontFileLookup(int lookupType, URL url, int fileType)
    {
	if ( lookupType != URL_FILE && lookupType != URL_STREAM )
	{
	    throw new IllegalArgumentException("this constructor may only be used for lookup types of URL_FILE and URL_STREAM");
	}
	if ( fileType != AFM_FILE && fileType != TTF_FILE )
	{
	    throw new IllegalArgumentException("this constructor may only be used for file types of AFM_FILE and TTF_FILE");
	}
	this.lookupType = lookupType;
	this.fileURL = url;
	this.fileType = fileType;
    }
    
    
    /**
     * Constructor for FILE_FULL or FILE_REL_CLASSPATH lookup
     * types.  This should be used with PROPERTIES_FILE fileType.
     */
    public FontFileLookup(int lookupType, String location,
            String propertiesFileName, int fileType)
    {
	if ( lookupType != FILE_FULL && lookupType != FILE_REL_CLASSPATH )
	{
	    throw new IllegalArgumentException("this constructor may only be used for lookup types of FILE_FULL and FILE_REL_CLASSPATH");
	}
	if ( fileType != PROPERTIES_FILE )
	{
	    throw new IllegalArgumentException("this constructor may only be used for file types of PROPERTIES_FILE");
	}
	this.lookupType = lookupType;
	this.location = location;
	this.propertiesFileName = propertiesFileName; 
	this.fileType = fileType;
    }
    
    
    /**
     * Constructor for URL_FILE or URL_STREAM lookup
     * types.  This should be used with PROPERTIES_FILE fileType.
     */
    public FontFileLookup(int lookupType, URL url,
            String propertiesFileName, int fileType)
    {
	if ( lookupType != URL_FILE && lookupType != URL_STREAM )
	{
	    throw new IllegalArgumentException("this constructor may only be used for lookup types of URL_FILE and URL_STREAM");
	}
	if ( fileType != PROPERTIES_FILE )
	{
	    throw new IllegalArgumentException("this constructor may only be used for file types of PROPERTIES_FILE");
	}
	this.lookupType = lookupType;
	this.fileURL = url;
	this.propertiesFileName = propertiesFileName; 
	this.fileType = fileType;
    }
    
    
    /**
     * Constructor for named fonts - no lookup type necessary.
     */
    public FontFileLookup(int fileType)
    {
	// lookupType stays NONE, so openInputStream returns null for a named font.
	if ( fileType != NAMED_FONT )
	{
	    throw new IllegalArgumentException("this constructor may only be used for file types of NAMED_FONT");
	}
	this.fileType = fileType;
    }
    
    
    public void setTTFFontNames(TTFFontNames ttfFontNames)
    {
	this.ttfFontNames = ttfFontNames;
    }

    
    public TTFFontNames getTTFFontNames()
    {
	return ttfFontNames;
    }
    
    
    public InputStream openInputStream()
    throws IOException
    {
	InputStream in = null;
	// Returns null for NONE, and for FILE_REL_SERVLET without a servletContext; fileLength is then
	// left as it was.
	if ( lookupType == FILE_FULL )	
	{
	    File f = new File(location);
	    // The length is read before the file is opened. For a missing file it is 0 just before
	    // FileInputStream throws.
	    fileLength = f.length();
	    in = new FileInputStream(f);
	}
	else if (lookupType == URL_FILE ||
		lookupType == URL_STREAM )
	{
	    URLConnection urlConn = fileURL.openConnection();
	    // getContentLength returns -1 when the size is unknown.
	    fileLength = urlConn.getContentLength();
	    in = urlConn.getInputStream();
	}
	else if (lookupType == FILE_REL_CLASSPATH )
	{
	    // A leading '/' is added so getResource searches from the classpath root rather than this
	    // class's package. location must be non-empty, or charAt throws.
	    String resName = 
		((location.charAt(0)=='/') ? "" : "/") +
		location;
	    URL url = this.getClass().getResource(resName);
	    if ( url == null )
		throw new FileNotFoundException(resName);
	    URLConnection urlConn 
		= url.openConnection();
	    fileLength = urlConn.getContentLength();
	    in = urlConn.getInputStream();
	}
	else if ((lookupType == FILE_REL_SERVLET) && 
		(servletContext != null))
	{
	    // location must be a context-relative path starting with '/', as
	    // ServletContext.getResource requires.
	    URL url = servletContext.getResource(location);
	    if ( url == null )
		throw new FileNotFoundException(location);
	    URLConnection urlConn 
		= url.openConnection();
	    fileLength = urlConn.getContentLength();
	    in = urlConn.getInputStream();
	}
	
	return in;
    }


    public long getFileLength()
    {
	return fileLength;
    }
    
    
    public ResourceBundle getResourceBundle()
    throws IOException
    {
	// Non-properties lookups have no bundle and return null.
	if ( fileType != PROPERTIES_FILE )
	    return null;
	PropertyResourceBundle rBundle = null;
	if ( lookupType == FILE_FULL )	
	{
	    // For FILE_FULL, location names a directory. If it is not a directory, listFiles returns
	    // null, no file is found, and null is returned.
	    File dirToLookIn = 
		new File(location);
	    File[] fileArray = dirToLookIn.listFiles(new FilenameFilter(){
		public boolean accept(File dir, String name)
		{
		    if (name.trim().endsWith(".properties"))
			return true;
		    else
			return false;
		}
	    });
	    List bundleList = calculateBundleSuffixes(propertiesFileName);
	    File file = null;
	    // bundleList runs from least to most specific, so it is walked backwards. For example,
	    // base "fonts" in locale en_US tries fonts_en_US, then fonts_en, then fonts.
	    for (int i = bundleList.size()-1; i >= 0; i--)
	    {
		for (int j = 0; 
		fileArray!=null && j < fileArray.length; 
		j++)
		{
		    // The match is exact and case-sensitive, although the filter trims names before
		    // checking the extension.
		    if(fileArray[j].getName().equals( (String)bundleList.get(i) + ".properties" ))
		    {
			file = fileArray[j];
			break;
		    }
		}
		if ( file != null)
		    break;
	    }
	    
	    if ( file != null )
	    {
		FileInputStream fIn = null;
		try
		{
		    fIn = new FileInputStream(file);
		}
		catch (FileNotFoundException ex)
		{
		    // A file that cannot be opened after listing is reported and null is returned.
		    ex.printStackTrace();
		}
		if ( fIn != null )
		{
		    try
		    {
			rBundle = new PropertyResourceBundle(fIn);
		    }
		    finally
		    {
			fIn.close();
		    }
		}
	    }
	}
	else if ( lookupType == URL_STREAM )
	{
	    // For URL_STREAM the URL is the properties file itself, so propertiesFileName and the
	    // locale are not used.
	    InputStream in = fileURL.openStream();
	    try
	    {
		rBundle = new PropertyResourceBundle(in);
	    }
	    finally
	    {
		in.close();
	    }
	}
	else if ( lookupType == FILE_REL_CLASSPATH ||
		lookupType == FILE_REL_SERVLET ||
		lookupType == URL_FILE)
	{
	    // For these lookup types, location or the URL names a directory that holds the locale
	    // variants.
	    String res = null;
	    if ( lookupType == FILE_REL_CLASSPATH )
	    {
		res = 
		    ((location.charAt(0)=='/') ? "" : "/") +
		    location;
	    }
	    else if ( lookupType == URL_FILE )
	    {
		res = fileURL.toString();
	    }
	    else
	    {
		res = location;
	    }
	    
	    // Makes "dir" plus "fonts.properties" become "dir/fonts.properties" rather than
	    // "dirfonts.properties".
	    if (!res.endsWith("/") && !res.endsWith("\\"))
	    {
		res = res + "/";
	    }
	    List bundleList = calculateBundleSuffixes(propertiesFileName);
	    InputStream in = null;
	    // Try the most specific locale suffix first.
	    for (int i = bundleList.size()-1; i >= 0; i--)
	    {
		if ( lookupType == FILE_REL_CLASSPATH )
		{
		    in = (this.getClass().getResourceAsStream(res + (String)bundleList.get(i) + ".properties"));
		}
		else if ( lookupType == FILE_REL_SERVLET )
		{
		    in = servletContext.getResourceAsStream(res + (String)bundleList.get(i) + ".properties");
		}
		else if ( lookupType == URL_FILE )
		{
		    try
		    {
			URL tempURL = new URL (res+(String)bundleList.get(i) + ".properties");
			in = tempURL.openStream();
		    }
		    catch (java.io.IOException ex) {	}
		}
		if (in != null)
		    break;
	    }
	    if ( in != null )
	    {
		try
		{
		    rBundle = new PropertyResourceBundle(in);
		}
		finally
		{
		    in.close();
		}
	    }
	}
	return rBundle;
    }
    

     /* 
      * Calculate the valid .properties file names for the default Locale.
      */
     protected static List calculateBundleSuffixes(String baseName)
     {
        // The list is ordered from least to most specific. For example, base "fonts" in locale
        // en_US gives [fonts, fonts_en, fonts_en_US]. An empty middle part still gets its
        // underscore: language "en" with variant "X" and no country gives fonts_en__X.
        Vector bundleSuffixes = new Vector();
        Locale locale = Locale.getDefault();
 
        String language = locale.getLanguage();
        int languageSize = language.length();
        String country = locale.getCountry();
        int countrySize = country.length();
        String variant = locale.getVariant();
        int variantSize = variant.length();

        bundleSuffixes.addElement(baseName);
        // A locale with no parts gives only the base name.
        if ((languageSize + countrySize + variantSize) == 0) 
	{
            return bundleSuffixes;
        }
            
        StringBuffer temp = new StringBuffer(baseName);
        temp.append('_');
        temp.append(language);
        bundleSuffixes.addElement(temp.toString());
        if ((countrySize + variantSize) == 0) 
	{
            return bundleSuffixes;
        }
        temp.append('_');
        temp.append(country);
        bundleSuffixes.addElement(temp.toString());
        if (variantSize == 0) 
	{
            return bundleSuffixes;
        }
        temp.append('_');
        temp.append(variant);
        bundleSuffixes.addElement(temp.toString());

	return bundleSuffixes;
     }


     /**
      * A simple string representation for this class
      */
    public String toString()
    {
	StringBuffer sBuf = new StringBuffer();
	if ( fileType == AFM_FILE)
	{
	    sBuf.append("AFM ");
	}
	else if ( fileType == TTF_FILE)
	{
	    sBuf.append("TTF ");
	}
	else if ( fileType == PROPERTIES_FILE)
	{
	    sBuf.append("PROP ");
	}
	else if ( fileType == NAMED_FONT)
	{
	    sBuf.append("NAMED FONT -- no backing file");
	}
	else
	{
	    sBuf.append("Unknown ");
	}
	    
	if ( lookupType == FILE_FULL)
	{
	    sBuf.append("File: ");
	    sBuf.append(location);
	}
	else if ( lookupType == URL_FILE ||
		lookupType == URL_STREAM )
	{
	    sBuf.append("URL: ");
	    sBuf.append(fileURL);
	}
	else if ( lookupType == FILE_REL_CLASSPATH )
	{
	    sBuf.append("Rel (CP) File: ");
	    sBuf.append(location);
	}
	else if ( lookupType == FILE_REL_SERVLET )
	{
	    sBuf.append("Rel (SC) File: ");
	    sBuf.append(location);
	}
	
	if ( fileType == PROPERTIES_FILE)
	{
	    sBuf.append(" ");
	    sBuf.append(propertiesFileName);
	}
	return sBuf.toString();
    }
    
    
     /**
      * fileType and lookupType must match first. Two NONE lookups, such as named fonts, are equal
      * on fileType alone. Locations and URLs are compared null-safely: both null counts as equal.
      */
     public boolean equals(Object o)
     {
	 boolean result = false;
	 if ( o instanceof FontFileLookup )
	 {
	     FontFileLookup lup = (FontFileLookup)o;
	     if ( lup.fileType != this.fileType )
		 return false;
	     if ( lup.lookupType != this.lookupType )
		 return false;
	     if ( lup.lookupType == NONE )
	     {
		 result = true;
	     }
	     else if ( lup.lookupType == FILE_FULL )
	     {
		 if ( !(lup.location == null && 
			 this.location == null) )
		 {
		     if (lup.location == null || !lup.location.equals(this.location))
			 return false;
		 }
		 result = true;
	     }
	     else if ( lup.lookupType == URL_FILE )
	     {
		 if ( !(lup.fileURL == null && 
			 this.fileURL == null) )
		 {
		     if (lup.fileURL == null || !lup.fileURL.equals(this.fileURL))
			 return false;
		 }
		 result = true;
	     }
	     else if ( lup.lookupType == URL_STREAM )
	     {
		 if ( !(lup.fileURL == null && 
			 this.fileURL == null) )
		 {
		     if (lup.fileURL == null || !lup.fileURL.equals(this.fileURL))
			 return false;
		 }
		 result = true;
	     }
	     else if ( lup.lookupType == FILE_REL_CLASSPATH )
	     {
		 if ( !(lup.location == null && 
			 this.location == null) )
		 {
		     if (lup.location == null || !lup.location.equals(this.location))
			 return false;
		 }
		 result = true;
	     }
	     else if ( lup.lookupType == FILE_REL_SERVLET )
	     {
		 if ( !(lup.location == null && 
			 this.location == null) )
		 {
		     if (lup.location == null || !lup.location.equals(this.location))
			 return false;
		 }
		 boolean scEquals = true;
		 // The servlet contexts must both be null or be equal.
		 if ( !(lup.servletContext == null && 
			 this.servletContext == null) )
		 {
		     if (lup.servletContext != null && lup.servletContext.equals(this.servletContext))
			 scEquals = true;
		     else
			 scEquals = false;
		 }
		 if ( scEquals )
		     result = true;
		 else
		     return false;
	     }
	     // For properties lookups, the properties file name must match as well.
	     if ( lup.fileType == PROPERTIES_FILE)
	     {
		 if ( !(lup.propertiesFileName == null && 
			 this.propertiesFileName == null) )
		 {
		     if (lup.propertiesFileName == null || !lup.propertiesFileName.equals(this.propertiesFileName))
			 return false;
		 }
		 result = true;
	     }
	 }
	 return result;
     }
}
