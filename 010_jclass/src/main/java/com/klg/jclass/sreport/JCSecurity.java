package com.klg.jclass.sreport;

/**
 * Super class containing methods and variables common to all types of
 * security objects.  This class is to be subclassed by all security types.
 */
public abstract class JCSecurity {

  /**
   * This defaults to true, so a new security object asks for encryption unless setEncrypt(false)
   * is called.
   */
  protected boolean encrypt = true;

  /**
   * Set whether or not the contents of the document should be encrypted.
   * @param encrypt <code>true</code> indicates that the contents should be encrypted,
   * <code>false</code> indicates that the contents should not be encrypted.
   * @see #getEncrypt
   */
  public void setEncrypt(boolean encrypt) {
    this.encrypt = encrypt;
  }

  /**
   * Gets the encryption state of the contents of the document.
   * See {@link #setEncrypt(boolean) setEncrypt}
   * for an explanation of this concept.
   * @return boolean <code>true</code> if the contents of the document are encrypted,
   * <code>false</code> otherwise.
   * @see #setEncrypt
   */
  public boolean getEncrypt() {
    return encrypt;
  }

}
