package com.klg.dratafen.coverage;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.components.JPComboBox;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.coverage.options.CoverageDisplayDataOptions;
import com.klg.dratafen.coverage.table.MethodNoConditionTableModel;
import com.klg.dratafen.coverage.table.MethodTable;
import com.klg.dratafen.coverage.table.MethodTableModel;
import com.klg.dratafen.coverage.table.MethodWithConditionTableModel;
import com.klg.dratafen.options.CombinedColourOptions;
import com.klg.dratafen.options.CombinedDisplayDataOptions;
import com.klg.dratafen.options.CombinedOptions;
import com.klg.dratafen.table.JPDefaultTable;
import com.raldaro.commonui.table.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

// view of the methods table, with drop downs that allow the data shown
// to be filtered

public class MethodDataView
{
    /**
     * Sentinels for the last entry of each threshold list. 101 is one above any percentage, for
     * the "<= 100%" hit entry. -1 is one below any, for the ">= 0%" missed entry. That last entry
     * is the one that shows every method.
     */
    public static final int ALL_HIT_METHODS = 101;
    public static final int ALL_MISSED_METHODS = -1;
    
    // the string values and matching numeric values for the drop down
    // list on the Methods panel. This is split into 1 set for the hit
    // view and a second for the missed view.
    public static final String[] PC_HIT_STRINGS = {
        "< 10%", "< 20%", "< 30%", "< 40%", "< 50%", "< 60%", "< 70%",
        "< 80%", "< 90%", "< 100%", "<= 100%"};

    /**
     * Each values array is parallel to its strings array. Both lists must keep the same length
     * (11) and mirrored order, because toggleMethodFilter carries the selected index from one list
     * to the other. Index 0 is "< 10%" hit and "> 90%" missed; index 10 shows all methods in both.
     */
    public static final int[] PC_HIT_VALUES = {
        10, 20, 30, 40, 50, 60, 70, 80, 90, 100, ALL_HIT_METHODS};

    public static final String[] PC_MISSED_STRINGS = {
        "> 90%", "> 80%", "> 70%", "> 60%", "> 50%", "> 40%", "> 30%",
        "> 20%", "> 10%", "> 0%", ">= 0%"};

    public static final int[] PC_MISSED_VALUES = {
        90, 80, 70, 60, 50, 40, 30, 20, 10, 0, ALL_MISSED_METHODS};

    /**
     * Resolved once when the class loads; setFeedbackLabel sets this text directly.
     */
    private static final String    NO_METHODS_MATCHED = JPResourceManager.getInstance().getString("mdvNoMethodsMatched");
    
    public  static final String    LINES_LABEL = "mdvLines";
    public  static final String    CONDITIONS_LABEL ="mdvConditions";
    private static final String    FILTER_TYPE = "mdvFilterType";
    /**
     * METHODS_HIT and METHODS_MISSED are both resource keys for the label text and the names given
     * to the percent combo box.
     */
    public  static final String    METHODS_HIT = "mdvMethodsHit";
    public  static final String    METHODS_MISSED = "mdvMethodsMissed";

    // the panel to contain the data view
    private JPanel             mPanel;
    
    // the methods table and model behind the scenes
    private MethodTable        mMethodTable;
    private MethodTableModel   mTableModel;
    private String             mTableName;

    // controls for determining what metrics are shown - condition info
    // and threshold values
    private JPLabel            mFilterLabel;
    private JPComboBox         mFilterTypeCBox;
    private JPComboBox         mFilterPercentCBox;
    private JPLabel            mFeedbackLabel;
    /**
     * These are defaults until setModel inspects the snapshot. A null snapshot leaves line data
     * marked as present.
     */
    private boolean            mHasConditionData = false;
    private boolean            mHasLineData      = true;

    // are we showing hit or missed metrics and are we drawing bar charts
    private boolean            mShowHitMetrics;
    private boolean            mShowBarCharts;
    private Color              mBarChartColour;


