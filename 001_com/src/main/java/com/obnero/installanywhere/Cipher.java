package com.obnero.installanywhere;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.Random;

/**
 * Simple file cipher that masks and reorders the bytes of each 8 byte block.
 */
public class Cipher {

    public static final int KEYSIZE = 8;

    /**
     * This is used as an alphabet for randomly padding encoded keys
     * up to 14 characters.
     */
    private static final String PADDING = "%@*$!~/_#^&+=|?"; //Padding chars
    private static final boolean DEBUG = false;


    private byte[] shift;
    private byte[] mask;

    private static int errors = 0;

    private Cipher(byte[] mask, byte[] shift) {
        this.shift = shift;
        this.mask = mask;
    }

    /**
     * The algorithm:
     *  1. XOR on data with a mask
     *  2. shift the bytes (positions)
     */
    private byte[] encrypt(byte[] data) {
        if (data.length != KEYSIZE) {
            throw new IllegalArgumentException("This implementation allows only " + KEYSIZE + " bytes");
        }
        byte[] crypt = new byte[KEYSIZE];
        for (int i = 0; i < KEYSIZE; i++) {
            crypt[i] = (byte) (data[shift[i]] ^ mask[i]);
        }
        return crypt;
    }

    /**
     * The inverse algorithm:
     *  1. shift back the bytes (positions)
     *  2. XOR on data with a mask
     */
    private byte[] decrypt(byte[] crypt) {
        if (crypt.length != KEYSIZE) {
            throw new IllegalArgumentException("This implementation allows only " + KEYSIZE + " bytes");
        }
        byte[] data = new byte[KEYSIZE];
        for (int i = 0; i < KEYSIZE; i++) {
            data[shift[i]] = (byte) (crypt[i] ^ mask[i]);
        }
        return data;
    }

    /**
     * In-place encryption of the file.
     * This implementation simply saves the file size before the content
     * And it will save total 8 bytes more in the encripted file.
     */
    public void encrypt(File file) throws IOException {
        process(file, true);
    }

    /**
     * In-place decryption of the file.
     */
    public void decrypt(File file) throws IOException {
        process(file, false);
    }

    /**
     * The key representation: the encoded mask followed by the
     * encoded shift, each padded to 14 characters.
     */
    public String toString() {
        Random random = new Random();
        return bytesToString(random, mask) + bytesToString(random, shift);
    }

    /**
     * Parses a key produced by toString().
     *
     * @throws IllegalArgumentException if the key is not a valid number
     */
    public static Cipher parse(String key) throws IllegalArgumentException {
        try {
            byte[] mask = stringToBytes(key.substring(0, 14));
            byte[] shift = stringToBytes(key.substring(14));
            return new Cipher(mask, shift);
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid key");
        }
    }

    public static void encrypt(File file, String key) throws IOException {
        parse(key).encrypt(file);
    }

    public static void decrypt(File file, String key) throws IOException {
        parse(key).decrypt(file);
    }

