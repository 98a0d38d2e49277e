/*
 * Shows allocation traces for heap data as a tree table whose rows are frame nodes of a
 * TraceListModel, and exports the same tree as text, HTML or PDF reports. The table registers
 * itself on its model, both in the constructor and whenever setTreeTableModel swaps in a new
 * TraceListModel. Display options are read at construction and re-read in settingsChanged. The
 * popup menu and clickRow enable or disable actions from the selected node's frame, the model's
 * loading state and whether the class has source; the actions then resolve frames through the
 * HeapDataSource. The report writers walk the enumeration from getExpandedDescendants of the root
 * and indent each node by its depth, with the HTML writer keeping its list nesting in two fields
 * across calls.
 */
package com.klg.dratafen.heap.table;

import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.util.treetable.JCTreeIconRenderer;
import com.klg.jclass.util.treetable.JCTreeTableModel;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceView;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.heap.HMInstanceDetailView;
import com.klg.dratafen.heap.InstanceActionIF;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.options.DisplayDataOptions;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.profheap.ProfHeapCommonSourceView;
import com.klg.dratafen.report.HTMLReportWriter;
import com.klg.dratafen.report.PDFReportWriter;
import com.klg.dratafen.report.PrintReportGenerator;
import com.klg.dratafen.report.TableExportReportGenerator;
import com.klg.dratafen.report.TextReportWriter;
import com.klg.dratafen.table.JPDefaultTreeTablePopupMenu;
import com.klg.dratafen.table.JPNoStripingDefaultCellRenderer;
import com.klg.dratafen.table.JPTreeTable;
import com.klg.dratafen.table.PlainMultiLineHeaderRenderer;
import com.raldaro.commonui.settings.SettingsEvent;
import com.raldaro.commonui.settings.SettingsListener;
import com.raldaro.commonui.table.CommonTableColumn;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TraceTreeTable extends JPTreeTable implements
        JPSourceView.SourceActionListener,
        PDFReportWriter,
        TextReportWriter,
        HTMLReportWriter,
        SettingsListener
{
    
    /**
     * Class whose source the "source" actions open; 0 means no class, and then enableSource and
     * the popup never query the data source.
     */
    private long                classId;
    /**
     * Resolves frame ids to methods, lines and classes; after releaseReferences sets it to null,
     * any call that reaches it throws NullPointerException.
     */
    private HeapDataSource      data;
    private TraceListModel      model;
    /**
     * Cached option value, compared in settingsChanged so the model is only updated and the table
     * only repainted when the option actually changes.
     */
    private boolean             showPercentages;
    /**
     * Cached only for change detection; a change here triggers a repaint but is not passed to the
     * model.
     */
    private boolean             showPackageNames;
    
    public TraceTreeTable(TraceListModel model,
            long classId,
            HeapDataSource data)
    {
        super(model);
        this.model = model;
        // Gives the model a back reference to this table; setTreeTableModel repeats this for any
        // replacement model.
        model.setTraceTreeTable(this);
        this.data = data;
        this.classId = classId;

        DisplayDataOptions ddOptions = DrataFen.app.getOptions().getDisplayDataOptions();
        showPercentages = ddOptions.getShowPercentages();
        model.setShowPercentages(showPercentages);
        showPackageNames = ddOptions.getShowPackageNames();

        // With the root hidden its children become the top rows, which only appear once expandRoot
        // has expanded the root.
        setRootVisible(false);
        setTreeIconRenderer(new TraceIconRenderer());
    }
    
    public TableColumn createSortableTableColumn(int modelIndex)
    {
        // The cast to CommonTableColumn below relies on the superclass returning that type; any
        // other column type would throw ClassCastException.
        TableColumn tc = super.createSortableTableColumn(modelIndex);
        tc.setHeaderRenderer(new PlainMultiLineHeaderRenderer(false));
        tc.setCellRenderer(new JPNoStripingDefaultCellRenderer());
        Class c = getTreeTableModel().getColumnClass(modelIndex);
        // String columns get left-aligned headers, all others right-aligned.
        ((CommonTableColumn)tc).setHeaderLabelHorizontalAlignment(c == String.class ? SwingConstants.LEFT : SwingConstants.RIGHT);
        ((CommonTableColumn)tc).setSupportAutoFit(true);
        return tc;
    }
    
    public void releaseReferences()
    {
        data = null;
    }
    
    public void createPopupMenu()
    {
        // Fills the inherited popupMenu field, which show() reads back through popupMenu.getItem.
        popupMenu = new TraceTreePopupMenu();
    }

    protected class TraceTreePopupMenu extends JPDefaultTreeTablePopupMenu {

        public TraceTreePopupMenu()
        {
            super(TraceTreeTable.this);
        }

        public void addTableSpecificPopupItems()
        {
            // The separator is only added after existing items, so a menu without default items
            // does not start with one.
            if(getComponentCount() > 0) {
                addSeparator();
            }

            String resource =
                JPResourceManager.getInstance().getPopup("TraceTreeSwitchTo");
            // The resource holds a comma-separated list of item keys, each added as its own item.
            addItems(resource.split(","));
            addMenu("NoCSVSaveTable");
        }

        public void show(Component invoker, int x, int y)
        {
            boolean loadingModel = model.isLoadingModel();
            // Returns without showing the menu when the pointer is not over a cell.
            if (row == -1 || column == -1) {
                return;
            }

            Object pathNode = getPathForRow(row).getLastPathComponent();
            boolean enableMap = false;

            if (pathNode instanceof TraceListModel.FrameNode) {
                long frameId = ((TraceListModel.FrameNode)pathNode).getFrame();
                JPMethod method = data.getFrameJPMethod(frameId);
                // Mapping to source needs all of these: a model that is not loading, a real frame
                // (-1 means none), a known method, and a class with source; for example, a
                // FrameNode with frame -1 leaves the item disabled.
                enableMap = !loadingModel
                    && frameId != -1
                    && method != null
                    && method.getClazz() != null
                    && method.getClazz().hasSource();
            }

            JMenuItem menuItem = popupMenu.getItem("allocatedAtSource");
            if(menuItem != null) {
                menuItem.setEnabled(enableMap);
            }

            menuItem = popupMenu.getItem("showInstanceDetailViewAction");
            menuItem.setEnabled(!loadingModel && !model.displayingGMInfo());

            boolean enableSource = false;
            // A classId of 0 skips the data lookup and leaves source disabled.
            if (classId != 0)
                enableSource = data.classHasSource(classId);

            menuItem = popupMenu.getItem("source");
            if(menuItem != null)
                menuItem.setEnabled(enableSource && !loadingModel);

            menuItem = popupMenu.getItem("flipTraceDirection");
            if(menuItem != null) {
                menuItem.setEnabled(!loadingModel);
            }

            super.show(invoker, x, y);
        }

        public void actionPerformed(ActionEvent evt)
        {
            String cmd = evt.getActionCommand();
            // mTreeTable is the table passed to the superclass constructor, cast back here to
            // reach the two handlers; any other command goes to the default menu handling.
            if (cmd.equals("allocatedAtSource")) {
                ((TraceTreeTable)mTreeTable).showAllocatedAtSource();
            } else if (cmd.equals("showInstanceDetailViewAction")) {
                ((TraceTreeTable)mTreeTable).showInstanceDetailView();
            } else {
                super.actionPerformed(evt);
            }
        }

    }
    
    public void setTreeTableModel(JCTreeTableModel newModel) {
    	// Selection is cleared and the current model is detached before the new one is attached.
    	clearSelection();
    	super.setTreeTableModel(null);
    	super.setTreeTableModel(newModel);
        // Only a TraceListModel replaces the model field and gets the back reference; for any
        // other model the field keeps the previous TraceListModel.
        if (newModel instanceof TraceListModel) {
        	model = (TraceListModel)newModel;
        	model.setTraceTreeTable(this);
        }
        // The selection listener is installed again and the root is expanded, because the root is
        // hidden and its children would otherwise not show.
        setSelectionListener();
        expandRoot();
    }
    

    //  SettingsListener
    
    public void settingsChanged(SettingsEvent e)
    {
        DisplayDataOptions ddOptions = DrataFen.app.getOptions().getDisplayDataOptions();
        boolean somethingChanged = false;

        if(ddOptions.getShowPercentages() != showPercentages) {
            showPercentages = ddOptions.getShowPercentages();
            model.setShowPercentages(showPercentages);
            somethingChanged = true;
        }
        
        if(ddOptions.getShowPackageNames() != showPackageNames) {
            showPackageNames = ddOptions.getShowPackageNames();
            somethingChanged = true;
        }
        
        if(somethingChanged) {
            // One repaint covers both options; if neither changed, nothing is redrawn.
            repaint();
        }
    }
    
    public void setClassId(long classId) {
        this.classId = classId;
    }
    
    public void showAllocatedAtSource() {
        // Does nothing unless the selection ends on a FrameNode with a real frame id.
        TreePath tp = getSelectionPath();
        if (tp != null) {
            Object pathNode = tp.getLastPathComponent();
            if (pathNode instanceof TraceListModel.FrameNode) {
                long frameId = ((TraceListModel.FrameNode)pathNode).getFrame();
                if (frameId != -1) {
                    JPMethod method = data.getFrameJPMethod(frameId);
                    ProfHeapCommonSourceView.Action.show(
                            method.getClazz(),
                            method,
                            data.getFrameLine(frameId),
                            true);
                }
            }
        }
    }
    
    /**
     * Refreshes action states for the clicked row; the row must exist, because getPathForRow is
     * dereferenced at once.
     */
    public void clickRow(int row) {
        Object clickedNode = getPathForRow(row).getLastPathComponent();
        JPActionManager manager = JPApplication.getActionManager();
        if (clickedNode instanceof TraceListModel.FrameNode) {
            long frameId = ((TraceListModel.FrameNode)clickedNode).getFrame();

            // Update state of the "mapAllocatedAtSourceAction"
            // based on selected row
            if (frameId != -1) {
                JPMethod method = data.getFrameJPMethod(frameId);
                
                manager.getAction("mapAllocatedAtSourceAction")
                    .setEnabled(frameId != -1 && method != null && method.getClazz() != null
                            && method.getClazz().hasSource());
            }
        }
        
        // Both source actions share the same rule, enableSource.
        manager.setEnabled(manager.getAction("source"),
            enableSource());
        manager.setEnabled(manager.getAction("profHeapSource"),
            enableSource());
        manager.setEnabled(manager.getAction("showInstanceDetailViewAction"),
            enableIDV());
    }
    
    public boolean enableIDV()
    {
        // The instance view is off while the model shows GM info, and also when no row is
        // selected.
        return !model.displayingGMInfo() && getSelectedRow() != -1;
    }
    
    public void showSource()
    {
        ProfHeapCommonSourceView.Action.show(data.getJPClass(classId));
    }
    
    public boolean enableSource()
    {
        // Short-circuits on classId 0 so the data source is not asked about a missing class.
        return classId != 0 && data.classHasSource(classId);
    }
    
    public void showInstanceDetailView()
    {
        HMInstanceDetailView.ShowInstanceDetailViewAction.show(getSelectedInstances(),
            InstanceActionIF.INSTANCE_ID, data, model.getFilter());
    }
    
    /**
     * Returns the instance ids stored as Long values on the selected FrameNode; with no selection
     * or a non-frame node it returns a zero-length array, not null.
     */
    public long [] getSelectedInstances() {
        TreePath tp = getSelectionPath();
        if (tp != null) {
            Object pathNode = tp.getLastPathComponent();
            if (pathNode instanceof TraceListModel.FrameNode) {
                Vector v = ((TraceListModel.FrameNode)pathNode).getInstances();
                long [] array = new long[v.size()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = ((Long)v.elementAt(i)).longValue();
                }
                return array;
            }
        }
        return new long[0];
    }
    
    public void expandRoot() {
        expandPath(new TreePath(getTreeTableModel().getRoot()));
    }
 
    public void writeTextReport(BufferedWriter out) throws IOException
    {
        String displayName = getDisplayName();
        out.write(displayName);
        out.newLine();
        // Underlines the title with one dash per character, e.g. a 5-character name gets "-----".
        for (int i = 0; i < displayName.length(); i++) {
            out.write("-");
        }
        out.newLine();
        out.newLine();
        
        String preamble = getTextExportPreamble();
        if (preamble != null) {
            out.write(preamble);
            out.newLine();
        }
        
        // The root is cast to FrameNode; a model whose root is another type would throw
        // ClassCastException here.
        TraceListModel.FrameNode root =
            (TraceListModel.FrameNode)model.getRoot();
        for (Enumeration e = getExpandedDescendants(new TreePath(root));
            e.hasMoreElements();) {
            exportPath(out, (TreePath)e.nextElement());
        }
    }
    
    public String getTextExportPreamble()
    {
        StringBuffer buf = new StringBuffer(200);
        buf.append(JPResourceManager.getInstance()
            .getString("mergedAllocationPointsViewNodeInfo"));
        buf.append(TableExportReportGenerator.LINE_SEPARATOR);
        return buf.toString();
    }
    
    private void exportPath(BufferedWriter out, TreePath tp) throws IOException
    {
        // Depth counts from the root's children: a path whose parent is the root has a two-element
        // path, so its parent path has 1 component and indent is 0.
        int indent = tp.getParentPath().getPathCount() - 1;
        // Top-level nodes get a blank line before them and no bar; deeper nodes start with "|" and
        // two dashes per level, e.g. indent 2 prints "|----".
        if (indent == 0) {
            out.newLine();
        }
        if (indent != 0) {
            out.write("|");
        }
        for (int i = 0; i < indent; i++) {
            out.write("--");
        }
        out.write(((TraceListModel.FrameNode)
            tp.getLastPathComponent()).toPrintString());
        out.write(TableExportReportGenerator.LINE_SEPARATOR);
    }
    
    public boolean isExportableToText()
    {
        return true;
    }
    
    public boolean isExportableToHTML()
    {
        return true;
    }
    
    public void writeHTMLReport(BufferedWriter out)
    {
        StringBuffer buf = new StringBuffer();
        buf.append("<h4>");
        buf.append(getDisplayName());
        buf.append("</h4>");
        JPUtil.writeLine(out, buf.toString());
        
        String preamble = getHTMLExportPreamble();
        if (preamble != null) {
            JPUtil.writeLine(out, preamble);
        }
        
        TraceListModel.FrameNode root =
            (TraceListModel.FrameNode)model.getRoot();
        
        Enumeration e = getExpandedDescendants(new TreePath(root));
        // Resets the nesting state shared with exportPathToHTML, so each report starts with no
        // open lists.
        numLists = 0;
        lastIndentLevel = -1;
        JPUtil.writeLine(out, "<p>");
        while (e.hasMoreElements()) {
            exportPathToHTML(out, (TreePath)e.nextElement());
        }
        // Closes the lists still open after the last node so the output stays balanced.
        if (numLists > 0) {
            for (int i = 0; i < numLists; i++) {
                JPUtil.writeLine(out, "</ul>");
            }
        }
    }
    
    /**
     * Number of <ul> elements currently open; only meaningful during one writeHTMLReport call.
     */
    private int numLists;
    /**
     * Depth of the previously written node; -1 before the first node, so the first node never
     * closes a list.
     */
    private int lastIndentLevel;
    
    protected void exportPathToHTML(BufferedWriter out, TreePath tp)
    {
        // Every node opens its own <ul>, so open lists track depth. Returning to depth 0 closes
        // all of them; otherwise, going to the same or a shallower depth closes lastIndentLevel -
        // indent + 1 lists. Example depths 0,1,2,1: the counts go 1, 2, 3, then 2 are closed
        // leaving 1, and the new <ul> makes 2.
        int indent = tp.getParentPath().getPathCount() - 1;
        if (indent == 0 && numLists > 0) {
            for (int i = 0; i < numLists; i++) {
                JPUtil.writeLine(out, "</ul>");
            }
            numLists = 0;
        } else if (indent <= lastIndentLevel) {
            int i = lastIndentLevel - indent + 1;
            for (int k = 0; k < i; k++) {
                JPUtil.writeLine(out, "</ul>");
            }
            numLists -= i;
        }
        
        JPUtil.writeLine(out, "<ul>");
        numLists++;
        lastIndentLevel = indent;
        
        TraceListModel.FrameNode node = (TraceListModel.FrameNode)
            tp.getLastPathComponent();
        // Each item opens with <li> and carries the node's print text; no closing tag is written.
        StringBuffer buf = new StringBuffer("<li>");
        buf.append(node.toPrintString());
        JPUtil.writeLine(out, buf.toString());
    }
    
    public String getHTMLExportPreamble()
    {
        StringBuffer buf = new StringBuffer(200);
        buf.append("<p>");
        buf.append(JPResourceManager.getInstance()
                .getString("mergedAllocationPointsViewNodeInfo"));
        buf.append("</p>");
        return buf.toString();
    }
    
    
    
    public void writePDFReport(JCDocument doc, JCFlow flow, Options options)
    {
        // Underlined style is set for the title only and reset to the default before the preamble.
        flow.setCurrentTextStyle(PrintReportGenerator.UNDERLINED_STYLE);
        flow.newLine();
        flow.print(getDisplayName());
        flow.setCurrentTextStyle(PrintReportGenerator.DEFAULT_STYLE);
        flow.newLine();
        flow.newLine();
        
        writePDFPreamble(doc, flow, options);
        
        flow.newLine();
        TraceListModel.FrameNode root =
            (TraceListModel.FrameNode)model.getRoot();
        
        for (Enumeration e = getExpandedDescendants(new TreePath(root));
            e.hasMoreElements();) {
            // Uses the same enumeration as the text report, so the PDF lists the same nodes in the
            // same order.
            printPath(flow, (TreePath)e.nextElement());
        }
    }
    
    private void printPath(JCFlow flow, TreePath tp)
    {
        // Same indentation scheme as exportPath: a blank line before top-level nodes, then "|"
        // plus two dashes per level for deeper ones.
        int indent = tp.getParentPath().getPathCount() - 1;
        if (indent == 0) {
            flow.newLine();
        }
        if (indent != 0) {
            flow.print("|");
        }
        for (int i = 0; i < indent; i++) {
            flow.print("--");
        }
        flow.print(((TraceListModel.FrameNode)
            tp.getLastPathComponent()).toPrintString());
        flow.newLine();
    }
    
    /**
     * Title shared by the text, HTML and PDF reports.
     */
    public String getDisplayName()
    {
        return JPResourceManager.getInstance()
            .getString("mergedAllocationPointsViewExport");
    }
    
    public void writePDFPreamble(JCDocument doc, JCFlow flow, Options options)
    {
        flow.print(JPResourceManager.getInstance()
            .getString("mergedAllocationPointsViewNodeInfo"));
    }
    
    public boolean isPDFable()
    {
        return true;
    }
    
    
    /**
     * Uses a FrameNode's own icon when it has one; for other nodes, or a null icon, the table's
     * default icon is kept.
     */
    static class TraceIconRenderer implements JCTreeIconRenderer {
        public Icon getNodeIcon(
                TreeModel model,
                Object node,
                Object value,
                Class columnClass,
                boolean isSelected,
                boolean isOpen,
                Icon defaultIcon)
        {
            if (node instanceof TraceListModel.FrameNode) {
                Icon icon = ((TraceListModel.FrameNode)node).getIcon();
                if (icon != null) {
                    return icon;
                }
            }
            return defaultIcon;
        }
    }
}
