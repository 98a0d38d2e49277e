/*
 * Shows the call graph's method nodes in a table with two tabs, all nodes and visible nodes, and a
 * filter combo box that keeps a history of patterns. Changing the tab runs stateChanged, which
 * sets the table model's node-type filter and text filter and refreshes the rows. Pressing Enter
 * in the field or picking an entry compiles a Regexp that queryMethods applies. In the visible
 * tab, any visibility change in the graph rebuilds the filtered rows. The popup menu can fill the
 * field with a pattern built from the package or class of the clicked node.
 */
package com.klg.dratafen.profiler;

import com.klg.jclass.util.swing.JCGridLayout;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.Regexp;
import com.klg.dratafen.SystemInterface;
import com.klg.dratafen.components.JPFlexIniComboBox;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPToolBarButton;
import com.klg.dratafen.profheap.BaseModel;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;
import com.klg.dratafen.profiler.table.MethodTable;
import com.klg.dratafen.profiler.table.MethodTableModel;
import com.klg.dratafen.table.JPDefaultTablePopupMenu;
import com.raldaro.commonui.table.TableSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JPMultiMethodList
    extends JPMethodList
    implements ItemListener, ActionListener, ChangeListener
{

    /**
     * Mode values are compared with the selected tab index, so DISPLAY_ALL and DISPLAY_VISIBLE
     * must stay equal to the positions of their tabs.
     */
    private static final int DISPLAY_ALL= 0;
    private static final int DISPLAY_VISIBLE= 1;
    private static final int DISPLAY_LIMIT= 2;
    private static final int DISPLAY_MIDHIGH_DETAIL= 10;
    private static final int DISPLAY_QUERY= 11;
    private static final int DISPLAY_THREAD= 12;

    /**
     * Resource keys for the tab labels, indexed by tab position; only the first two entries are
     * read by the constructor.
     */
    private static final String[] displayOptions=
        {
        "MLDisplayAll", "MLDisplayVisible", null, "MLDisplayDetail",
        "MLDisplayQuery", "MLDisplayThread"};

    protected JPFlexIniComboBox queryField;
    /**
     * The pattern currently in force for the all tab, or null when no text filter applies; the
     * visible tab keeps it so that returning to the all tab applies it again.
     */
    protected Regexp queryPattern= null;

    protected MiniTabbedPane tabPane;
    protected JLabel queryLabel;

    public JPMultiMethodList(JPCallGraphModel graph_model,String name, MethodTableModel model)
    {
        super(graph_model,null,model,name);


        JPanel top_comps= new JPanel();
        top_comps.setLayout(new BorderLayout());

        JPanel right_comps= new JPanel();
        right_comps.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        this.queryLabel=new JPLabel("filterMethods");
        right_comps.add(this.queryLabel);

        Rectangle rect = SystemInterface.getDesktopBounds();
        this.queryField= new JPFlexIniComboBox(getName(), "queryPattern", "*");
        // Worked example: on a desktop 1920 pixels wide the popup may grow to 640 pixels, and the
        // field prefers 320.
        this.queryField.setMaxPopupWidth( rect.width / 3);
        this.queryField.setMaximumRowCount(11);
        this.queryField.setPopupEnabled( true);
        this.queryField.insert("*");
        this.queryField.setEditable(true);
        // Only the editor's text field reports Enter, and actionPerformed checks for that source.
        this.queryField.getTextField().addActionListener(this);
        this.queryField.setPreferredSize( new Dimension(rect.width / 6, this.queryField.getPreferredSize().height ));
        right_comps.add(this.queryField);

        JPPanel callGraphPanel = new JPPanel();
        callGraphPanel.setLayout(new JCGridLayout(1, 0, 1, 1));
        callGraphPanel.add(JPToolBarButton.create("cgEditShowCallerCallee"));
        callGraphPanel.add(JPToolBarButton.create("cgEditFitIntoGraph"));
        right_comps.add(callGraphPanel);


        this.tabPane= new MiniTabbedPane();
        this.tabPane.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        // only the "all" and "visible" tabs are shown
        for (int i= 0; i < 2; i++)
        {
            this.tabPane.add(JPResourceManager.getInstance().getLabel(displayOptions[i]), new JPLabel(displayOptions[i]));
        }
        // Registered before the selection calls below, so those calls reach stateChanged.
        this.tabPane.addChangeListener(this);

        top_comps.add(BorderLayout.EAST, right_comps);
        top_comps.add(BorderLayout.CENTER, new JLabel());
        top_comps.add(BorderLayout.WEST, this.tabPane);
        add(BorderLayout.NORTH, top_comps);
        // Adding the first tab already selects index 0, so selecting 0 alone would fire no change;
        // moving to 1 and back makes the last stateChanged apply the all-tab filters.
        this.tabPane.setSelectedIndex(1);
        this.tabPane.setSelectedIndex(0);
    }

    protected com.klg.dratafen.table.JPDefaultTablePopupMenu createPopupMenu()
    {
        return new MultiMethodTablePopupMenu(list);
    }




    public JPFlexIniComboBox getFilterFld()
    {
        return queryField;
    }

    public void writeIni(String key)
    {
        // The pattern history is saved under the same key as the base list settings.
        super.writeIni(key);
        this.queryField.writeIniValues(key);
    }

    /**
     * Read in values from the ini file and initialize the fields.
     */
    public void readIni(String key)
    {
        this.queryField.readIniValues(key);
        // The restored history is kept, but the field starts at "*" with empty text.
        this.queryField.setSelectedItem("*");
        this.queryField.setText("");

        // Added only after the selection and text are reset, so restoring the field does not run a
        // query.
        this.queryField.addItemListener(this);

        this.queryPattern= null;
        // Clears any text filter left from earlier use, so the table matches the empty field.
        this.tableModel.setFilter(this.queryPattern);
    }

    protected void queryMethods()
    {
        // Applies the current pattern, where null means no text filter, then updates the browser's
        // node-count status when a browser exists.
        filterMethods(this.queryPattern);
        if (JPCallGraphBrowser.getBrowser() != null)
        {
            JPCallGraphBrowser.getBrowser().setNodeCountStatus();
        }
    }


    protected int getDisplayMode()
    {
        // The tab index stands in directly for the display mode.
        return this.tabPane.getSelectedIndex();
    }

    protected void modelChanged(BaseModel model, boolean is_interesting)
    {
        super.modelChanged(model, is_interesting);
        // After the base class handles the model change, the filtered rows are rebuilt so the
        // filter covers the new nodes.
        dataFilterChanged();
        if (JPCallGraphBrowser.getBrowser() != null)
        {
            JPCallGraphBrowser.getBrowser().setNodeCountStatus();
        }
    }

    public void visibilityChanged(BaseModel model, Vector nodes)
    {
        // In the visible tab, the whole filter is applied again instead of the base class's
        // per-node update, because it depends on each node's visibility.
        if (getDisplayMode() == DISPLAY_VISIBLE)
        {
            dataFilterChanged();
            JPCallGraphBrowser.getBrowser().setNodeCountStatus();
        }
        else
        {
            super.visibilityChanged(model, nodes);
        }
    }

    public void visibilityChanged(BaseModel model, Vector nodes, boolean is_visible)
    {
        if (getDisplayMode() == DISPLAY_VISIBLE)
        {
            dataFilterChanged();
            JPCallGraphBrowser.getBrowser().setNodeCountStatus();
        }
        else
        {
            super.visibilityChanged(model, nodes, is_visible);
        }
    }

    public void visibilityChanged(BaseModel model, Vector added, Vector removed)
    {
        if (getDisplayMode() == DISPLAY_VISIBLE)
        {
            dataFilterChanged();
            JPCallGraphBrowser.getBrowser().setNodeCountStatus();
        }
        else
        {
            super.visibilityChanged(model, added, removed);
        }
    }

    public void stateChanged(ChangeEvent event)
    {
        if (event.getSource() == this.tabPane)
        {
            switch (getDisplayMode())
            {
                case DISPLAY_ALL:
                    // All tab: the first flag set is excluded and root nodes, and the second is
                    // FILTER_NONE; the query controls are shown and the stored pattern is applied
                    // again.
                    this.tableModel.setNodeTypeFilter(new JPCallNodeTypeFilter(JPCallNodeTypeFilter.FILTER_EXCLUDED_NODE | JPCallNodeTypeFilter.FILTER_ROOT_NODE, JPCallNodeTypeFilter.FILTER_NONE));
                    this.queryLabel.setVisible(true);
                    this.queryField.setVisible(true);
                    this.tableModel.setFilter(this.queryPattern);

                    dataFilterChanged();
                    if (JPCallGraphBrowser.getBrowser() != null)
                    {
                        JPCallGraphBrowser.getBrowser().setNodeCountStatus();
                    }
                    break;

                case DISPLAY_VISIBLE:
                    // Visible tab: adds FILTER_INVISIBLE_NODE as the second flag set, hides the
                    // query controls and clears the table's text filter while queryPattern keeps
                    // its value.
                    this.tableModel.setNodeTypeFilter(new JPCallNodeTypeFilter(JPCallNodeTypeFilter.FILTER_EXCLUDED_NODE | JPCallNodeTypeFilter.FILTER_ROOT_NODE, JPCallNodeTypeFilter.FILTER_INVISIBLE_NODE));
                    this.queryField.setVisible(false);
                    this.queryLabel.setVisible(false);
                    this.tableModel.setFilter(null);

                    dataFilterChanged();
                    if (JPCallGraphBrowser.getBrowser() != null)
                    {
                        JPCallGraphBrowser.getBrowser().setNodeCountStatus();
                    }
                    break;

                case DISPLAY_QUERY:
                    // Query mode: the same filter as the all tab, plus thread nodes in the first
                    // flag set.
                    this.tableModel.setNodeTypeFilter(new JPCallNodeTypeFilter(JPCallNodeTypeFilter.FILTER_EXCLUDED_NODE | JPCallNodeTypeFilter.FILTER_ROOT_NODE | JPCallNodeTypeFilter.FILTER_THREAD_NODE, JPCallNodeTypeFilter.FILTER_NONE));
                    this.tableModel.setFilter(this.queryPattern);

                    dataFilterChanged();

                    JPCallGraphBrowser.getBrowser().setNodeCountStatus();
                    break;

                case DISPLAY_THREAD:
                    // Thread mode: the first flag set is root and method nodes, and no text filter
                    // is applied.
                    this.tableModel.setNodeTypeFilter(new JPCallNodeTypeFilter(JPCallNodeTypeFilter.FILTER_ROOT_NODE | JPCallNodeTypeFilter.FILTER_METHOD_NODE, JPCallNodeTypeFilter.FILTER_NONE));

                    this.tableModel.setFilter(null);

                    this.dataFilterChanged();
                    JPCallGraphBrowser.getBrowser().setNodeCountStatus();
                    break;

                case DISPLAY_MIDHIGH_DETAIL:
                    // Detail mode: FILTER_LOWDETAIL_NODE as the second flag set and no text
                    // filter; unlike the other modes, it leaves the node-count status alone.
                    this.tableModel.setNodeTypeFilter(new JPCallNodeTypeFilter(JPCallNodeTypeFilter.FILTER_EXCLUDED_NODE | JPCallNodeTypeFilter.FILTER_ROOT_NODE | JPCallNodeTypeFilter.FILTER_THREAD_NODE, JPCallNodeTypeFilter.FILTER_LOWDETAIL_NODE));

                    this.tableModel.setFilter(null);

                    this.dataFilterChanged();
                    break;
            } //end switch
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == this.queryField.getEditor().getEditorComponent())
        {
            String text= this.queryField.getText();
            // Non-empty text is added to the history unless JPUtil.checkClearAllFilters reports
            // true for it, and the history is then saved.
            if (text.length() > 0)
            {
                if (!JPUtil.checkClearAllFilters(this.queryField, text))
                {
                    this.queryField.insert(text);
                }
                this.writeIni();
            }
            else
            {
                // Empty text is passed on as a synthetic SELECTED event, so itemStateChanged sets
                // the pattern to null and the table shows every row again.
                this.itemStateChanged(new ItemEvent(this.queryField, 0, text, ItemEvent.SELECTED));
            }
        }
    }

    public void itemStateChanged(ItemEvent event)
    {
        // Deselection events are ignored, so each change of selection runs a single query.
        if (event.getStateChange() == ItemEvent.SELECTED)
        {
            String text= (String)event.getItem();
            // Expects a String item; an empty string turns text filtering off instead of compiling
            // an empty pattern.
            this.queryPattern= (text.length() > 0) ? new Regexp(text, false) : (Regexp)null;
            queryMethods();
        }
    }

    public void showMethodNode(JPCallNode node)
    {
        // Selects the given node's row in the method table.
        this.list.selectItem(node, true);
    }

    private static class MiniTabbedPane
        extends JTabbedPane
    {


        MiniTabbedPane()
        {
            super(JTabbedPane.TOP);
        }

        public Dimension getPreferredSize()
        {
            // Sizes the pane from the first tab's content, so at least one tab must have been
            // added before layout.
            Component comp= this.getComponentAt(0);
            int h= 0;
            int w= 0;
            if (comp != null)
            {
                Dimension dim= comp.getPreferredSize();
                w+= dim.width;
                h= dim.height;
            }
            // Worked example: content 60 by 14 gives a preferred size of 195 by 22.
            return new Dimension((w + 5) * 3, h + 8);
        }
    }

    /**
     Popup menu that pops up when the user invokes the menu in the table field.
     It pops up the default menu items with "set filter based on" disabled for
     empty tables and for node types 2 and 3.
     */
    public class MultiMethodTablePopupMenu
        extends com.klg.dratafen.table.JPDefaultTablePopupMenu
    {
        public MultiMethodTablePopupMenu(MethodTable table)
        {
            super(table);
        }

        public void addTableSpecificPopupItems()
        {
            // A separator is added only when the menu already holds items.
            if (getComponentCount() > 0)
            {
                addSeparator();
            }
            addItems(new String[] {"methodDetail", "profHeapSource", "-","cgEditShowCallerCallee","cgEditFitIntoGraph","-", "cctIsolate", "cctPrune"});
            addMenu("setFilterBasedOn");
            addMenu("SaveTable");
        }

        public void show(java.awt.Component invoker, int x, int y)
        {
            boolean enabled= true;
            // An empty table has no node to build a filter from.
            if (this.mTable.getRowCount() < 1)
            {
                enabled= false;
            }
            else
            {
                // The clicked row is in the sorted view's order and is mapped to the model's row
                // before the node is read.
                int row = TableSupport.getUnsortedRow( JPMultiMethodList.this.list, this.row );
                JPCallNode node= (JPCallNode)JPMultiMethodList.this.list.getTableModel().getDataObjectAt(row);
                int node_type= node.getNodeType();
                if ((node_type == ProfilerConstants.ROOT_NODE_TYPE) || node_type == ProfilerConstants.THREAD_NODE_TYPE)
                {
                    enabled= false;
                }
            }
            // The entry is found by its localized label and is left alone when this menu does not
            // contain it.
            if (getItem(JPResourceManager.getInstance().getLabel("setFilterBasedOn")) != null)
            {
                getItem(JPResourceManager.getInstance().getLabel("setFilterBasedOn")).setEnabled(enabled);
            }
            super.show(invoker, x, y);
        }

        public void actionPerformed(ActionEvent event)
        {
            String cmd= event.getActionCommand();
            // With nothing selected, no command runs; otherwise the command acts on the clicked
            // row, not the selected one.
            if (JPMultiMethodList.this.list.getSelectedRow() < 0)
            {
                return;
            }
            int row = TableSupport.getUnsortedRow( JPMultiMethodList.this.list, this.row );
            JPCallNode node= (JPCallNode)JPMultiMethodList.this.list.getTableModel().getDataObjectAt(row);

            if (cmd.equals("basedOnPackage"))
            {
                String pkg= node.method.getClazz().getPackage();
                // Worked example: a node in package a.b gives the pattern "a.b.*.*()".
                String sel= new StringBuffer().append(pkg).append(".*.*()").toString();
                JPMultiMethodList.this.getFilterFld().addItem(sel);
                // Selecting the new entry fires itemStateChanged once readIni has registered the
                // listener, and that compiles and applies the pattern.
                JPMultiMethodList.this.getFilterFld().setSelectedItem(sel);
            }
            else if (cmd.equals("basedOnClass"))
            {
                String cls= node.method.getClazz().getName();
                // Worked example: class a.b.C gives the pattern "a.b.C.*()".
                String sel= new StringBuffer().append(cls).append(".*()").toString();
                JPMultiMethodList.this.getFilterFld().addItem(sel);
                JPMultiMethodList.this.getFilterFld().setSelectedItem(sel);
            }
            else
            {
                super.actionPerformed(event);
            }
        }
    }
}
