/*
 * Builds the Standard security handler dictionary for a PDF and encrypts object data with RC4
 * keys. The keys come through MD5 from the owner and user passwords, the permission flags and a
 * random 16-byte file ID. init must run first: it picks revision 2 or 3 from
 * security.encryptLength and computes the O and U values. Computing U also stores encryptionKey,
 * which encryptData then extends for each object. One MessageDigest and one Cipher serve every
 * step and are reset or re-initialised before each use, so the order of calls inside the helpers
 * matters.
 */
package com.klg.jclass.sreport.adobe.pdf;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class PDFEncryption {
    /**
     * 32 filler bytes that prepPassword places after the password's own bytes; each char is cast
     * to a byte, keeping its low 8 bits.
     */
    static final char[] pad =
    {
		0x28, 0xBF, 0x4E, 0x5E, 0x4E, 0x75, 0x8A, 0x41, 0x64, 0x00, 0x4E, 0x56, 0xFF, 0xFA, 0x01, 0x08,
		0x2E, 0x2E, 0x00, 0xB6, 0xD0, 0x68, 0x3E, 0x80, 0x2F, 0x0C, 0xA9, 0xFE, 0x64, 0x53, 0x69, 0x7A
    };
    /**
     * Uppercase hex digits, indexed by a 4-bit nibble in toHex.
     */
    static final char[] digits =
    {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
   /**
    * Print permission.
    */
    public final static int PERMISSION_PRINT                      = 0x00000004,
                            PERMISSION_EDIT_CONTENT               = 0x00000008,
                            PERMISSION_COPY_CONTENT               = 0x00000010,
                            PERMISSION_EDIT_ANNOTATIONS           = 0x00000120,
                            PERMISSION_COPY_FOR_ACCESSIBILITY     = 0x00000200,
                            PERMISSION_ASSEMBLE                   = 0x00000400,
                            PERMISSION_PRINT_FULL_QUALITY         = 0x00000800;

	// properties
    protected int number,
                  generation = 0;
    /**
     * Charset for the dictionary bytes in toPDF; it maps each char from 0 to 255 to exactly one
     * byte.
     */
    public static final String ENCODING = "ISO-8859-1";

    // utilities
    MessageDigest digest = null;
    /**
     * Shared by every encryptWithKey call, which re-initialises it with that call's key.
     */
    Cipher cipher = null;
    /**
     * Source of the random file ID bytes.
     */
    Random random = new SecureRandom();

    /**
     * Supplies the passwords, the key length in bits and the allow* flags that every computation
     * reads.
     */
    JCPDFSecurity security = null;
	byte fileID[] = null;
	/**
	 * Set inside computeUValue during init; encryptData refuses to run while it is null.
	 */
	byte encryptionKey[] = null;
	/**
	 * Text of the encryption dictionary object, built by init and returned as bytes by toPDF.
	 */
	String dictionary = null;
	/**
	 * init sets 3 when the key is longer than 40 bits and 2 otherwise; values above 2 switch on
	 * the extra MD5 and RC4 rounds.
	 */
	int rValue = 2;

	/**
	 * Only looks up the MD5 and RC4 implementations, and a missing algorithm surfaces as
	 * IllegalStateException; no keys exist until init runs.
	 */
	public PDFEncryption(JCPDFSecurity security, int number) {
		this.security = security;
		this.number = number;

		try {
			digest = MessageDigest.getInstance("MD5");
			cipher = Cipher.getInstance("RC4");
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex.getMessage());
		} catch ( NoSuchPaddingException ex) {
			throw new IllegalStateException(ex.getMessage());
		}
	}

	/**
	 * Always returns 32 bytes: up to 32 bytes of the password in the platform default charset,
	 * then pad from its start for the rest. For "abc" that is 3 password bytes plus pad[0..28];
	 * null or "" gives pad itself.
	 */
	private byte[] prepPassword(String s) {
		byte[] pass = new byte[32];
		byte[] sourcePass = (s != null) ? s.getBytes() : new byte[0];

		int p = 0;
		for (int i=0; i<pass.length && i<sourcePass.length; i++)
			pass[p++] = sourcePass[i];
		for (int i=p, j=0; i<pass.length; i++)
			pass[p++] = (byte) pad[j++];

		return pass;
	}

	/**
	 * Writes two uppercase hex digits per byte, high nibble first. The & 0x0F masks drop the sign
	 * extension of negative bytes, so (byte)0xAB becomes "AB", and 16 bytes give 32 characters.
	 */
	private String toHex(byte[] b) {
		final StringBuffer buf = new StringBuffer();

		for (int j = 0; j < b.length; j++) {
			buf.append(digits[((b[j] >>> 4) & 0x0F)]);
			buf.append(digits[(b[j] & 0x0F)]);
		}
		return buf.toString();
	}

	/**
	 * Creates 16 random bytes on the first call and returns the same cached array afterwards, so
	 * the key and the U value are derived from one ID.
	 */
	public byte[] getFileID() {
		if (fileID == null) {
			fileID = new byte[16];
			random.nextBytes(fileID);
		}
		return fileID;
	}

	/**
	 * Revision 1 gives the hex form of the cached ID; any other revision gives a fresh random
	 * 16-byte ID on each call, separate from the one used in the key.
	 */
	public String getFileID(int revision) {
		if (revision == 1)
			return toHex(getFileID());
		byte[] fid = new byte[16];
		random.nextBytes(fid);
		return toHex(fid);
	}

	/**
	 * RC4 is a stream cipher, so the output is as long as data. Provider errors are rethrown as
	 * IllegalStateException.
	 */
	private byte[] encryptWithKey(byte[] data, byte[] key) {
		try {
			SecretKeySpec key2 = new SecretKeySpec(key,"RC4");
			cipher.init(Cipher.ENCRYPT_MODE,key2);
			return cipher.doFinal(data);
		} catch (IllegalBlockSizeException ex) {
			throw new IllegalStateException(ex.getMessage());
		} catch (BadPaddingException ex) {
			throw new IllegalStateException(ex.getMessage());
		} catch (InvalidKeyException ex) {
			throw new IllegalStateException(ex.getMessage());
		} catch (SecurityException ex) {
			throw new IllegalStateException(ex.getMessage() +
							"\nencryption provider=" + cipher.getProvider());
		}
	}

	/**
	 * Hashes hashData with MD5 and uses the first min(encryptLength, 16) hash bytes as the RC4
	 * key. From encryptData, a 5-byte file key gives a 10-byte key, and a 16-byte file key gives
	 * 16 bytes.
	 */
	private byte[] encryptWithHash(byte[] data, byte[] hashData, int encryptLength) {
		byte[] hash = digest.digest(hashData);

		int subKeyLength = Math.min(encryptLength, 16);
		byte[] subKey = new byte[subKeyLength];
		for (int i = 0; i < hash.length && i < subKeyLength; i++)
			subKey[i] = hash[i];

		return encryptWithKey(data,subKey);
	}

	/**
	 * Create encryption key from user password.
	 */
	private byte[] createEncryptionKey(String userPassword) {
		byte[] fid = getFileID();
		// Must run before digest.reset below, because computeOValue uses the same digest and would
		// wipe any updates already made.
		byte[] oValue = computeOValue();
		byte[] processedPass = prepPassword(userPassword);

		digest.reset();
		digest.update(processedPass);
		digest.update(oValue);

		// The permission word is fed low byte first, four bytes in all.
		int permissions = computePermissions();
		digest.update((byte) (permissions >>> 0));
		digest.update((byte) (permissions >>> 8));
		digest.update((byte) (permissions >>> 16));
		digest.update((byte) (permissions >>> 24));

		digest.update(fid);

		byte[] key = digest.digest();

		// Revision 3 re-hashes the full 16-byte digest 50 more times.
		if (rValue > 2) {
			for (int i = 0; i < 50; i++)
				key = digest.digest(key);
		}
        // Key length in bytes: 40 bits gives 5 and 128 gives 16; copying stops at the 16 bytes MD5
        // yields.
        int keyLen = security.encryptLength / 8;
		byte[] key2 = new byte[keyLen];
		for (int i = 0; i < keyLen && i < key.length; i++)
			key2[i] = key[i];

		return key2;
	}

	/**
	 * Derives an RC4 key from the owner password, or from the user password when no owner password
	 * is set, and encrypts the padded user password with it. For revision 3 the result is
	 * encrypted 19 more times, with the key XORed by 1 through 19. The 32-byte result goes into /O
	 * and into the file key hash.
	 */
	private byte[] computeOValue() {
		String ownerPassword = (security.ownerPassword != null) ? security.ownerPassword : security.userPassword;
		byte[] processedPass = prepPassword(ownerPassword);

		// Clears any partial state left in the shared digest before hashing.
		digest.reset();
		byte[] digestedPass = digest.digest(processedPass);

		if (rValue > 2) {
			for (int i = 0; i < 50; i++)
				digestedPass = digest.digest(digestedPass);
		}
        int keyLen = security.encryptLength / 8;
		byte[] key = new byte[keyLen];
		for (int i = 0; i < keyLen && i < digestedPass.length; i++)
			key[i] = digestedPass[i];

		processedPass = prepPassword(security.userPassword);

		byte[] returnedOValue = encryptWithKey(processedPass, key);

		if (rValue > 2) {
			byte[] subKey = new byte[key.length];

			for (int i = 1; i < 20; i++) {
				for (int j = 0; j < subKey.length; j++)
					subKey[j] = (byte)((int)key[j] ^ i);

				returnedOValue = encryptWithKey(returnedOValue, subKey);
			}
		}
		return returnedOValue;
	}

	/**
	 * Compute "U" value from encryption key.
	 */
	private byte[] computeUValue() {
        byte[] fid = getFileID();
		// This is where encryptionKey is set for later encryptData calls.
		encryptionKey = createEncryptionKey(security.userPassword);
		byte[] buf = new byte[32];
		byte[] returnedUValue;
		// Revision 3 encrypts the first 16 bytes of MD5(pad, file ID), followed by 16 zero bytes;
		// revision 2 encrypts the 32 pad bytes directly.
		if (rValue > 2) {
			digest.reset();
			digest.update(prepPassword(""));
			byte[] hash = digest.digest(fid);
			for (int i = 0; i < 16 && i < hash.length; i++)
				buf[i] = hash[i];
			returnedUValue = encryptWithKey(buf,encryptionKey);
		} else {
			returnedUValue = encryptWithKey(prepPassword(""),encryptionKey);
		}

		// The same 19 XOR-keyed RC4 passes as for the O value.
		if (rValue > 2) {
			byte[] subKey = new byte[encryptionKey.length];
			for (int i = 1; i < 20; i++) {
				for (int j = 0; j < subKey.length; j++)
					subKey[j] = (byte) (encryptionKey[j] ^ i);
				returnedUValue = encryptWithKey(returnedUValue,subKey);
			}
		}

		// Revision 3 keeps 16 result bytes and leaves the other 16 zero; revision 2 copies all 32.
		int valueLen = (rValue > 2) ? 16 : 32;
		buf = new byte[32];
		for (int i = 0; i < valueLen; i++)
			buf[i] = returnedUValue[i];

		return buf;
	}

	/**
	 * Starts from every bit set except the two lowest and subtracts the bits of each disallowed
	 * flag. With everything allowed the result is -4; forbidding only printing gives -8.
	 */
	private int computePermissions() {
		int permissions = 0xFFFFFFFC;

        if (! security.allowPrint)
			permissions -= 0x04;
		if (! security.allowCopyContent)
			permissions -= 0x10;
		if (! security.allowEditContent)
			permissions -= 0x08;
        if (! security.allowEditAnnotations)
            permissions -= 0x120;
        if (! security.allowCopyForAccessibility)
            permissions -= 0x200;
        if (! security.allowAssemble)
            permissions -= 0x400;
        if (! security.allowPrintAtFullQuality)
            permissions -= 0x800;

		return permissions;
	}

	protected boolean hasRevision3Permissions() {
		return security.allowPrintAtFullQuality || security.allowCopyForAccessibility || security.allowAssemble;
	}

	/**
	 * Must be called before encryptData or toPDF. rValue is set first because the O and U
	 * computations read it; 40-bit keys give /V 1 /R 2 and longer keys /V 2 /R 3. The dictionary
	 * uses the object number passed to the constructor and generation 0.
	 */
	public void init() {
        int encVer = (security.encryptLength > 40) ? 2 : 1;
		rValue = (security.encryptLength > 40) ? 3 : 2;
		int permissions = computePermissions();

		byte[] oValue = computeOValue();
		byte[] uValue = computeUValue();
		dictionary = "" + number + " " + generation + " obj\n"
						  + "<< /Filter /Standard\n"
						  + "/V " + encVer + "\n"
						  + "/R " + rValue + "\n"
						  + "/Length " + security.encryptLength + "\n"
						  + "/P " + permissions + "\n"
						  + "/O <" + toHex(oValue) + ">\n"
						  + "/U <" + toHex(uValue) + ">\n"
						  + ">>\n"
						  + "endobj\n";
	}

	/**
	 * Appends the low three bytes of objectNumber and the low two of generation, low byte first,
	 * to the file key. It then hashes that and RC4-encrypts data with the result; object 10,
	 * generation 0 adds the bytes 0A 00 00 00 00. Throws IllegalStateException until init has set
	 * the key.
	 */
	public byte[] encryptData(byte[] data,int objectNumber,int generation) {
		if (encryptionKey == null)
			throw new IllegalStateException("PDF Encryption has not been initialized");

		byte[] subKey = new byte[encryptionKey.length + 5];
		int i=0;
		for (i=0; i < encryptionKey.length; i++)
			subKey[i] = encryptionKey[i];

		subKey[i++] = (byte) (objectNumber >>> 0);
		subKey[i++] = (byte) (objectNumber >>> 8);
		subKey[i++] = (byte) (objectNumber >>> 16);
		subKey[i++] = (byte) (generation >>> 0);
		subKey[i++] = (byte) (generation >>> 8);

		return encryptWithHash(data,subKey,subKey.length);
	}

	/**
	 * Returns the dictionary text as one byte per char, falling back to the platform charset only
	 * if ISO-8859-1 is unsupported; it fails until init has run.
	 */
	public byte[] toPDF() throws IllegalStateException {
		if (dictionary == null)
			throw new IllegalStateException("PDF Encryption has not been initialized");
		byte[] buf;
		try {
			buf = dictionary.getBytes(ENCODING);
		} catch (UnsupportedEncodingException ex) {
			buf = dictionary.getBytes();
		}
		return buf;
	}

	/**
	 * Always true here.
	 */
	public static boolean encryptionAvailable() {
		return true;
	}
}
