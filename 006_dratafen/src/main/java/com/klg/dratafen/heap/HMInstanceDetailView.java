/*
 * Builds a snapshot tab that lists heap instances, either every instance of one class or a given
 * set of instance IDs, with an optional allocation-stack table and an optional reference tree.
 * layout1 decides which panes exist from what the HeapDataSource holds: the tree only with a heap
 * dump, the allocation table only with stack traces. The rest of the class null-checks those
 * optional parts before using them. The nested ShowInstanceDetailViewAction either creates the
 * view and adds it to the heap view manager, or refills and shows the one already there. initState
 * restores table and splitter settings; storeState saves them and then releases data, tables and
 * models, so it is the last call the view expects.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceView;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPToolBar;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.SelectedViewListener;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPSplitterWindow;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.heap.table.AllocationStackTable;
import com.klg.dratafen.heap.table.AllocationStackTableModel;
import com.klg.dratafen.heap.table.InstanceDetailTable;
import com.klg.dratafen.heap.table.InstanceDetailTableModel;
import com.klg.dratafen.heap.table.InstanceTableModel;
import com.klg.dratafen.layouts.JPAlignerLayout;
import com.klg.dratafen.table.JPDefaultTable;
import com.raldaro.commonui.table.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class HMInstanceDetailView extends JPPanel implements JPTabbedView, JPSourceView.SourceActionListener  {

    /**
     * Serves as the panel name, the resource key for the tab title, and the ini section under
     * which both splitters save and restore their positions.
     */
    public final static String INSTANCE_DETAIL_VIEW_NAME = "instanceDetailView" ;
    private static final String      INSTANCE_LIST_TOOLBAR         = "instanceList";
    /**
     * Resolved once when the class loads, so every instance shares the same title string.
     */
    private static final String      titleName   = JPResourceManager.getInstance().getTitle(INSTANCE_DETAIL_VIEW_NAME) ;

    /**
     * With CLASS_ID only dataIds[0] is read, as a class ID; any other selectedView value treats
     * the whole array as instance IDs.
     */
    public final static int CLASS_ID = 0 ;
    public final static int INSTANCE_ID = 1 ;


    private InstanceDetailTable      instanceList;
    private InstanceTableModel       instanceListModel;
    private JPToolBar                instanceListToolbar;
    private HMInstanceDetailViewTree treePanel;
    private JPSplitterWindow treeSplitter ;
    private JPSplitterWindow listAllocSplitter;
    private AllocationStackTable allocationTable;
    private AllocationStackTableModel allocationTableModel;
    /**
     * Set from the constructor argument and nulled in storeState.
     */
    private HeapDataSource data ;
    /**
     * True until the first setValuesFor call; it decides whether row 0 is selected by code while
     * the list is being filled.
     */
    private boolean firstTimeThrough ;
    private JPStatusBar statusBar ;

    /**
     * Builds the full pane tree and fills the list at once, so the view is populated before the
     * view manager adds it.
     */
    public HMInstanceDetailView(long[] theDataIds, int selectedView, HeapDataSource snapshot, MDSession.Selection filter) {
        super(INSTANCE_DETAIL_VIEW_NAME) ;
        data = snapshot ;
        firstTimeThrough = true ;
        createView(theDataIds, selectedView, filter) ;
    }

    /**
     * layout1 must run first because the setValuesFor methods use instanceListModel, instanceList
     * and statusBar, which only exist after it. Example: selectedView 0 with ids {42, 77} shows
     * all instances of class 42 and ignores 77.
     */
    protected void createView(long [] dataIds, int selectedView, MDSession.Selection filter) {
        layout1() ;
        if (selectedView == CLASS_ID)
            setValuesForClass( dataIds[0], filter );
        else
           setValuesForInstances(  dataIds, filter ) ;
    }

    /**
     * The four possible layouts: with heap dump and traces, tree splitter left holds a
     * list/allocation splitter and right holds the tree; heap dump only, tree splitter left holds
     * the list; traces only, the list/allocation splitter fills the centre; neither, the list
     * panel alone does.
     */
    private void layout1() {
        BorderLayout thisLayout = new BorderLayout() ;

        setLayout(thisLayout) ;

            // Read once so that the tree, the splitter and the action enabling below all agree.
            boolean hasHeap = data.containsHeapDump() ;

            if (hasHeap) {
                // Without a heap dump treeSplitter stays null, which initState and storeState
                // check for.
                treeSplitter = new JPSplitterWindow("treeSplitter", JPSplitterWindow.HORIZONTAL);
            }

                JPPanel listPanel = new JPPanel() ;
                listPanel.setLayout(new BorderLayout()) ;

                instanceListToolbar = JPToolBar.createToolBar(INSTANCE_LIST_TOOLBAR);
                listPanel.add(instanceListToolbar, BorderLayout.NORTH);

                // Turns the global reference-graph and leak actions on or off to match whether
                // this snapshot has a heap dump.
                DrataFen.getActionManager().setEnabled("referenceGraphHome", hasHeap);
                DrataFen.getActionManager().setEnabled("leakDoctorOpen", hasHeap);

                JPPanel tablePanel = new JPPanel() ;
                tablePanel.setLayout(new BorderLayout()) ;

                JPPanel header = new JPPanel() ;
                JPAlignerLayout lay = new JPAlignerLayout( 4, 5, 2) ;
                header.setLayout(lay) ;

                JPLabel label = new JPLabel("instanceList");
                header.add(label);

                if (hasHeap) {
                    // Created before the table because the table is given treePanel; without a
                    // heap dump it receives null.
                    treePanel = new HMInstanceDetailViewTree(this, data) ;
                    treeSplitter.setRightComponent(treePanel) ;
                }

                instanceListModel = new InstanceDetailTableModel(data) ;

                instanceList = new InstanceDetailTable(instanceListModel, treePanel) ;
                TableScrollPane scroll = new TableScrollPane();
                scroll.setViewportView(instanceList);
                // Registering the table's popup listener on the scroll pane lets clicks on the
                // pane around the rows open the same popup.
                scroll.addMouseListener(instanceList.getTablePopupMouseListener());
                // The header and table panels are given the list panel's background so the header
                // strip matches its surroundings.
                Color bg = listPanel.getBackground();

                tablePanel.add(header, BorderLayout.NORTH);
                tablePanel.add(scroll, BorderLayout.CENTER);

                listPanel.add(tablePanel, BorderLayout.CENTER) ;

                header.setBackground(bg);
                tablePanel.setBackground(bg);

                // Only with stack traces is there a vertical splitter, with the instance list on
                // top and the allocation table below.
                if (data.containsStackTraces()) {
                    listAllocSplitter = new JPSplitterWindow("listAllocSplitter",
                                                             JPSplitterWindow.VERTICAL);
                    listAllocSplitter.setInnerSplitPane(true) ;
                    allocationTableModel = new AllocationStackTableModel(data);
                    allocationTable = new AllocationStackTable(allocationTableModel);

                    // Add a header panel to the allocation table panel
                    header = new JPPanel() ;
                    // Reuses the header, layout and label variables from the list header for a
                    // second header above the allocation table.
                    lay = new JPAlignerLayout( 2, 5, 2) ;
                    header.setLayout(lay) ;

                    label = new JPLabel("allocatedAt") ;

                    header.add(label);

                    // A blank label fills the second cell of the two-column header.
                    JPLabel spaceLabel = new JPLabel("         ") ;

                    header.add(spaceLabel) ;

                    scroll = new TableScrollPane();
                    scroll.setViewportView(allocationTable);
                    scroll.addMouseListener(allocationTable.getTablePopupMouseListener());

                    listAllocSplitter.setTopComponent(listPanel);

                    JPPanel allocBottom = new com.klg.dratafen.components.JPPanel() ;
                    BorderLayout borderLayout = new BorderLayout() ;
                    allocBottom.setLayout(borderLayout) ;
                    allocBottom.add(scroll, BorderLayout.CENTER);
                    allocBottom.add(header, BorderLayout.NORTH) ;

                    listAllocSplitter.setBottomComponent(allocBottom);
                    // With a heap dump the whole list/allocation splitter becomes the left side of
                    // the tree splitter.
                    if (hasHeap)
                        treeSplitter.setLeftComponent(listAllocSplitter) ;

                    // Links the instance table to the allocation model created just above; only
                    // done when stack traces exist.
                    instanceList.setAllocationModel(allocationTableModel);
                } else {
                    if (hasHeap)
                        treeSplitter.setLeftComponent(listPanel) ;
                }

                // Exactly one of treeSplitter, listAllocSplitter or listPanel is added to the
                // centre, matching the cases set up above.
                if (hasHeap)
                    add(treeSplitter, BorderLayout.CENTER);
                else
                    if (data.containsStackTraces())
                        add(listAllocSplitter, BorderLayout.CENTER) ;
                    else
                        add(listPanel, BorderLayout.CENTER) ;

                // The status bar's third field is written by both setValuesFor methods.
                statusBar = new com.klg.dratafen.components.JPStatusBar() ;
                add(statusBar, BorderLayout.SOUTH) ;
    }

    /**
     * On the first call row 0 is not selected here; initState selects it later. On later calls
     * selecting row 0 drives the tree to its first node. The status text is USE_CASE_INSTANCES
     * when the filter group is 1, otherwise ALL_INSTANCES.
     */
    protected void setValuesForClass( long classId, MDSession.Selection filter) {
        instanceListModel.setDataForClass( classId, filter) ;
        // Toggle line selection, and this should result in selection of the first tree node
        if (!firstTimeThrough) {
            instanceList.selectRow( 0 );
        }
        firstTimeThrough = false ;
        statusBar.setText3((filter.getGroup() == 1)? HeapConstants.USE_CASE_INSTANCES:
                           HeapConstants.ALL_INSTANCES ) ;
    }

    /**
     * Unlike the class variant, row 0 is also selected on the first call when there is no
     * allocation table. Example: snapshot without stack traces, first call: firstTimeThrough is
     * true but allocationTable is null, so the condition holds and row 0 is selected.
     */
    protected void setValuesForInstances( long[] instanceIds, MDSession.Selection filter ) {
        instanceListModel.setDataForInstances( instanceIds ) ;
        // Toggle line selection, and this should result in selection of the first tree node
        if (!firstTimeThrough || allocationTable == null)
            instanceList.selectRow( 0 );

        firstTimeThrough = false ;
        statusBar.setText3((filter.getGroup() == 1)? HeapConstants.USE_CASE_INSTANCES:
                           HeapConstants.ALL_INSTANCES ) ;
    }

    public long getSelectedInstanceId() {
        return instanceList.getSelectedID() ;
    }

    /*********************************************************************************
     * setAllocationData() - Compute the allocation stack for the given instance.
     *********************************************************************************/
    public void setAllocationData( long instance ) {
        if (allocationTable != null) {
            allocationTableModel.setTraceData( instance ) ;

            long classId = data.getInstanceClassId(instance);
            this.allocationTable.setAbstractClassId( classId ) ;
            this.allocationTable.setAbstractInstanceId( instance ) ;
        }
    }

    /**
     * Null-safe, so callers need not know whether stack traces exist.
     */
    public void selectAllocationPanelRow( int row ) {
        if (allocationTable != null)
            allocationTable.selectRow( row ) ;
    }

    /**
     * Same null guard as the row selection above.
     */
    public void showSourceForAllocationPanelRow( int row ) {
        if (allocationTable != null)
            allocationTable.showSourceForRow( row ) ;
    }

    public void addInstanceToTable( long instance ) {
        instanceList.addInstanceToTable( instance ) ;
    }

    public void showSource() {
        instanceList.showSource() ;
    }

    /**
     * Returns false once storeState has nulled instanceList.
     */
    public boolean enableSource() {
        return (instanceList == null)? false:instanceList.enableSource() ;
    }

    public int getTabLocation() {
        return TabLocations.INSTANCE_DETAIL_VIEW_LOCATION ;
    }

    public String getViewName() {
        return INSTANCE_DETAIL_VIEW_NAME ;
    }

    public String getTabTooltip() {
        return JPResourceManager.getInstance().getString("InstanceDetailViewTooltip") ;
    }

    /**
     * Reads the table settings before selecting row 0, then restores the splitter positions from
     * the section named by INSTANCE_DETAIL_VIEW_NAME, skipping splitters that were never built.
     */
    public void initState() {
        instanceList.readIni();
        instanceList.selectRow(0);
        if (allocationTable != null) {
            allocationTable.readIni(true) ;
            allocationTable.setSelectionBackground(JPDefaultTable.selectionBackColor);
        }
        if (listAllocSplitter != null)
            listAllocSplitter.readIni(INSTANCE_DETAIL_VIEW_NAME) ;
        if (treeSplitter != null)
            treeSplitter.readIni(INSTANCE_DETAIL_VIEW_NAME) ;
    }

    /**
     * Everything is written to ini before any reference is released, because the write calls use
     * the tables and splitters.
     */
    public void storeState() {
        if (listAllocSplitter != null)
            listAllocSplitter.writeIni(INSTANCE_DETAIL_VIEW_NAME) ;

        if (treeSplitter != null)
            treeSplitter.writeIni(INSTANCE_DETAIL_VIEW_NAME) ;

        instanceList.writeIni();
        if (allocationTable != null)
            allocationTable.writeIni();

        // Release references
        data = null ;
        // The popup menu is released before the table reference is dropped; the model keeps its
        // own field and is released afterwards.
        instanceList.releasePopupMenu() ;
        instanceList = null ;
        instanceListModel.releaseReferences() ;

        // The allocation model and table are created together, so a non-null model implies a
        // non-null table.
        if (allocationTableModel != null) {
            allocationTable.releasePopupMenu() ;
            allocationTable = null ;
            allocationTableModel.releaseReferences() ;
        }

        if (treePanel != null)
            treePanel.frameClosed() ;

        // Detaches the toolbar's buttons from their actions.
        instanceListToolbar.removeButtonsFromAction() ;
    }

    public String getTabTitle() {
        return titleName ;
    }

    public Icon getTabIcon() {
        return JPResourceManager.getInstance().getIcon("showInstanceDetailViewAction") ;
    }

    /**
     * The view is offered for snapshots only, never for runtime data.
     */
    public boolean isSnapshotView() {
        return true ;
    }

    public boolean isRuntimeView() {
        return false ;
    }

    /**
     * Starts disabled and registers with the heap view manager, so its enabled state follows the
     * selected tab through selectedTabChanged.
     */
    public static class ShowInstanceDetailViewAction extends JPAction implements SelectedViewListener {

        public final static String SHOW_INSTANCE_DETAIL_VIEW_ACTION = "showInstanceDetailViewAction" ;

        public ShowInstanceDetailViewAction( ) {
            super( SHOW_INSTANCE_DETAIL_VIEW_ACTION) ;
            setEnabled(false) ;
            JPConsole.heap.getViewManager().addSelectedListener(this) ;
        }

        /**
         * Wraps a single ID in a one-element array and delegates.
         */
        public static void show( long dataId, int selectedView, HeapDataSource snapshot, MDSession.Selection filter ) {
            long [] ids = new long[1] ;
            ids[0] = dataId ;
            show( ids, selectedView, snapshot, filter ) ;
        }

        /**
         * Null or empty IDs return without any effect. When the view already exists it is refilled
         * and brought forward; the snapshot argument is not applied there, so the existing view
         * keeps its own data source.
         */
        public static void show( long [] dataIds, int selectedView, HeapDataSource snapshot, MDSession.Selection filter  ) {

            if (dataIds == null || dataIds.length == 0)
                return ;

            // Check to see if the view is already created.
            // If so, just change the id and select it.
            if (JPConsole.heap.getViewManager().viewExists(INSTANCE_DETAIL_VIEW_NAME)) {
                HMInstanceDetailView mtp = (HMInstanceDetailView) JPConsole.heap.getViewManager().getView(INSTANCE_DETAIL_VIEW_NAME);
                if (selectedView == CLASS_ID)
                    mtp.setValuesForClass( dataIds[0], filter );
                else
                    mtp.setValuesForInstances(  dataIds, filter ) ;
                JPConsole.heap.getViewManager().showView(INSTANCE_DETAIL_VIEW_NAME);
                return ;
            }
            HMInstanceDetailView instanceDetailView = new HMInstanceDetailView(dataIds, selectedView, snapshot, filter);
            JPConsole.heap.getViewManager().addView(instanceDetailView);
        }

        /**
         * Acts only when the selected tab implements InstanceActionIF, taking the IDs, ID type,
         * data source and filter from that tab.
         */
        public void actionPerformed(ActionEvent e) {

            JPTabbedView selectedView = JPConsole.heap.getViewManager().getSelectedView();

            if (selectedView instanceof InstanceActionIF) {
                int idType = ((InstanceActionIF)selectedView).getIdType() ;
                show( ((InstanceActionIF) selectedView).getIds(), idType, ((InstanceActionIF) selectedView).getData(), ((InstanceActionIF) selectedView).getFilter() );
            }
        }

        /**
         * Enabled only while the selected tab implements InstanceActionIF and reports that
         * instance actions are enabled.
         */
        public void selectedTabChanged(JPTabbedView view) {
            if (view != null && view instanceof InstanceActionIF)
                setEnabled(((InstanceActionIF)view).enableInstanceActions()) ;
            else
                setEnabled(false) ;
        }

    }

    /**
     * Finds HMInstanceDetailView components under the main frame and, if there is one, calls
     * showInstanceSource on the first one's allocation table.
     */
    public static class InstanceDetailAllocSourceAction extends JPAction  {
        public static final String ACTION_NAME = "hmInstanceDetailAllocSource" ;

        public InstanceDetailAllocSourceAction() {
            super(ACTION_NAME);
        }

        public void actionPerformed(ActionEvent e) {
            Component [] children = JPUtil.getChildren((Container) JPApplication.appl.getFrame(), HMInstanceDetailView.class) ;

            if (children.length > 0)
                ((HMInstanceDetailView) children[0]).allocationTable.showInstanceSource();
        }

    }

    /**
     * Same lookup as InstanceDetailAllocSourceAction, but calls showSource on the allocation
     * table; the constructor is package-private.
     */
    public static class InstanceDetailAllocAtSourceAction extends JPAction  {
        public static final String ACTION_NAME = "hmInstanceDetailAllocAtSource" ;

        InstanceDetailAllocAtSourceAction() {
            super(ACTION_NAME);
        }

        public void actionPerformed(ActionEvent e) {
            Component [] children = JPUtil.getChildren((Container) JPApplication.appl.getFrame(), HMInstanceDetailView.class) ;

            if (children.length > 0)
                ((HMInstanceDetailView) children[0]).allocationTable.showSource();
        }

    }
}
