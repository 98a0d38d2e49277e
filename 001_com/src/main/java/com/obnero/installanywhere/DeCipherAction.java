package com.obnero.installanywhere;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Decrypts each file in the cipher folder under the install directory and expands .zip and .jar
 * files into the install root. It then removes the processed files and the folder. Uninstall does
 * nothing.
 */
public class DeCipherAction extends CustomCodeAction {
    public String getInstallStatusMessage() {
        return null;
    }
    
    public void install(InstallerProxy ip) throws InstallException {
        String parent = ip.substitute("$USER_INSTALL_DIR$");
        File root = new File(parent);
        
        String arcdir = ip.substitute("$OBNERO_CIPHER_FOLDER$");
        File cipherDir = new File(root, arcdir);
        File[] contents = cipherDir.listFiles();
        // listFiles returns null when the folder is absent or not a directory, and that is treated
        // as having nothing to decipher.
        if (contents == null) {
            // no cipher files to decipher, just exit
            System.out.println("*** nothing to decipher and expand");
            return;
        }
        
        // build the cipher
        String sKey = "-1h5burz1qx4o4jpkmoa1xo91!~&";
        Cipher cipher = null;
        boolean exceptionExpanding = false;
        boolean exceptionCiphering = false;
        try
        {
            // A key that fails to parse skips every file. The folder delete below still runs, but
            // File.delete only removes an empty directory.
            cipher = Cipher.parse(sKey);
        }
        catch (IllegalArgumentException ex) {
            System.out.println("*** error parsing key: " + ex.getMessage());
            ResourceManager resourceManager = ResourceManager.getInstance();
            String title = resourceManager.getString("decipher.error.cipher.title");
            String text = resourceManager.getString("decipher.error.cipher.label");
            new ZGStandardDialog(title, text).show();
            exceptionExpanding = true;
        }
        
        if (!exceptionExpanding) {
            // process the files in the Ciphered folder
            for (int i = 0; i < contents.length; i++) {
                File cipheredFile = contents[i];
                
                if (!cipheredFile.isFile()) {
                    // current element is a folder, skip it
                    System.out.println("*** unexpected directory encountered: " +
                    cipheredFile.getAbsolutePath());
                    continue;
                }
                
                if (!cipheredFile.canRead()) {
                    // can't read the file, skip it
                    System.out.println("*** unable to read file: " + cipheredFile.getAbsolutePath());
                    continue;
                }
                
                System.out.println("\n*** processing ciphered file: " + cipheredFile.getAbsolutePath());
                
                // decipher the file
                try {
                    cipher.decrypt(cipheredFile);
                    System.out.println("*** file deciphered");
                } catch (IOException ex1) {
                    // A failed decipher is recorded and the file stays in place, neither expanded
                    // nor deleted. The loop goes on with the next file.
                    exceptionCiphering = true;
                    continue;
                }
                
                // offload the file
                expandArchive(root, cipheredFile);
                // The ciphered file is deleted whether or not expansion worked. expandArchive
                // reports expansion errors in its own dialog.
                cipheredFile.delete();
            }
        }
        
        // delete the enclosing folder from the installation area
        cipherDir.delete();
        // One dialog at the end covers every file decipher failure, however many files failed.
        // A key parse failure was already reported in its own catch block.
        if (exceptionCiphering) {
            ResourceManager resourceManager = ResourceManager.getInstance();
            String title = resourceManager.getString("decipher.error.cipher.title");
            String text = resourceManager.getString("decipher.error.cipher.label");
            new ZGStandardDialog(title, text).show();
        }
    }
    
    /**
     * Subroutine of install that processes a single archive. The archive could be a jar
     * or zip. It expands the archive in the installation's product home
     *
     * @param installRoot The product root or the installation
     * @param archive The archive to expand
     */
    private void expandArchive(File installRoot, File archive) {
        String filename = archive.getName();
        // The extension test ignores case, so "DATA.ZIP" is expanded as a zip.
        filename = filename.toLowerCase();
        
        try { 
            if (filename.endsWith(".zip")) {
                expandZipFile(installRoot, archive);
                System.out.println("\n*** expanding ZIP archive: " + archive.getAbsolutePath());
            }
            else if (filename.endsWith(".jar")) {
                expandJarFile(installRoot, archive);
                System.out.println("\n*** expanding JAR archive: " + archive.getAbsolutePath());
            }
            else {
                // unknown file type, can't expand
                System.out.println("\n*** non-archive file encountered in cipher directory: " + archive.getAbsolutePath());
            }
        } catch (IOException ex2) {
            // The error dialog carries the exception message as detail. Control returns to the
            // loop in install, which moves on to the next file.
            ResourceManager resourceManager = ResourceManager.getInstance();
            String title = resourceManager.getString("decipher.error.expand.title");
            String text = resourceManager.getStringFormatted("decipher.error.expand.label", filename);
            new ZGStandardDialog(title, text, ex2.getMessage()).show();
        }
    }
    
