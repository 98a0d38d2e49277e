package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPFileDialog;
import com.klg.dratafen.components.JPLabel;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Source file lookup and handling.
 *
 */

public class JPSourceFile
{
	protected static String spaces = "    ";
    protected static String additionalSourcePath = null;
    protected static String newSourcePath = null;
	protected static String tempFileExt = "jtmp";
    protected static String tempFileSuffix = ".jtmp";
	protected static String jarFileExt = "jar";
	protected static String zipFileExt = "zip";
    /** the size of the buffer used in {@link #getZipEntryPath(ZipFile, ZipEntry)} */
    private static final int BUFFER_SIZE = 1024;

	private static boolean isReport = false;
	private static boolean checkedTime = false;
	private static boolean alreadyPrompted = false;
	private static boolean printLinesAborted = false;

/**
 * Find a source file.
 *
 * @param jpc	the class whose source file is wanted
 *
 * @return the source file, or <code>null</code> if not found.
 */

	public static String findSourceFile(JPClass jpc)
	{
        return findSourceFile( jpc, null, null );
	}

    /**
     * Find a source file.
     *
     * @param jpc	the class whose source file is wanted
     * @param sourcePath the path to search for the file
     * @param extraSourcePath an additional path searched for directories only
     *
     * @return the source file, or <code>null</code> if not found.
     */

    public static String findSourceFile(JPClass jpc, String sourcePath,
                                        String extraSourcePath )
    {
        if( jpc == null ) return null;
        String source = jpc.getSource();

        String sourceNameWithPackage = getSourceNameWithPackage(jpc, source);
        String[] paths;
        if ( sourcePath != null ) {
            // "." is appended so the current directory is always searched last. For example, "a:b"
            // on Unix becomes {"a", "b", "."}.
            paths =  (sourcePath + File.pathSeparator + ".").split(File.pathSeparator);
        } else {
            paths = new String[] {"."};
        }
        // Search order: the package-qualified name in the source path (directories and archives),
        // then the extra path (directories only, qualified name and then bare name), and finally
        // the bare name in the source path.
        String foundSource = findAbsolutePath( paths, sourceNameWithPackage, true );
        if (foundSource != null ) {
            return foundSource;
        }

        // look for it in the directories of the extra path, without opening jars
        if ( extraSourcePath != null ) {

            String[] extraPaths = (extraSourcePath + File.pathSeparator + ".").split( File.pathSeparator );
            foundSource = findAbsolutePath(extraPaths, sourceNameWithPackage, false);
            if ( foundSource != null ) {
                return foundSource;
            }
            foundSource = findAbsolutePath(extraPaths, source, false);
            if ( foundSource != null ) {
                return foundSource;
            }
        }
        
        foundSource = findAbsolutePath(paths, source, true);
        if (foundSource != null ) {
            return foundSource;
        }
        return null;
    }

    /**
     * For example, package "com.x" and source "A.java" give "com/x/A.java". A null or empty
     * package returns the source name unchanged.
     */
    private static String getSourceNameWithPackage(JPClass jpc, String source) {
        String sourceNameWithPackage = source;
        String pack = jpc.getPackage();
        if (pack != null && pack.length() > 0)
            sourceNameWithPackage = pack.replace('.', '/') + '/' + source;
        return sourceNameWithPackage;
    }

