/*
 * Shows a drill-down table of instances for one location chosen in the locations view, titled with
 * the class and method from the first pattern of the selection's trace matcher.
 * ShowLocationsDrillDownViewAction gets that selection from the locations view and either
 * refilters the existing view of this name or builds and registers a new one. A two-state toggle
 * flips the trace matcher's entire-trace flag and reapplies the selection. Each state first
 * records a data state, which loadData turns into status bar text. The toggle is enabled only
 * while this view is the selected tab, and the show action only while the locations view is.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPToggleAction;
import com.klg.dratafen.JPToolBar;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.ProgramRunSnapshotModelListener;
import com.klg.dratafen.SelectedViewListener;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.components.JPToggleButton;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.heap.table.InstancesTable;
import com.raldaro.commonui.panel.ContainerPanel;
import com.raldaro.commonui.table.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Reuses the inherited model, table and filter handling, but builds its own layout, turns off the
 * default filter and desired-state changes, and reports no visible-class count.
 */
public class LocationsDrillDownView extends InstancesView
{
    /**
     * show() looks up the existing view by this name, and the toggle enables itself only when the
     * selected tab has this name.
     */
    public static final String VIEW_NAME = "LocationsDrillDownView";
    private static final String TABLE_NAME = "LocationsDetailTable";

    /**
     * Shared key for the toggle action and its toolbar button; setFilter and both state actions
     * look the toggle up by it.
     */
    public static final String SHOW_METHOD_DATA_TOGGLE = "showMethodDataToggle";

    /**
     * Title text is rebuilt on every setFilter, so it follows the current selection.
     */
    private JPLabel nameLabel;
    /**
     * Only loadData reads this, to pick the status text; the toggle's state actions set it before
     * they reapply the selection.
     */
    private int dataState;

    public LocationsDrillDownView(HeapDataSource data, MDSession.Selection filter)
    {
        super(data, VIEW_NAME);
        // The given selection replaces the inherited filter, so every later load of this view is
        // limited to the chosen location.
        uberFilter = filter;
        // dataState CUMULATIVE_DATA makes loadData show the cumulative-data status text until a
        // toggle action sets it to METHOD_DATA.
        desiredState = HeapConstants.USE_CASE;
        dataState = HeapConstants.CUMULATIVE_DATA;
    }

