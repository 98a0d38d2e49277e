/*
 * Hosts a GraphPanner in a non-modal dialog owned by the application frame. The dialog is tied to
 * the analysis type that the console has selected when it is built. show places the panner,
 * restores the saved bounds, makes the dialog visible and subscribes to snapshot-model and
 * analysis-type events. hide undoes these steps, saving the bounds first. While subscribed, a
 * change of analysis type shows or hides the dialog, and a change of current snapshot retitles it
 * when that snapshot has the dialog's type and is the visible one.
 */
package com.klg.dratafen.profheap;

import com.klg.dratafen.FrameInterface;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.ProgramRunModelEvent;
import com.klg.dratafen.ProgramRunSnapshotData;
import com.klg.dratafen.ProgramRunSnapshotModelListener;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.SnapshotHandler;
import com.klg.dratafen.components.JPMenuBar;
import com.klg.dratafen.graph.GraphPanner;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GraphPannerDialog
    extends JDialog
    implements FrameInterface, ProgramRunSnapshotModelListener, ChangeListener
{
    /**
     * Supplies the name used as window name, ini key and title key, and receives close requests
     * from the window frame.
     */
    private BaseBrowser  browser;
    /**
     * True once bounds were loaded; writeIni clears it so the next show reloads the bounds saved
     * by the preceding hide.
     */
    private boolean      ini_read;
    /**
     * Analysis type fixed at construction; stateChanged and currentSnapshotChanged compare against
     * it.
     */
    private int          snapshotType;
           
    public GraphPannerDialog( BaseBrowser browser )
    {
        super(JPApplication.appl.getFrame(), false);
        this.browser = browser;
        setName( browser.pannerName );
        snapshotType = JPConsole.instance.getSelectedAnalysisType();
        addWindowListener( new WindowAdapter()
        { 
            // Closing by the window frame goes through the browser's closePanner before the dialog
            // is released.
            public void windowClosing(WindowEvent e) { close(); dispose(); }
        } );
    }
     
    public void show( GraphPanner panner )
    {
        getContentPane().add( panner );
        pack();
        // Creates the native peer if there is none yet, so the dialog is displayable before its
        // bounds are set and it is shown.
        if( !isDisplayable() )  addNotify();
        requestFocus();
        if( JPApplication.appl != null ) JPApplication.appl.addWindow(this);
        // Bounds are restored before setVisible so the dialog first appears at its saved place.
        if( !ini_read )  readIni();
        super.setVisible(true);
        // The same two listeners are removed again in hide.
        DrataFen.app.getProgramRunModel().addProgramRunSnapshotModelListener( this );
        JPConsole.instance.addAnalysisListener(this);
    }
     
    public void hide( GraphPanner panner )
    {
        // Bounds are saved first, while the dialog still has its on-screen geometry.
        writeIni();
        JPApplication.appl.removeWindow(this);
        super.setVisible(false); 
        getContentPane().remove( panner );
        DrataFen.app.getProgramRunModel().removeProgramRunSnapshotModelListener( this );
        JPConsole.instance.removeAnalysisListener(this);
    }
     
    public void close()
    {
        browser.closePanner();
    }
     
    private void readIni()
    {
        readIni( browser.pannerName );
    }

    private void readIni( String key )
    { 
        int s[] = JPIniFileManager.getInstance().getIniIntList( key, "bounds", null );
        // Needs x, y, width and height with a positive size; a missing list or any other shape
        // gives a 300x200 dialog at 10,10.
        if( s != null && s.length==4 && s[2]>0 && s[3]>0 )
            setBounds( s[0], s[1], s[2], s[3] );
        else {
            setBounds( 10, 10, 300, 200 );
        }
        ini_read = true;
    }
     
    public void writeIni()
    {
        writeIni( browser.pannerName );
    }

    private void writeIni( String key )
    { 
        Rectangle r = getBounds();
        // Saved under the same key and field that readIni reads.
        JPIniFileManager.getInstance().setIniValue( key, "bounds", r );
        ini_read = false;
    }
     
     public void stateChanged( ChangeEvent ev )
     {
        // The dialog stays visible only while the console's selected analysis type equals its own.
        if( snapshotType == JPConsole.instance.getSelectedAnalysisType() )
            setVisible( true );
        else
            setVisible( false );
     }

     // FrameInterface implementation
    public Component  getMainChild() { return getContentPane(); }  
    public boolean    getExitOnClose() { return false; }
    public JPMenuBar  getMenubar() { return null; }

    // ProgramRunSnapshotModelListener implementation
    // --------------------------------------------------------

    public void snapshotAdded( ProgramRunModelEvent event )    {  }
    public void snapshotRemoved( ProgramRunModelEvent event )  {  }
    public void snapshotAllRemoved( ProgramRunModelEvent event ) {  }
    public void snapshotSaved( ProgramRunModelEvent event )    {  }
    public void snapshotClosed( ProgramRunModelEvent event )   {  }
    /**
     * Renames and a newly set current snapshot both refresh the title; the other model events are
     * ignored.
     */
    public void snapshotRenamed( ProgramRunModelEvent event )  { currentSnapshotChanged( event ); }
    public void currentSnapshotSet( ProgramRunModelEvent evt ) { currentSnapshotChanged(evt); }
    public void currentSnapshotDataChanged( ProgramRunModelEvent event ) { }
    public void currentSnapshotChanged( ProgramRunModelEvent event )
    {
        // The event source must be a ProgramRunSnapshotData or the cast throws; a null snapshot
        // leaves the title unchanged.
        ProgramRunSnapshotData srsd = (ProgramRunSnapshotData)event.getSource();
        Snapshot currentSnapshot = srsd.getSnapshot();
        if( currentSnapshot == null ) return;
        // Only a snapshot of this dialog's type that is also the console's visible snapshot
        // retitles the frame.
        if( currentSnapshot.getType() == snapshotType
            && currentSnapshot == JPConsole.instance.getVisibleSnapshot() )
        {
            SnapshotHandler.setFrameSnapshotTitle( browser.pannerName, currentSnapshot );
        }
    }
}