    /**
     * Returns the first match. With checkJars, every entry that is not a directory is opened as an
     * archive. Missing or unreadable entries throw and are skipped.
     */
    private static String findAbsolutePath(String[] paths, String sourceName, boolean checkJars) {
        for (int i = 0; i < paths.length; i++) {
            try {
                File path = new File( paths[i] );
                if ( path.isDirectory() ) {
                    File sourcePath = new File(paths[i], sourceName);
                    if (sourcePath.exists() && sourcePath.isFile()) {
                        return sourcePath.getAbsolutePath();
                    }
                } else if ( checkJars ) {
                    ZipFile zip = new ZipFile( path );
                    try {
                        ZipEntry entry = zip.getEntry( sourceName );
                        if ( entry != null ) {          
                            return getZipEntryPath(zip, entry);
                        }
                    } finally {
                        try {
                            zip.close();
                        } catch( IOException e ) { /* ignore */ }
                    }
                }
            } catch( Exception e ) { /* ignore since we are looping through many locations */ }
        }
        return null;
    }

// create a temp file and copy the contents of the entry into it
    private static String getZipEntryPath(ZipFile zip, ZipEntry entry) {
        String zipEntryPath = null;
        String tempDir = null;
        if ( JPApplication.isViewer() ) {
            tempDir = DrataFen.app.getOptions().getGeneralOptions().
                    getTemporaryFilesDirectory();
            if ( tempDir != null && !new File( tempDir ).isDirectory() ) {
                // directory is not valid, let the system default be used
                tempDir = null;
            }
        }
        // The ".jtmp" suffix marks the copy as temporary; canDeleteSourceFile and checkSourceFile
        // recognise it by the extension "jtmp".
        zipEntryPath = SystemInterface.createTempFile(tempDir, tempFileSuffix);
        try {
            InputStream stream = zip.getInputStream( entry );
            BufferedInputStream in = new BufferedInputStream(stream);
            try {
                FileOutputStream out = new FileOutputStream( new File(zipEntryPath) );
                try {
                    int size = (int) entry.getSize();
                    int idx = 0;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // Each read asks for no more than the bytes still declared. For example, a 2500-byte
                    // entry is read as 1024, 1024 and 452.
                    while ( size > 0 && ( idx = in.read(buffer, 0, Math.min(BUFFER_SIZE, size)) ) != -1 ) {
                        out.write( buffer , 0, idx );
                        size -= idx;
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch( IOException e ) {
            try {
                // A failed copy removes the partial file, except in debug mode, and returns null.
                if ( zipEntryPath != null && !SystemInterface.isDebug() ) {
                    new File( zipEntryPath ).delete();
                }
            } catch( SecurityException e1 ) {
                Logger.getLogger( JPLogger.GENERAL.getName() ).log(
                        Level.WARNING, "failed to delete temp file: " + zipEntryPath, e1 );
            }
            zipEntryPath = null;
        }
        return zipEntryPath;
    }

    /**
	 *
	 * Check if a source file can be deleted.
	 *
	 * @param source	the file
	 *
	 * @return <code>true</code> if the file is a temporary file
	 */

	public static boolean canDeleteSourceFile(File source)
	{
		// Ignore source files when running reports
		if (isReport) return false;

		// Only files with the "jtmp" extension count as deletable, and never while a report is
		// running.
		if (source == null)
			return false;
		else {
			return (JPUtil.getExtension(source).compareTo(tempFileExt) == 0);
		}
	}

	/**
	 * Get a source file.
	 *
	 * @param jpc		the JPClass object containing the source file
	 * @param sourcePath	the additional source path
	 *
	 * @return the source file, or <code>null</code> if not found.
	 */

    public static File getSourceFile(JPClass jpc, String sourcePath,
                                        String extraSourcePath )
	{
		if (jpc == null) return null;
        return getSourceFileInternal(jpc, sourcePath, extraSourcePath);
	}

	/**
	 * Should we print
	 */ 

	public static boolean shouldPrint()
	{
		return !printLinesAborted;
	}

	/**
	 * Report starting
	 */ 

	public static void startReport()
	{
		// Clears the per-report state so that the prompts and the modification check happen again,
		// once, for the new report.
		isReport = true;
		checkedTime = false;
		printLinesAborted = false;
		alreadyPrompted = false;
	}

	/**
	 * Report finished
	 */ 

	public static void stopReport()
	{
		// printLinesAborted and alreadyPrompted are kept here; only startReport clears them.
		isReport = false;
		checkedTime = false;
	}

	/**
	 * Get a source file.
	 *
	 * @param jpc		the JPClass object containing the source file
	 */

    protected static File getSourceFileInternal(JPClass jpc, String sourcePath,
                                        String extraSourcePath)
	{
		String key = null;
		File sourceFile = null;

		// If we are generating a report get the file from
		// the cache. If it isn't there or it's the command
		// line version, look for it using the normal means.

		if (isReport) {
            // the cache key is the source name including its package path
			key = getSourceNameWithPackage( jpc, jpc.getSource() );
			// During a report, lookups are cached by the package-qualified name and, in the
			// viewer, by the current snapshot.
			if (JPApplication.isViewer())
				sourceFile = CachedFile.getCached(key, JPConsole.instance.getCurrentSnapshot(JPConsole.instance.getSelectedAnalysisType()));
			else
				sourceFile = CachedFile.getCached(key, null);
			if (sourceFile != null) return sourceFile;
		}

		// Try to find the source

        String foundSource = findSourceFile(jpc, sourcePath, extraSourcePath);
        sourceFile = ( foundSource != null ) ? new File( foundSource ) : null;
		// Falls back to the bare name in the last directory chosen in the dialog. That file may
		// not exist; checkSourceFile verifies it.
		if (JPApplication.isViewer() && (sourceFile == null || !sourceFile.isFile()))
		{
			// If not found in path, look in the last searched directory.
			String prevDir = JPIniFileManager.getInstance().getIniDirectory("SourceFileDialog", "SourceFileDir", JPApplication.getDrataFenDemoDirectory());
			if (prevDir != null)
				sourceFile = new File(prevDir, jpc.getSource());
		}

		// If the file isn't found ask the user. If the user doesn't find it give up

		if (JPApplication.isViewer()) sourceFile = checkSourceFile(jpc, sourceFile);

		// Save the source in the cache

		if (isReport && sourceFile != null) {
			// Only found files are cached, so a miss is looked up again next time.
			if (JPApplication.isViewer())
				CachedFile.setCached(key, sourceFile, JPConsole.instance.getSelectedAnalysis().getCurrentSnapshot());
			else
				CachedFile.setCached(key, sourceFile, null);
		}
		
		return sourceFile;
	}

	/**
	 * Check the source file and prompt user if necessary.
	 *
	 * @param jpc		the JPClass containing the source
	 * @param sourceFile	the current file to use as the source
	 */

	public static File checkSourceFile(JPClass jpc, File sourceFile)
	{
		// Asks the user for a missing file, extracts sources from a chosen archive, and confirms a
		// name mismatch or a file newer than the snapshot. Returns null when the user gives up or
		// declines.
		String m;
		
	// Get the current snapshot

		Snapshot oldSnap = JPConsole.instance.getCurrentSnapshot(JPConsole.instance.getSelectedAnalysisType());
		
	// Ask for the location of source files if they aren't found

	if ((sourceFile == null) || !sourceFile.isFile())
	{
		// If printing has already been aborted, don't repeat message
		if (isReport && alreadyPrompted) return null;

		if (jpc.getSource() == null || jpc.getSource().length() == 0)
			m = JPResourceManager.getInstance().getMessage("findUnknownSource", jpc.getShortName());
		else
			m = JPResourceManager.getInstance().getMessage("findSource", jpc.getSource());

	// Open the source dialog

        JPFileDialog dialog = new JPFileDialog( JPApplication.appl.getTopFrame(), "sourceFileDialog", true,
			   "SourceFileDir", JPApplication.getDrataFenDemoDirectory());

        sourceFile = dialog.showDialog(JFileChooser.FILES_ONLY, m, "jar;zip,java", "jarExtension,javaExtension");

		if( sourceFile == null || !sourceFile.isFile() )
		{
			// flag that the printing was aborted

			if (isReport) {
				alreadyPrompted = true;
				m = JPResourceManager.getInstance().getLabel("ReportNoSource");
				// A missing label or a No answer stops printing for the rest of the report. A Yes
				// keeps printing, and alreadyPrompted stops further dialogs.
				if (m == null || JOptionPane.showConfirmDialog(DrataFen.app.getTopFrame(), m, JPResourceManager.getInstance().getTitle("ReportNoSource"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
					printLinesAborted = true;
			}
			return null;
		}
		// The directory is recorded first; the archive path replaces it if the chosen file opens
		// as a zip.
		newSourcePath = dialog.getDirectoryString();
		String possibleNewSourcepath = parseSourceRoot(jpc, sourceFile.getAbsolutePath());

		// don't attempt to extract if we can't find the file
        ZipFile temp = null;
        try {
            // Every chosen file is tried as a zip. A plain .java file throws here and stays the
            // chosen source.
            temp = new ZipFile( sourceFile );
            newSourcePath = sourceFile.getAbsolutePath();
            // Inside an archive, the entry is looked up by the package-qualified name.
            ZipEntry entry = temp.getEntry( getSourceNameWithPackage(jpc, jpc.getSource()) );
            if ( entry != null ) {
                String path = getZipEntryPath(temp, entry);
                sourceFile = (path != null) ? new File( path ) : null;
                if ( sourceFile == null || !sourceFile.isFile() )
                {
                    // failed to extract file or cannot find it for some reason
                    return null;
                }
            } else if (
                  JPUtil.getExtension( sourceFile ).compareTo( jarFileExt ) == 0 ||
                  JPUtil.getExtension( sourceFile ).compareTo( zipFileExt ) == 0 )
            {
                // can't find file that was used, bail.
                String message = JPResourceManager.getInstance().getLabel( "fileNotInJar" );
                String title = JPResourceManager.getInstance().getTitle( "fileNotInJar" );
                JOptionPane.showMessageDialog( DrataFen.app.getTopFrame(), message, title,
                                           JOptionPane.OK_OPTION );
                return null;
            }
        } catch(Exception e) {
            // ignore errors
        } finally {
            if ( temp != null ) {
                try {
                    temp.close();
                } catch( IOException e ) { /* ignore */ }
            }
        }

        // The source root is preferred. For example, "/src/com/x/A.java" with the name
        // "com/x/A.java" adds "/src/". For an archive, no root matches and the archive path is
        // added.
        if (possibleNewSourcepath != null)
            DrataFen.app.getOptions().getSourcePathOptions().addToSourcePath(possibleNewSourcepath);
        else
            DrataFen.app.getOptions().getSourcePathOptions().addToSourcePath(newSourcePath);
	}

	// Extracted copies skip both the file-name check and the date check.
	boolean isTempFile = (JPUtil.getExtension(sourceFile).compareTo(tempFileExt) == 0);
	// Make sure the source file and file in view are the same.

	if (!isTempFile && jpc.getSource() != null && sourceFile.getName().toLowerCase().compareTo(jpc.getSource().toLowerCase()) != 0) {
		m = JPResourceManager.getInstance().getMessage("DifferentSourceFilename", sourceFile.getName());
		// showConfirmDialog returns NO_OPTION when the user declines the differently named
		// file.
		if (JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(DrataFen.appl.getTopFrame(), m, 
					JPResourceManager.getInstance().getTitle("DifferentSourceFilename"), JOptionPane.YES_NO_OPTION))
		{
			printLinesAborted = true;
			return null;
		}
	}

	// If we've already checked the file return

	if (checkedTime) return sourceFile;

	// If this is a temporary file return

	if (isTempFile) return sourceFile;

	// Check if the source is newer

        if (oldSnap != null && oldSnap.getDate() != null &&
	    sourceFile.lastModified() > oldSnap.getDate().getTime())
	{
		// Reached only when the file changed after the snapshot was taken. In a report,
		// checkedTime limits this question to once.
		boolean print = false;
		try {
			if (isReport) {
				checkedTime = true;
				m = JPResourceManager.getInstance().getMessage("MultiModifiedFile", sourceFile.getCanonicalPath());
				if (m != null && JOptionPane.showConfirmDialog(DrataFen.app.getTopFrame(), m, JPResourceManager.getInstance().getTitle("modifiedFile"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					print = true;
			} else {
				m = JPResourceManager.getInstance().getMessage("modifiedFile", sourceFile.getCanonicalPath());
				if (m != null) {
					// Button 0 shows the file, button 1 ("openSource") asks for another file, and
					// button 2 declines.
					SourceVersionDialog dialog = new SourceVersionDialog("modifiedFile", m, "Yes", "No", "openSource");
					dialog.setVisible(true);
					int choice = dialog.getButtonIndex();
					if (choice == 0) {
						print = true;
					} else if (choice == 1) {
						sourceFile = null;
						// Passing null forces the file dialog again, and the result goes through
						// all the checks.
						sourceFile = checkSourceFile(jpc, sourceFile);
						return sourceFile;
					}
				}
			}
		} catch (IOException exc) {
		}
		// A declined prompt, a null message or an IOException leaves print false and aborts
		// printing.
		if (!print) {
			printLinesAborted = true;
			return null;
		}
		// Accepting the newer file clears any earlier abort.
		printLinesAborted = false;
	}

		return sourceFile;
	}

    /**
     * Backslashes are normalised first. For example, "C:\src\com\x\A.java" with the name
     * "com/x/A.java" gives "C:/src/". Returns null when the path does not end with the name.
     */
    private static String parseSourceRoot(JPClass jpc, String absolutePath) {
        String sourceRoot = null;
        String name = jpc.getSourceNameWithPackage();
        String sourcePath = absolutePath.replace('\\', '/');
        if ( sourcePath.endsWith( name ) ) {
            sourceRoot = sourcePath.substring(0, sourcePath.length() - name.length() );
        }
        return sourceRoot;
    }

    /**
     * Consumes the path chosen in the dialog: it is appended once and then cleared.
     */
    public static String getNewAdditionalSourcePath( String original ) {
        String newSourcepath = JPUtil.appendToPath(original, newSourcePath);
        resetAdditionalSourcePath();
        return newSourcepath;
    }

    public static void resetAdditionalSourcePath() {
        newSourcePath = null;
    }


	/**
	 * Button labels are set out of order: index 0 shows ok1name, index 2 shows ok2name, and index
	 * 1 shows cancelname.
	 */
	static class SourceVersionDialog extends JPDialog {

		public SourceVersionDialog(String resourceName, Object message, String ok1name, String ok2name, String cancelname)
		{
			super(resourceName, true, true, true);
			setResizable(false);
	
			buttonArea.setLayout(new FlowLayout(FlowLayout.CENTER));
	
			// Create the panel and add the draw items
	
			ImageIcon icon = JPResourceManager.getInstance().getIcon("caution");
	
			drawArea.setLayout(new FlowLayout());
	
			if (icon != null) drawArea.add(new JLabel(icon));
	
			JPLabel label = new JPLabel(message);
	
			getButton(0).setText(ok1name);
			getButton(2).setText(ok2name);
			getButton(1).setText(cancelname);
	
			drawArea.add(label);
	
			Font f = JPResourceManager.getInstance().getFont("MessageDialog");
			if (f != null) label.setFont(f);
		}
	
		/**
		 * Button 1 only disposes and skips the superclass handling, so getButtonIndex still
		 * reports the 1 stored here.
		 */
		public void actionPerformed(ActionEvent ae) {
			// Call the super to set the button index
			button_hit = getButtonHit(ae);
			// button 1 asks for another source file
			if (button_hit == 1) {
				dispose();
			}
	
			else super.actionPerformed(ae);
		}
	
	}

}