    /**
     * getInputName reads uberFilter, so the selection must already be set when this runs. The
     * model must exist before createTable, and the table must exist before the frozen totals row
     * is attached to the same scroll pane and container.
     */
    protected void buildView()
    {
        setLayout(new BorderLayout());
        toolbar = JPToolBar.createToolBar(viewName);

        JPPanel titlePanel = new JPPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        JPLabel label = new JPLabel(JPResourceManager.getInstance().getString("methodLabel"));
        titlePanel.add(label);
        nameLabel = new JPLabel(getInputName());
        // Only the class and method name loses the label's default style; the prefix label keeps
        // it.
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.PLAIN));
        titlePanel.add(nameLabel);

        JPPanel northPanel = new JPPanel();
        northPanel.setLayout(new BorderLayout());
        northPanel.add(toolbar, BorderLayout.WEST);
        northPanel.add(titlePanel, BorderLayout.CENTER);
        add(northPanel, BorderLayout.NORTH);

        model = createTableModel();
        viewTable = createTable();

        TableScrollPane scrollPane = new TableScrollPane();
        scrollPane.setViewportView(viewTable);
        scrollPane.addMouseListener(viewTable.getTablePopupMouseListener());
        ContainerPanel containerPanel = new ContainerPanel();
        containerPanel.add(scrollPane);
        add(containerPanel, BorderLayout.CENTER);

        // The totals row stays frozen above the scrolling rows, so it remains visible while the
        // table scrolls.
        frozenRowModel = createTotalsTableModel();
        viewTable.setFrozenRows(frozenRowModel, true, scrollPane, containerPanel);

        // loadData writes the data-state text into this bar through setText3.
        statusBar = new JPStatusBar();
        add(statusBar, BorderLayout.SOUTH);
    }

    @Override protected InstancesTable createTable()
    {
        // Builds the table over the model from buildView and gives it this view's own table name.
        return new InstancesTable(model, TABLE_NAME);
    }

    /* no filter for this view */
    @Override protected void setDefaultFilter()
    {
        // do nothing
    }

    /**
     * Shows only the first class and method pattern pair. For example, class pattern Foo and
     * method pattern bar give "Foo.bar", and a matcher with no patterns gives an empty title.
     */
    private String getInputName()
    {
        MDSession.TraceMatcher traceMatcher = uberFilter.getTraceMatcher();
        if (traceMatcher.size() > 0)
        {
            String className = traceMatcher.getClassPattern(0);
            String methodName = traceMatcher.getMethodPattern(0);
            StringBuilder builder = new StringBuilder();
            builder.append(className).append('.').append(methodName);
            return builder.toString();
        }
        else
        {
            return "";
        }
    }

    /**
     * Left empty so the desiredState set in the constructor stays USE_CASE, whoever calls this.
     */
    @Override protected void setDesiredState(int state)
    {
        // do nothing
    }

    /**
     * Only stores the value; the status text changes the next time loadData runs.
     */
    protected void setDataState(int state)
    {
        dataState = state;
    }

    @Override protected void loadData() throws MDSnapshotSessionException
    {
        /* save out selection state */
        viewTable.saveSelectionState();

        /* set class data */
        setClassData();

        /* restore sort order and selection */
        viewTable.restoreSortOrder();
        // Sorting after the saved order is restored puts rows back in that order before the saved
        // selection is reapplied.
        viewTable.sort();
        viewTable.restoreSelectionState();

        // METHOD_DATA shows the method data text; any other value shows cumulative data.
        statusBar.setText3(dataState == HeapConstants.METHOD_DATA ? HeapConstants.METHOD_DATA_STRING : HeapConstants.CUMULATIVE_DATA_STRING);
    }

    // this view does not show a visible classes count
    @Override public void updateVisibleClasses()
    {
        // do nothing
    }


    /**
     * Reloads with the new selection, then renames the title and sets the toggle's selected state
     * from the matcher's entire-trace flag, so the toolbar matches the new selection. If the
     * toolbar has no such button, the toggle is left as it is. If loading fails, the exception is
     * thrown before the title or toggle changes.
     */
    protected void setFilter(MDSession.Selection filter) throws MDSnapshotSessionException
    {
        uberFilter = filter;
        loadData();
        nameLabel.setText(getInputName());
        JPToggleButton button = (JPToggleButton) toolbar.getButton(SHOW_METHOD_DATA_TOGGLE);
        if (button != null)
        {
            JPToggleAction.getAction(SHOW_METHOD_DATA_TOGGLE).setSelected(uberFilter.getTraceMatcher().useEntireTrace());
        }
    }

    /**
     * Flips the entire-trace flag on the current matcher object and reapplies the selection
     * through the inherited two-argument setFilter. Matchers that are not HeapTraceMatcher are
     * left unchanged.
     */
    public void changeViewData()
    {
        MDSession.TraceMatcher traceMatcher = uberFilter.getTraceMatcher();
        if (traceMatcher instanceof HeapTraceMatcher)
        {
            HeapTraceMatcher matcher = (HeapTraceMatcher) traceMatcher;
            matcher.setUseEntireTrace(!matcher.useEntireTrace());
            setFilter(uberFilter.getClassMatcher(), traceMatcher);
        }
    }

    @Override public int getTabLocation()
    {
        return TabLocations.LOCATIONS_DRILL_DOWN_VIEW_LOCATION;
    }

    @Override public String getTabTooltip()
    {
        return JPResourceManager.getInstance().getString("LocationsDrillDownViewTooltip");
    }

    @Override public Icon getTabIcon()
    {
        return JPResourceManager.getInstance().getIcon("showLocationsDrillDownView");
    }

    /**
     * this class enables/disables the action depending on what is the
     * currently selected tab (whether or not it's an instance of this
     * view or not)
     *
     */
    static class EnableDisableShowMethodDataAction extends JPToggleAction implements SelectedViewListener
    {
        EnableDisableShowMethodDataAction()
        {
            // The cumulative action is the first state and the method action the second. The
            // toggle starts disabled until a tab change reports this view as selected.
            super(SHOW_METHOD_DATA_TOGGLE, new ShowCumulativeDataAction(), new ShowMethodDataAction(), true);
            setEnabled(false);
            /* add this to the list of action listeners */
            JPConsole.heap.getViewManager().addSelectedListener(this);
        }

        public void selectedTabChanged(JPTabbedView view)
        {
            if (view == null)
            {
                setEnabled(false);
            }
            else
            {
                // Compared by view name, so any view registered under VIEW_NAME enables the
                // toggle.
                setEnabled(view.getViewName().equals(VIEW_NAME));
            }
        }
    }

    /**
     * Action to show method data plus children instance details table.  This
     * is used as a state in the LocationsDrillDownView.SHOW_METHOD_DATA_TOGGLE
     *
     */
    static class ShowMethodDataAction extends JPAction
    {
        private static final String SHOW_METHOD_DATA_ACTION = "showMethodData";

        ShowMethodDataAction()
        {
            super(SHOW_METHOD_DATA_ACTION);
        }

        /**
         * next callback for action
         * @param e ignored
         */
        public void actionPerformed(ActionEvent e)
        {
            // Acts on whichever view is selected; if that is not a drill-down view, only the
            // toggle's selected state changes.
            JPTabbedView view = JPConsole.heap.getViewManager().getSelectedView();
            if (view instanceof LocationsDrillDownView)
            {
                LocationsDrillDownView dv = (LocationsDrillDownView) view;
                // Set before changeViewData, so the reload shows the method-data status text.
                dv.setDataState(HeapConstants.METHOD_DATA);
                dv.changeViewData();
            }
            /* swap the icon of the toggle and next action */
            JPToggleAction.getAction(SHOW_METHOD_DATA_TOGGLE).setSelected(false);
        }
    }

    /**
     * Action to show just cumulative instance data.  This
     * is used as a state in the LocationsDrillDownView.SHOW_METHOD_DATA_TOGGLE
     *
     */
    static class ShowCumulativeDataAction extends JPAction
    {
        private static final String SHOW_CUMULATIVE_DATA_ACTION = "showCumulativeData";

        public ShowCumulativeDataAction()
        {
            super(SHOW_CUMULATIVE_DATA_ACTION);
        }

        /**
         * prev callback for action
         * @param e ignored
         */
        public void actionPerformed(ActionEvent e)
        {
            JPTabbedView view = JPConsole.heap.getViewManager().getSelectedView();
            if (view instanceof LocationsDrillDownView)
            {
                LocationsDrillDownView dv = (LocationsDrillDownView) view;
                // Set before changeViewData, so the reload shows the cumulative-data status text.
                dv.setDataState(HeapConstants.CUMULATIVE_DATA);
                dv.changeViewData();
            }
            /* swap the icon of the toggle and prev action */
            JPToggleAction.getAction(SHOW_METHOD_DATA_TOGGLE).setSelected(true);
        }
    }

    /**
     * this class will create (ask the view manager to create) an LocationsDrillDownView
     *
     */
    public static class ShowLocationsDrillDownViewAction extends ShowInstancesViewAction implements
            ProgramRunSnapshotModelListener, SelectedViewListener
    {
        public static final String ACTION_NAME = "showLocationsDrillDownView";

        public ShowLocationsDrillDownViewAction()
        {
            super(ACTION_NAME);
            /* add this to the list of programRun listeners */
            DrataFen.app.getProgramRunModel().addProgramRunSnapshotModelListener(this);
            /* add this to the list of action listeners */
            JPConsole.heap.getViewManager().addSelectedListener(this);
        }

        /**
         * At most one view is kept under VIEW_NAME: an existing one is refiltered and brought
         * forward, and otherwise a new view is built and registered. Snapshot errors show an error
         * dialog with the deepest known message instead of being thrown on.
         */
        static void show(HeapDataSource data, MDSession.Selection filter)
        {
            if (JPConsole.heap.getViewManager().viewExists(VIEW_NAME))
            {
                LocationsDrillDownView view = (LocationsDrillDownView) JPConsole.heap.getViewManager().getView(VIEW_NAME);
                try
                {
                    // The view is shown only after refiltering succeeds, so a failed load leaves
                    // it hidden.
                    view.setFilter(filter);
                    JPConsole.heap.getViewManager().showView(VIEW_NAME);
                }
                catch (MDSnapshotSessionException mdsse)
                {
                    JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), mdsse.getDeepestKnownMessage(),
                            JPResourceManager.getInstance().getTitle("invalidSnapshot"), JOptionPane.ERROR_MESSAGE);
                }
            }
            else
            {
                LocationsDrillDownView view = new LocationsDrillDownView(data, filter);
                try
                {
                    // setUI runs before addView, so a view whose load fails is never registered.
                    view.setUI();
                    JPConsole.heap.getViewManager().addView(view);
                }
                catch (MDSnapshotSessionException mdsse)
                {
                    JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), mdsse.getDeepestKnownMessage(),
                            JPResourceManager.getInstance().getTitle("invalidSnapshot"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        /**
         * callback for action; valid action is based upon the selection in the instances
         * @param e ignored
         */
        public void actionPerformed(ActionEvent e)
        {
            // Expects a view registered as "LocationsView"; selectedTabChanged enables this action
            // only while such a view is selected.
            LocationsView view = (LocationsView) JPConsole.heap.getViewManager().getView("LocationsView");
            try
            {
                MDSession.Selection derivedFilter = view.getDrillDownFilter();
                if (derivedFilter == null)
                {
                    // A null filter means the locations table gives nothing to drill into, so no
                    // view is opened or changed.
                    return;
                }
                show(view.getData(), derivedFilter);
            }
            catch (MDSnapshotSessionException mdsse)
            {
                JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), mdsse.getDeepestKnownMessage(),
                        JPResourceManager.getInstance().getTitle("invalidSnapshot"), JOptionPane.ERROR_MESSAGE);
            }
        }

        /**
         * called when the currently selected tab or subtab changes
         * @param newView the JPComponent which is now currently selected
         */
        public void selectedTabChanged(JPTabbedView newView)
        {
            if (newView == null)
            {
                setEnabled(false);
            }
            else
            {
                String viewName = newView.getViewName();
                // Enabled only for the locations view, because the drill-down selection comes from
                // its table.
                if (viewName.equals("LocationsView"))
                {
                    // valid criteria must be derived from table selection
                    setEnabled(true);
                }
                else
                {
                    setEnabled(false);
                }
            }
        }
    }
}