    /**
     * Unzips a zip archive into the product root
     */
    private void expandZipFile(File installationRoot, File archive) throws IOException {
        // make sure the file is a valid archive
        ZipFile archiveFile = null;
        try {
            archiveFile = new ZipFile(archive);
        } catch (IOException ex) {
            ResourceManager resourceManager = ResourceManager.getInstance();
            // A file that cannot be opened as an archive is reported with a localized message in
            // place of the original exception.
            throw new IOException(resourceManager.getString("decipher.error.expand.open.zip"));
        }

        // expand
        boolean exceptionOccurred = false;
        // Entry failures are collected rather than ending the loop, so every entry that can be
        // extracted is still written. One summary IOException follows after the close.
        for (Enumeration e = archiveFile.entries(); e.hasMoreElements();) {
            ZipEntry element = (ZipEntry) e.nextElement();
            try {
                expandZipEntry(installationRoot, archiveFile, element);
            } catch (IOException ex) {
                exceptionOccurred = true;
            }
        }

        // close the archive
        archiveFile.close();

        // check for failures
        if (exceptionOccurred) {
            ResourceManager resourceManager = ResourceManager.getInstance();
            throw new IOException(resourceManager.getString("decipher.error.expand.extract"));
        }
    }
    
    /**
     * Unzips a jar archive into the product root
     */
    private void expandJarFile(File installationRoot, File archive) throws IOException {
        // make sure the file is a valid archive
        JarFile archiveFile = null;
        try {
            archiveFile = new JarFile(archive);
        } catch (IOException ex) {
            ResourceManager resourceManager = ResourceManager.getInstance();
            throw new IOException(resourceManager.getString("decipher.error.expand.open.jar"));
        }

        // expand, skipping the META-INF entries
        boolean exceptionOccurred = false;
        for (Enumeration e = archiveFile.entries(); e.hasMoreElements();) {
            JarEntry element = (JarEntry) e.nextElement();
            // Entries whose lowercased name starts with "meta-inf" are not copied into the install
            // root.
            if (!element.getName().toLowerCase().startsWith("meta-inf")) {
                try {
                    expandZipEntry(installationRoot, archiveFile, element);
                } catch (IOException ex) {
                    exceptionOccurred = true;
                }
            }
        }

        // close the archive
        archiveFile.close();

        // check for failures
        if (exceptionOccurred) {
            ResourceManager resourceManager = ResourceManager.getInstance();
            throw new IOException(resourceManager.getString("decipher.error.expand.extract"));
        }
    }
    
    /**
     * Subroutine of expandZipFile()
     */
    private void expandZipEntry(File home, ZipFile file, ZipEntry entry) throws IOException {
        // process any enclosed directories
        String filepate = entry.getName().replace('/', File.separatorChar);
        File filename = new File(home, filepate);
        // Every entry is checked before anything is created. A name such as "../x" that resolves
        // outside home throws, and the caller counts that entry as failed.
        if (!isWithin(home, filename)) {
            throw new IOException("archive entry outside of installation root: " + entry.getName());
        }
        // A directory entry only needs creating. mkdirs also creates missing parents, and its
        // result is not checked.
        if (entry.isDirectory()) {
            // current element is a folder, create it
            filename.mkdirs();
            System.out.println("\tcreating directory: " + filename.getAbsolutePath());
            return;
        }
        // the order of the zip entries isn't guaranteed, so make sure the parent
        // directories exist before writing the file
        filename.getParentFile().mkdirs();
        
        // process single files
        InputStream in = null;
        OutputStream out = null;
        try {
            // open the ziplet entry for reading, and get a reference to its stream
            in = new BufferedInputStream(file.getInputStream(entry));
            
            // open the file for writing, and get a reference to the destination stream
            out = new BufferedOutputStream(new FileOutputStream(filename));
            
            // now transfer the contents of the ziplet input stream
            // to the destination output stream.
            int readCount;
            byte[] b = new byte[4096];
            // read returns -1 at end of stream. A read of zero bytes is allowed and simply writes
            // nothing.
            while ((readCount = in.read(b)) >= 0) {
                if (readCount > 0) {
                    out.write(b, 0, readCount);
                }
            }
        } finally {
            // close the entry and destination streams
            if (in != null) {
                // The streams are closed in finally so that a failed copy still releases the entry
                // and file handles.
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
    
    /**
     * Determines whether the given file resolves to a location inside the base folder
     */
    private static boolean isWithin(File base, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so the prefix test compares real
        // locations rather than spellings.
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The base folder itself counts as within.
        if (filePath.equals(basePath)) {
            return true;
        }
        // The trailing separator stops a sibling that shares the prefix: with base "/opt/app",
        // "/opt/app/x" passes and "/opt/app2/x" fails.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }
    
    public String getUninstallStatusMessage() {
        return null;
    }
    
    public void uninstall(UninstallerProxy up) throws InstallException {
        ;
    }
}
