package com.klg.dratafen.profheap;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.ProgramRunModel;
import com.klg.dratafen.SelectedViewListener;
import com.klg.dratafen.components.JPComboBox;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.heap.HeapSnapDiffOpenDialog;
import com.klg.dratafen.layouts.JPAlignerLayout;
import com.klg.dratafen.profiler.PerfSnapDiffOpenDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

/** 
 *  The dialog window used to generate a snapshot difference between two snapshots.  A snapshot 
 *  diff will compare a baseline snapshot against another snapshot.
 */
public class SnapDiffOpenDialog extends JPDialog implements ActionListener
{
    protected JPComboBox baselineSnapCombo;
    protected JPComboBox otherSnapCombo;
    protected Vector snapshotList;
    protected ProgramRunModel programRunModel;

    public static class Action extends JPAction implements SelectedViewListener {
        public static final String ACTION_NAME = "snapDiffOpenDialog";

        public Action() {
            super(ACTION_NAME);
        }

        public void actionPerformed(ActionEvent ae)
        {
            JPDialog dialog=null;
            // Analysis type 0 opens the heap diff dialog on its current snapshot. Any other type
            // opens the profiler dialog with the type 1 snapshot.
            if (JPConsole.instance.getSelectedAnalysisType()==0)
                dialog = new HeapSnapDiffOpenDialog(JPConsole.instance.getCurrentSnapshot(0));
            else
                dialog = new PerfSnapDiffOpenDialog(JPConsole.instance.getCurrentSnapshot(1));
            dialog.pack();
            dialog.setVisible(true);
        }      

        /**
         * Enabled only when the selected analysis type, 0 or 1, has a current snapshot. Any other
         * type disables the action.
         */
        public void selectedTabChanged(JPTabbedView view) { 
            if (JPConsole.instance.getSelectedAnalysisType()== 1)
                setEnabled(JPConsole.instance.getCurrentSnapshot(1)!=null );
            else if (JPConsole.instance.getSelectedAnalysisType()==0)
                setEnabled(JPConsole.instance.getCurrentSnapshot(0)!=null );
            else 
                setEnabled(false);
        }
    }

    /**
     *  Creates a new SnapDiffOpenDialog object
     *
     *  @param title      The new title value
     */
    public SnapDiffOpenDialog( String title )
    {	
        super( title, true, false );
        // init runs before snapshotList and programRunModel are assigned, so it must not use
        // either of them.
        init();
        snapshotList=DrataFen.app.getSnapshotList();
        programRunModel=DrataFen.app.getProgramRunModel();
    }


    /**
     *  Constructs the components to be added to the drawing area of the dialog
     */
    protected void init()
    {
        // create a panel that has the combo box options on it
        JPPanel selectPanel = new JPPanel();
        selectPanel.setLayout( new JPAlignerLayout( SwingConstants.LEFT, 10, 10, SwingConstants.LEFT ) );
        selectPanel.setBorder( BorderFactory.createTitledBorder( JPResourceManager.getInstance().getString( "SelectSnapshots" ) ) );

        // create the two snapshot combos
        selectPanel.add( new JPLabel( "baselineSnapshot" ) );
        baselineSnapCombo = new JPComboBox();
        baselineSnapCombo.setEditable(false);
        selectPanel.add( baselineSnapCombo ); 

        selectPanel.add( new JPLabel( "compareSnapshot" ) );
        otherSnapCombo = new JPComboBox();	
        otherSnapCombo.setEditable(false);
        selectPanel.add( otherSnapCombo );

        // set the defaults
        getButton( OK ).setEnabled( false );
        setDrawingArea( selectPanel );


    }  // end init()   


    /**
     *  Enables the first button once both snapshot combos have a selection;
     *  other events go to the dialog.
     *
     *  @param evt      the action event
     */
    public void actionPerformed( ActionEvent evt )
    {
        // The button is enabled only for an event from one of the combos, and only when both have
        // a selection; it is never disabled again here. Every other event goes to the superclass,
        // including combo events while either combo is empty.
        if ( ( evt.getSource() == baselineSnapCombo || evt.getSource() == otherSnapCombo )
             && baselineSnapCombo.getSelectedIndex() != -1
             && otherSnapCombo.getSelectedIndex() != -1 )
        {
            getButton( OK ).setEnabled( true );
        }
        else
        {
            super.actionPerformed( evt );
        }
    }


}  // end SnapDiffOpenDialog