    // constructor for a new method view
    public MethodDataView()
    {
        // get the current prefs
        loadPrefs();

        // determine the correct table model and layout for the
        // precise data being shown
        setModel( (CoverageSnapshot) JPConsole.cov.getCurrentSnapshot() );

        // set up the JPanel containing the view
        constructPanel();
    }

    // obtain the current prefs for displaying the BrowserNode details
    private void loadPrefs()
    {
        CombinedOptions              options;
        CoverageDisplayDataOptions   codo;
        CombinedColourOptions        cco;

        // Must run before constructPanel, which builds the hit or missed threshold list from
        // mShowHitMetrics.
        options    = JPConsole.instance.getOptions();
        codo       = options.getCoverageDisplayDataOptions();
        mShowBarCharts   = codo.getShowPercentageBarCharts();
        mShowHitMetrics  = codo.getHitOrMissedMetrics() == CoverageDisplayDataOptions.HIT_VALUE;

        // get the right colour based on hit/missed
        cco  = options.getCombinedColourOptions();
        // Kept so that optionsChanged can tell whether the colour really changed before it forces
        // a repaint.
        if( mShowHitMetrics )
        {
            mBarChartColour = cco.getHitLinesColor();
        }
        else
        {
            mBarChartColour = cco.getMissedLinesColor();
        }
    }

    // set the model for the table and work out if there is condition
    // coverage in use.
    private void setModel( CoverageSnapshot snapshot )
    {
        // Runs before constructPanel, which reads the model, the table name and both data flags
        // set here.
        if ( snapshot == null)
        {
            // With assertions disabled this falls through to a plain model. mHasLineData stays
            // true, so the filter controls stay enabled.
            assert false : "unexpected null current snapshot";
            mTableModel = new MethodTableModel();
            mTableName  = "MethodTable";
            return;
        }
        if ( ! snapshot.hasLineInfo() )
        {
            // Without line data constructPanel disables the filters and adds no percent listener.
            mHasLineData = false;
            mTableModel  = new MethodTableModel();
            mTableName   = "MethodTable";
        }
        else if ( ! ( snapshot.hasConditionInfo() ) )
        {
            mTableModel = new MethodNoConditionTableModel();
            mTableName  = "MethodNoConditionTable";
        }
        else
        {
            // Only this case offers the conditions entry in the type combo box.
            mHasConditionData = true;
            mTableModel       = new MethodWithConditionTableModel();
            mTableName        = "MethodWithConditionTable";
        }
    }

