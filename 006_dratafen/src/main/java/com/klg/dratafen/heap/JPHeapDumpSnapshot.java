/*
 * Presents a memory-debugger snapshot file as a Snapshot. read opens an MDSnapshotSession on the
 * file, and getHeapSnapshot wraps that session in a HeapSnapshot data source, calling realRead
 * first when no session is open. Program name, start time and which data sections exist come from
 * a SnapshotInfo that hasSnapshotInfo fetches and caches. save, close, reset and dispose keep the
 * session, the file, the temporary flag and the cached info in step. Open heap view names are
 * stored under Profile/ActiveWindows in the snapshot's ini data and reopened from there.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.dratafen.datasource.session.md.MDSnapshotSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.dratafen.datasource.session.md.MDSnapshotSessionFactory;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JplFile;
import com.klg.dratafen.ReadOnlyException;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.heap.datasource.HeapSnapshot;
import com.klg.dratafen.options.GeneralOptions;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class JPHeapDumpSnapshot extends Snapshot {
    private MDSnapshotSession snapshotSession;
    private HeapSnapshot heapSnapshot;
    private MDSnapshotSession.SnapshotInfo snapshotInfo;

    public JPHeapDumpSnapshot() { type = 0; }

    /**
     * When no session is open, realRead(false) runs first. The HeapSnapshot is built once and
     * reused until reset sets it back to null.
     */
    public HeapDataSource getHeapSnapshot() {
        if (snapshotSession == null)
            realRead( false );
        if (heapSnapshot == null)
            heapSnapshot = new HeapSnapshot( snapshotSession );
        return heapSnapshot;
    }

    /**
     * Returns the cached info if there is one. Otherwise it looks it up from the snapshot
     * filename. A SnapshotSessionException or NullPointerException is shown in an error dialog
     * instead of being thrown, and the method returns false. Because the field stays null after a
     * failure, the next call tries again and can show the dialog again.
     */
    protected boolean hasSnapshotInfo() {
        if (snapshotInfo == null) {
            try {
                snapshotInfo = MDSnapshotSessionFactory.getSnapshotInfo( getSnapshotFilename( true ) );
            } catch (SnapshotSessionException e) {
                JOptionPane.showMessageDialog( DrataFen.app.getTopFrame(),
                        e.getDeepestKnownMessage(), JPResourceManager.getInstance().getTitle( "snapReadErr" ), JOptionPane.ERROR_MESSAGE );
            } catch (NullPointerException e) {
                JOptionPane.showMessageDialog( DrataFen.app.getTopFrame(),
                        e.getLocalizedMessage(), JPResourceManager.getInstance().getTitle( "snapReadErr" ), JOptionPane.ERROR_MESSAGE );
            }
        }
        return (snapshotInfo != null);
    }

    /**
     * executionLogRead becomes true even after a failure. In that case the log is an empty
     * Properties and hasExecutionLog is false, so later code sees "read, nothing there" rather
     * than "unread".
     */
    public void readExecutionLog() {
        try {
            executionLog = getHeapSnapshot().getExecutionLog();
            hasExecutionLog = (executionLog != null && executionLog.size() != 0);
        } catch (SnapshotSessionException e) {
            JOptionPane.showMessageDialog( DrataFen.app.getTopFrame(),
                    e.getDeepestKnownMessage(), JPResourceManager.getInstance().getTitle( "readExecutionLogError" ), JOptionPane.ERROR_MESSAGE );
            executionLog = new Properties();
            hasExecutionLog = false;
        }
        executionLogRead = true;
    }

    public boolean isHeapSnapshot() { return true; }

    public String getAppName() {
        if (!hasSnapshotInfo())
            return super.getAppName();
        return snapshotInfo.getProgramName();
    }

    public long getProgramStartTime() {
        if (!hasSnapshotInfo())
            return 0;
        // This is integer division that truncates, so 2,500,999,999 becomes 2,500. The result is 0
        // when no info could be loaded.
        return (snapshotInfo.getProgramStartTime() / 1000000);
    }

    protected JplFile getJplFileSection() { return new MemoryDebuggerJplFile(); }

    /**
     * These four flags read only the cached field and never start a lookup. They report false
     * until hasSnapshotInfo has succeeded at least once.
     */
    public boolean hasStackTraces() { return (snapshotInfo == null ? false : snapshotInfo.hasTraces()); }
    public boolean hasHeapDump() { return (snapshotInfo == null ? false : snapshotInfo.hasHeapDump()); }
    public boolean hasUseCaseInfo() { return (snapshotInfo == null ? false : snapshotInfo.hasUseCase()); }
    public boolean hasGarbageMonitorInfo() { return (snapshotInfo == null ? false : snapshotInfo.hasGarbageMonitorData()); }

    /**
     * A null target is ignored. An existing target that cannot be written raises ReadOnlyException
     * before anything is written.
     */
    public void save( File f ) throws ReadOnlyException, IOException {
        if (f == null) return;
        if (f.exists() && !f.canWrite()) throw new ReadOnlyException();
        // Viewer data is written only when this is the console's current snapshot.
        if (JPConsole.instance.getCurrentSnapshot( 0, false ) == this)
            writeViewerData();
        try {
            // With no open session, a short-lived session is opened on the current file only to
            // copy it. It is closed in finally even when saveAs fails.
            if (snapshotSession == null) {
                MDSnapshotSession s = MDSnapshotSessionFactory.createMDSnapshotSession( snapshotFile.getPath(),
                        JPConsole.instance.getOptions().getGeneralOptions().getTemporaryFilesDirectory() );
                try {
                    s.saveAs( f.getAbsolutePath() );
                } finally {
                    s.close();
                }
            } else {
                snapshotSession.saveAs( f.getAbsolutePath() );
            }
        } catch (SnapshotSessionException e ) {
            throw new IOException( e.getDeepestKnownMessage() );
        }

        // A temporary source file is deleted only when it is not the save target itself. Deleting
        // it in that case would remove the file just written.
        if (isTemporary() && !snapshotFile.getAbsolutePath().equals( f.getAbsolutePath() ))
            snapshotFile.delete();
        snapshotFile = f;
        setTemporary( false );
        // The snapshot is renamed when it has no label or when its label differs from the new
        // file's label.
        if (labelName == null || labelName.compareTo( getFilenameLabel() ) != 0)
            DrataFen.app.renameSnapshot( this, getFilenameLabel() );
    }

    public void reset() {
        super.reset();
        snapshotSession = null;
        heapSnapshot = null;
    }

    /**
     * If this is the current heap snapshot, the selected instance and class are cleared before
     * closing. The cast requires the application's current object to be a HeapCurrent.
     */
    public boolean snapDiffClose() {
        if (JPConsole.heap.getCurrentSnapshot() == this) {
            HeapCurrent c = (HeapCurrent) DrataFen.app.getCurrent();
            c.setInstance( 0 );
            c.setHMClass( 0 );
        }
        return close();
    }

    public boolean close() {
        // While diffCount is positive, close reports success but leaves the session open.
        if (diffCount > 0)
            return true;
        if (snapshotSession != null) {
            try {
                // A failed session close is shown to the user, but reset still runs, so the
                // session and heap references are dropped either way.
                snapshotSession.close();
            } catch (SnapshotSessionException e) {
                JOptionPane.showMessageDialog( DrataFen.app.getTopFrame(),
                        e.getDeepestKnownMessage(), JPResourceManager.getInstance().getTitle( "closeError" ), JOptionPane.ERROR_MESSAGE );
            }
        }

        reset();
        snapshotLoaded = false;
        return true;
    }

    /**
     * Heap snapshots have no console section: writing does nothing, and reading yields an empty
     * array.
     */
    protected void writeConsoleSection( byte[] a) { }
    protected byte[] getConsoleSection() { return new byte[0]; }

    public void setFile( File f ) {
        super.setFile( f );
        setIcons( f );
    }

    /**
     * Works only in the viewer. Heap-dump icons are used when info cannot be loaded or the
     * snapshot contains a heap dump; otherwise runtime-snapshot icons are used.
     */
    public void setIcons( File f ) {
        if (!JPApplication.isViewer()) return;
        JPResourceManager rm = JPResourceManager.getInstance();
        if (!hasSnapshotInfo()) {
            icon = rm.getIcon( "heapdump" );
            currentIcon = rm.getIcon( "currentHeapdump" );
        } else {
            if (snapshotInfo.hasHeapDump()) {
                icon = rm.getIcon( "heapdump" );
                currentIcon = rm.getIcon( "currentHeapdump" );
            } else {
                icon = rm.getIcon( "runtimeSnapshot" );
                currentIcon = rm.getIcon( "currentRuntimeSnapshot" );
            }
        }
    }

    public boolean dispose() {
        // Clearing the cached info makes the next hasSnapshotInfo call fetch it again.
        snapshotInfo = null;
        return super.dispose();
    }

    public synchronized boolean read( File f ) {
        // Calling this again after a successful load returns at once, without reopening the file.
        if (snapshotLoaded) return true;
        boolean error = false;
        classes = new Hashtable<>();
        methods = new Hashtable<>();
        comments = new Vector<>();

        String sname = f.getPath();
        SNAPSHOT_LOG.info("in JPHeapDumpSnapshot.read" + " reading file " + sname );

        try {
            // A file that is readable but not writable is rejected as read-only before any session
            // is created.
            if (f.canRead() && !f.canWrite())
                throw new ReadOnlyException();
            snapshotSession = MDSnapshotSessionFactory.createMDSnapshotSession( sname,
                                        GeneralOptions.getTemporaryDirectory() );
        } catch (ReadOnlyException e) {
            String msg = JPResourceManager.getInstance().getMessage( "fileReadOnly", f.getAbsolutePath() );
            String title = JPResourceManager.getInstance().getTitle( "fileReadOnly" );
            showReadError( msg, title );
            error = true;
        } catch (MDSnapshotSessionException e) {
            showReadError( e.getDeepestKnownMessage(), JPResourceManager.getInstance().getTitle( "readError" ) );
            error = true;
        } catch (Throwable t) {
            SNAPSHOT_LOG.log( Level.SEVERE, "Error: failed to read file: " + sname, t );
            showReadError( JPResourceManager.getInstance().getMessage( "snapReadErr", new Object[] { f.getAbsolutePath(), t.toString() } ),
                    JPResourceManager.getInstance().getTitle( "snapReadErr" ) );
            error = true;
        }

        snapshotLoaded = !error;
        return snapshotLoaded;
   }

    /**
     * Does nothing here, since all data is reached through the snapshot session.
     */
    protected void readSnapshotSections() throws IOException, Throwable {}

    public String getSourceName() { return "SourceHeap"; }

    public void setActiveWindowPositions() {
        String[] names = JPConsole.heap.getViewManager().getExistingViewNames();
        // With no views open, the single entry "none" is stored. On restore it matches neither
        // known view name, so it is skipped.
        if (names.length == 0) {
            snapshot_ini.setString( "Profile", "ActiveWindows", "none" );
            return;
        }

        synchronized (snapshot_ini) {
            snapshot_ini.setStringList( "Profile", "ActiveWindows", names );
        }
    }

    public boolean restoreActiveWindowPositions() {
        boolean restored = false;
        String[] a = snapshot_ini.getStringList( "Profile", "ActiveWindows", null );
        if (a == null) return restored;
        JPAction action;
        synchronized (JPIniFileManager.getInstance().getSuiteIniFile()) {
            // Only the "instancesView" and "LocationsView" entries open views; any other entry is
            // skipped. The method returns true if at least one matching action existed and was
            // run.
            for (int i = 0; i < a.length; i++) {
                if (a[i].equals( "instancesView" )) action = DrataFen.app.getAction( "showInstancesView" );
                else if (a[i].equals( "LocationsView" )) action = DrataFen.app.getAction( "showLocationsView" );
                else continue;
                if (action != null) {
                    action.actionPerformed( null );
                    restored = true;
                }
            }
        }
        return restored;
    }
}