    /**
     * Command line options:
     *  -g file
     *      generates one random key and puts it in a properties file
     *      the file name is treated as a properties file
     *      and will be written with cipher.key property.
     *  -e cipher_key file
     *      encrypts the content of file and write back the encripted files
     *  -d cipher_key file
     *      decrypts the content of file and write back the decrypted files
     */
    public static void main(String[] args) {
        if (args.length == 1) {
            System.err.println("Invalid option");
        }
        else if (args.length == 2) {
            if ("-g".equals(args[0])) {
                // Generate properies
                Properties properties = new Properties();
                properties.setProperty("cipher.key", generateKey().toString());
                try {
                    FileOutputStream out = new FileOutputStream(args[1]);
                    properties.store(out, null);
                    out.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else System.err.println("Invalid option");
        }
        else if (args.length == 3) {
            // check first option -e or -d
            try {
                String key = args[1];
                File file = new File(args[2]);
                if ("-e".equals(args[0])) {
                    System.out.println("Encripting " + file.getAbsolutePath());
                    encrypt(file, key);
                }
                else if ("-d".equals(args[0])) {
                    System.out.println("Decripting " + file.getAbsolutePath());
                    decrypt(file, key);
                }
                else System.err.println("Invalid option");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            System.err.println("Invalid number of arguments");
        }
    }

    private static Cipher generateKey() {
        Random random = new SecureRandom();
        byte[] mask = new byte[KEYSIZE];
        byte[] shift = new byte[KEYSIZE];
        random.nextBytes(mask);
        for (int i = 0; i < KEYSIZE; i++) {
            shift[i] = -1;
        }
        for (int i = 0; i < KEYSIZE; ) {
            int p = random.nextInt(KEYSIZE);
            if (shift[p] == -1) {
                shift[p] = (byte) i++;
            }
        }

        return new Cipher(mask, shift);
    }

    /**
     * Big Endian
     */
    private static long bytesToLong(byte[] data) {
        long l = 0;
        for (int i = 0; i < data.length; i++) {
            l = l << 8 | data[i] & 255;
        }
        return l;
    }

    /**
     * Big Endian
     */
    private static byte[] longToBytes(long l) {
        byte[] data = new byte[KEYSIZE];
        for (int i = data.length - 1; i >= 0; i--) {
            data[i] = (byte) (l & 0xFF);
            l >>>= 8;
        }
        return data;
    }

    /**
     * Hides the byte array in a human readable string.
     * The resulted string is the base 36 form of the bytes read as a long,
     * padded up to 14 characters with random padding characters.
     */
    private static String bytesToString(Random random, byte[] data) {
        if (data.length != KEYSIZE) {
            throw new IllegalArgumentException("This implementation allows only " + KEYSIZE + " bytes");
        }
        long number = bytesToLong(data);
        StringBuffer buffer = new StringBuffer(14);
        buffer.append(Long.toString(number, 36));
        while (buffer.length() < 14) {
            buffer.append(PADDING.charAt(random.nextInt(PADDING.length())));
        }
        return buffer.toString();
    }

    /**
     * Retrieves the original byte array from the hidden string.
     * The alogithm simple distinguishes the padding characters
     * by checking if they are not in a base-36 number. Then retrieves
     * the number and transforms it to a byte array.
     */
    private static byte[] stringToBytes(String string) {
        StringBuffer buffer = new StringBuffer(string);
        int index = buffer.length() - 1;
        while (PADDING.indexOf(buffer.charAt(index)) != -1) {
            buffer.deleteCharAt(index--);
        }
        long number = Long.parseLong(buffer.toString(), 36);
        return longToBytes(number);
    }

    private void process(File file, boolean encrypt) throws IOException {
        File absFile = file.getAbsoluteFile();
        File dir = absFile.getParentFile();

        File crypt = File.createTempFile("cph", ".tmp", dir);
        File backup = new File(dir, crypt.getName() + "-old");
        crypt.deleteOnExit();
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(crypt));

        if (encrypt) {
            out.write(longToBytes(file.length()));
            byte[] buff = new byte[KEYSIZE];
            // a short last block is written whole; the stored length trims it on decryption
            while (in.read(buff) != -1) {
                out.write(encrypt(buff));
            }
        }
        else {
            byte[] buff = new byte[KEYSIZE];
            in.read(buff);
            long contentLength = bytesToLong(buff);
            while (in.read(buff) != -1) {
                out.write(decrypt(buff), 0, (int) Math.min(KEYSIZE, contentLength));
                contentLength -= KEYSIZE;
            }
        }
        in.close();
        out.close();

        if (file.renameTo(backup) && crypt.renameTo(file)) {
            backup.delete();
            return;
        }
        backup.renameTo(file);
        crypt.delete();
        throw new IOException(absFile.getPath() + " can't be deleted");
    }

// Testing
    private static void assertEquals(String msg, byte[] a, byte[] b) {
        if (a == null && b == null) {
            return;
        }
        if ((a == null) ? (b != null) : (b == null)) {
            errors++;
            System.out.println(msg);
            return;
        }
        if (a.length != b.length) {
            errors++;
            System.out.println(msg + " different length a.length=" + a.length + ", b.length=" + b.length);
            return;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                errors++;
                System.out.println(msg + " a[" + i + "]=" + a[i] + ", b[" + i + "]=" + b[i]);
                return;
            }
        }
    }

    private static void test() throws Exception {
        // Test byte array to String and back
        Random random = new Random();
        byte[] orig = new byte[KEYSIZE];
        random.nextBytes(orig);
        assertEquals("test assert", orig, orig);

        long l = random.nextLong();
        if (l != bytesToLong(longToBytes(l))) {
            System.out.println("longToBytes and back");
            errors++;
        }

        for (int i = 0; i < 16; i++) {
            random.nextBytes(orig);
            assertEquals("bytesToString and back", orig, stringToBytes(bytesToString(random, orig)));
        }

        Cipher cipher = generateKey();
        assertEquals("cypher and back", orig, cipher.decrypt(cipher.encrypt(orig)));

        // Testing file
        byte[] buff = new byte[29];
        random.nextBytes(buff);
        File file = File.createTempFile("test", ".tmp");
        FileOutputStream out = new FileOutputStream(file);
        out.write(buff);
        out.close();

        cipher.encrypt(file);
        // Check not the same length
        if (file.length() == buff.length) {
            System.out.println("Cypher didn't create a new file");
            errors++;
        }
        else {
            cipher.decrypt(file);
            byte[] buff2 = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            in.read(buff2);
            in.close();
            assertEquals("cypher file and back", buff, buff2);
        }

        // Print status
        if (errors != 0) {
            System.out.println("TEST FAILED " + errors + " failures");
        }
    }
}