    // build up the JPanel containing the view components
    private void constructPanel()
    {
        JPResourceManager            rm   = JPResourceManager.getInstance();
        JPanel                       bigPanel;
        String []                    items;
        int    []                    values;
        TableScrollPane              scroll;

        mPanel = new JPanel();
        mPanel.setLayout(new BorderLayout());

        bigPanel = new JPanel();
        bigPanel.setLayout( new FlowLayout( FlowLayout.LEFT) );

        // create the drop down to pick between conditions and lines
        // (0 = lines, 1 = conditions). If we dont have conditional data,
        // only offer lines
        if ( mHasConditionData )
        {
            items = new String[] { rm.getLabel(LINES_LABEL),
                                   rm.getLabel(CONDITIONS_LABEL)};
            // 0 and 1 are the coverage type handed to the model in handleFilterTypeChange. readIni
            // also picks the default sort column from them.
            values = new int[]   { MethodTableModel.MethodFilter.LINE_COVERAGE, MethodTableModel.MethodFilter.CONDITION_COVERAGE };
        }
        else
        {
            items = new String[] { rm.getLabel(LINES_LABEL) };
            values = new int[]   { MethodTableModel.MethodFilter.LINE_COVERAGE };
        }

        mFilterTypeCBox = new JPComboBox( FILTER_TYPE, items, values );
        mFilterTypeCBox.setEditable(false);

        // if we are showing conditional data, register for changes in
        // the combo box, if we are only showing lines, no listener
        // is needed.
        if ( mHasConditionData )
        {
            // With a single lines entry the selection can never change, so no listener is added.
            mFilterTypeCBox.addActionListener(new ActionListener()
            {              
                public void actionPerformed(ActionEvent e)
                {
                    handleFilterTypeChange();
                }
            });
        }

        // based on if we are showing hit or missed metrics, change the
        // text on the left hand label and populate the threshold
        // filters appropriately. The table model initially filters on
        // lines and displays all methods, matching the last entry of
        // the combo box.
        mFilterLabel = new JPLabel( METHODS_HIT );
       
        if ( mShowHitMetrics )
        {
            mFilterLabel.setText( rm.getString(METHODS_HIT ) );
            mFilterPercentCBox = new JPComboBox( METHODS_HIT, PC_HIT_STRINGS, PC_HIT_VALUES );
            // Filters the model up front on lines with the show-all sentinel, to match the last
            // entry selected below.
            mTableModel.setNewFilter( MethodTableModel.MethodFilter.LINE_COVERAGE, true, ALL_HIT_METHODS );
        }
        else
        {
            mFilterLabel.setText( rm.getString(METHODS_MISSED ) );
            mFilterPercentCBox = new JPComboBox( METHODS_MISSED, PC_MISSED_STRINGS, PC_MISSED_VALUES );
            mTableModel.setNewFilter( MethodTableModel.MethodFilter.LINE_COVERAGE, false, ALL_MISSED_METHODS );
        }

        mFilterPercentCBox.setEditable( false );
        // select the last entry, which shows all methods
        mFilterPercentCBox.setSelectedIndex( mFilterPercentCBox.getItemCount() - 1 );

        // if we have data, start listening for selection changes, otherwise
        // disable the controls
        if ( mHasLineData ) 
        {
            // Attached only after the initial selection, so setting that selection does not
            // trigger a refilter.
            mFilterPercentCBox.addActionListener( new ActionListener()
                {              
                    public void actionPerformed(ActionEvent e)
                    {
                        handleFilterValueChange();
                    }
                });
        }
        else
        {
            // Neither combo box has a listener in this case, so both are disabled rather than
            // offering filters that do nothing.
            mFilterTypeCBox.setEnabled(false);
            mFilterPercentCBox.setEnabled(false);
            mFilterLabel.setEnabled(false);
        }

        // pack all those components into a suitable panel at the top
        // of the view
        bigPanel.add( mFilterLabel );
        bigPanel.add( mFilterTypeCBox );
        bigPanel.add( mFilterPercentCBox );
        
        // feedback text
        mFeedbackLabel = new JPLabel( NO_METHODS_MATCHED );
        bigPanel.add(mFeedbackLabel);

        mPanel.add( bigPanel, BorderLayout.NORTH );

        // construct the method table and wrap it up in a suitable
        // scrollpane with popup menu support
        mMethodTable = new MethodTable( mTableModel );
        // The name depends on which model setModel chose.
        mMethodTable.setTableName( mTableName );
        scroll = new TableScrollPane();
        scroll.setViewportView( mMethodTable );
        scroll.addMouseListener( mMethodTable.getTablePopupMouseListener() );

        // add it to the main panel
        mPanel.add( scroll );
    }

    // the combo box for determining what type of data to show has
    // changed, so update the table model accordingly.
    private void handleFilterTypeChange()
    {
        // The value is 0 for lines or 1 for conditions, narrowed to short like the type passed to
        // setNewFilter.
        // make sure we retain sorting and any sensible selection
        mMethodTable.saveSelectionState();
        mTableModel.setCoverageType( (short)mFilterTypeCBox.getValue() );
        mTableModel.setFilteredData();

        mMethodTable.restoreSortOrder();
        mMethodTable.sort();
        mMethodTable.restoreSelectionState();
    }

    private void setFeedbackLabel()
    {
        // Counted after filtering, so a threshold that excludes every method shows the no-match
        // text.
        int rc = mMethodTable.getTableModel().getRowCount();
        if (rc==0) {
            mFeedbackLabel.setText(NO_METHODS_MATCHED);
        } else {
            mFeedbackLabel.setText(" ");
        }
    }
    
    // a coverage level has been selected, push that new threshold down
    // to the data model and refilter accordingly. Make sure the table
    // retains sorting and makes a sensible selection.
    private void handleFilterValueChange()
    {
        // Saved before refiltering, since the new threshold may drop the selected row.
        mMethodTable.saveSelectionState();
        // Comes from the parallel values array: "< 30%" gives 30, and the last entry gives the
        // sentinel.
        mTableModel.setThreshold( mFilterPercentCBox.getValue() );
        mTableModel.setFilteredData();
        mMethodTable.restoreSortOrder();
        mMethodTable.sort();
        mMethodTable.restoreSelectionState();
        setFeedbackLabel();
    }
    
    // we need access to the panel from the outside so the main
    // coverage UI can add it to the tabs
    public JPanel getPanel()
    {
        return mPanel;
    }

    // we need to know when selected nodes on the browser in the left
    // hand pane change.
    public void setTableNode( Browser.BrowserNode node )
    {
        // tell the model to change data to this node
        mTableModel.setRootNode( node );
        
        // make sure we retain sorting and select the top row, if any
        mMethodTable.restoreSortOrder();
        mMethodTable.sort();
        if ( mTableModel.getRowCount()>0 ) { // the table may be empty
            mMethodTable.selectRow(0); // method table is small, select first item
        }
        setFeedbackLabel();
    }

    // snap to the item underneath the node and show it. If there is
    // no node, do nothing
    public void showMethod( Browser.MethodNode node )
    {
        if ( node == null )
        {
            return;
        }

        mMethodTable.selectItem( node, true );
    }        

    // check we have a selected row before attempting to show the
    // source for it
    public boolean isRowSelected()
    {
        // getSelectedRow returns -1 when no row is selected.
        return ( mMethodTable.getSelectedRow() != -1 );
    }

    // we would like the selected row to find its source code, pass
    // that request down to the table
    public void showSource()
    {
        mMethodTable.showSource();
    }

    // if the user changes the data display options, update our state
    // accordingly, plus inform the table model as needed
    public void optionsChanged()
    {
        CombinedOptions              options;
        CoverageDisplayDataOptions   dataOptions;
        boolean                      newState;
        boolean                      forceRepaint = false;

        // if the selected node changes, we really don't want to lose
        // it from the table, so do some shuffling here between
        // updates
        mMethodTable.saveSelectionState();

        // find out if anything has changed in the options (display and
        // coverage tab)
        options     = JPConsole.instance.getOptions();
        dataOptions = options.getCoverageDisplayDataOptions();
        // The model sees the new options first, so the sort and selection restore below work on
        // its updated data.
        mTableModel.optionsChanged( (CombinedDisplayDataOptions) JPConsole.instance.getOptions().getDisplayDataOptions(),
                                    dataOptions );
        // has the percentage metric or bar chart setting changed?
        newState = dataOptions.getShowPercentageBarCharts();
        if ( newState != mShowBarCharts )
        {
            mShowBarCharts = newState;
            forceRepaint   = true;
        }

        // has the hit/missed options changed?
        newState = ( dataOptions.getHitOrMissedMetrics() == CoverageDisplayDataOptions.HIT_VALUE );
        // A hit/missed switch swaps the threshold list and refilters before the colour check
        // below. That check then picks the colour for the new mode.
        if ( newState != mShowHitMetrics )
        {
            // update our text and combo box, then let the table
            // update itself
            mShowHitMetrics = newState;
            toggleMethodFilter();
            // Without line data the columns are left as they are.
            if ( mHasLineData )
            {
                mTableModel.updateColumnValues();
                mMethodTable.updateColumnNames();
            }
        }

        // has the bar colour changed?
        CombinedColourOptions cco;
        Color newColor;
        
        // get the right colour based on hit/missed
        cco = options.getCombinedColourOptions();
        // mShowHitMetrics may have just changed above, so a switch on its own can change the
        // colour and force a repaint.
        if ( mShowHitMetrics )
            newColor = cco.getHitLinesColor();
        else
            newColor = cco.getMissedLinesColor();

        if ( ! ( newColor.equals(mBarChartColour)) )
        {
            mBarChartColour = newColor;
            forceRepaint    = true;
        }
        
        // sort and readjust columns/selection as needed
        mMethodTable.saveSelectionState();
        // Sorting runs on every options change; only the repaint below is conditional.
        mMethodTable.restoreSortOrder();
        mMethodTable.sort();
        mMethodTable.restoreSelectionState();

        // if needed, force a repaint of the table to show percent bars
        if ( forceRepaint )
        {
            // Only a change in bar chart visibility or colour leads here.
            mMethodTable.repaint();
        }
    }

    // the selection of taking hit or missed metrics has been toggled,
    // update our labels and combo box accordingly - keeping track of
    // the selected item and reselect it
    private void toggleMethodFilter()
    {
        // The index survives the swap because both lists have the same length and mirrored order.
        // For example, index 2 is "< 30%" hit and "> 70%" missed, and the last index shows all
        // methods either way.
        int selected = mFilterPercentCBox.getSelectedIndex();
        if ( mShowHitMetrics )
        {
            mFilterLabel.setText( JPResourceManager.getInstance().getString(METHODS_HIT) );
            mFilterPercentCBox.setItems( PC_HIT_STRINGS, PC_HIT_VALUES );
            mTableModel.setFilteringHitMetrics( true );
        }
        else
        {
            mFilterLabel.setText( JPResourceManager.getInstance().getString(METHODS_MISSED) );
            mFilterPercentCBox.setItems( PC_MISSED_STRINGS, PC_MISSED_VALUES );
            mTableModel.setFilteringHitMetrics( false );
        }

        mFilterPercentCBox.setSelectedIndex( selected );
        // Pushes the threshold from the reselected entry directly rather than relying on a
        // selection event, then the model refilters.
        mTableModel.setThreshold( mFilterPercentCBox.getValue() );
    	mTableModel.setFilteredData();
    }

    // restore the filter combo boxes and the table settings from the
    // ini under the given key
    public void readIni( String key )
    {
        int defColType;
        
        // Both combo boxes are restored first, because the default sort column below depends on
        // the restored type.
        mFilterTypeCBox.readIni(key);
        mFilterPercentCBox.readIni(key);
        
        // order of sort depends on values of filter type combobox, set here:
        // the lines column (106) or the conditions column (118), ascending
        if ( mHasLineData )
        {
            defColType = ( ( mFilterTypeCBox.getValue() == MethodTableModel.MethodFilter.LINE_COVERAGE ) ?
                           106 :
                           118 );
            // Set before mMethodTable.readIni, so the table reads its settings with these defaults
            // already in place.
            mMethodTable.setDefaultSortValues( defColType, 1);
        }
        
        mMethodTable.readIni();

        // set the table selection background colour here, we can't really do it
        // when creating the table above because not much has been
        // read in from disk then
        mMethodTable.setSelectionBackground( JPDefaultTable.selectionBackColor );
    }

    // ask the table model to write itself out to the properties
    // object maintained by the main view
    public void writeIni( String key )
    {
        // Mirrors readIni: both combo boxes under the given key, then the table.
        mFilterTypeCBox.writeIni(key);
        mFilterPercentCBox.writeIni(key);
        mMethodTable.writeIni();
        mMethodTable.releasePopupMenu();
    }
}
