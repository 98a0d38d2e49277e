package com.klg.dratafen.heap;

import com.klg.dratafen.FrameInterface;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.Regexp;
import com.klg.dratafen.SystemInterface;
import com.klg.dratafen.components.FixedSizeLabel;
import com.klg.dratafen.components.JPFlexIniComboBox;
import com.klg.dratafen.components.JPFlowPanel;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.connection.JPMessageListener;
import com.klg.dratafen.connection.JPViewerAgent;
import com.klg.dratafen.heap.table.RuntimeClassTable;
import com.klg.dratafen.heap.table.RuntimeClassTableModel;
import com.klg.dratafen.heap.table.RuntimeClassTableTotalRowModel;
import com.klg.dratafen.messages.JPMessage;
import com.klg.dratafen.messages.MDInstanceDataMsg;
import com.raldaro.commonui.panel.ContainerPanel;
import com.raldaro.commonui.table.TableScrollPane;
import com.raldaro.commonui.table.TableSupport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Lists the number of objects (instances) of each class type in the current heap
 * configuration.
 */
public class JPInstanceList extends JPPanel implements JPMessageListener, ActionListener, ItemListener
{

    /**
     * Shared by every instance list, so table-model changes from filter edits and from queued
     * Swing updates never interleave, even across panels.
     */
    static Object instanceListLock = new Object();

    /**
     * Resolved once when the class loads and reused in every incremental status message.
     */
    private static final String CLASSES_UPDATED = JPResourceManager.getInstance().getLabel("ILclassesUpdated");

    private JPClass totalClass;
    private RuntimeClassTable instanceSummaryTable;
    private RuntimeClassTableModel tableModel;
    private RuntimeClassTableTotalRowModel totalRowTableModel;
    private FrameInterface parent_frame = null;
    private final JPFlexIniComboBox filter_fld;
    private Regexp filter;
    private final FixedSizeLabel visible_classes;
    private long total_instances;
    private long total_memory;
    private long max_count;
    private long max_memory;
    private long cumul_instances;
    private long cumul_memory;
    private long max_cumul_instances;
    private long max_cumul_memory;


    private String visibleClassesText;
    private final JPStatusBar statusBar;
    private MDInstanceDataMsg last_message = null;

    public JPInstanceList(JPStatusBar statusBar)
    {
        super("InstanceList");

        setLayout(new BorderLayout());
        this.statusBar = statusBar;
        add(createTablePanel(), BorderLayout.CENTER);

        JPFlowPanel filter_panel = new JPFlowPanel();
        filter_panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
        filter_panel.add(new JPLabel("showOnly"));
        Rectangle desktopSize = SystemInterface.getDesktopBounds();
        // The filter combo box persists its history under this panel's name, with "*" as the
        // default entry.
        filter_fld = new JPFlexIniComboBox(getName(), "filter", "*");
        filter_fld.setEditable(true);
        filter_fld.setMaxPopupWidth(desktopSize.width / 3);
        filter_fld.setPopupEnabled(true);
        filter_fld.setMaximumRowCount(11);
        filter_fld.insert("*");
        filter_fld.getTextField().addActionListener(this);
        // The field is one sixth of the desktop width and its popup at most one third; on a
        // 1920-pixel desktop that is 320 and 640 pixels.
        Dimension dimension = new Dimension(desktopSize.width / 6, filter_fld.getPreferredSize().height);
        filter_fld.setPreferredSize(dimension);
        filter_panel.add(filter_fld);
        visible_classes = new FixedSizeLabel(" ", 100);
        filter_panel.add(visible_classes);
        visible_classes.setToolTipText(JPResourceManager.getInstance().getString("visibleClassesTooltip"));
        add(BorderLayout.NORTH, filter_panel);
    }

    private JPPanel createTablePanel()
    {
        JPPanel panel = new JPPanel();
        panel.setLayout(new BorderLayout());
        tableModel = new RuntimeClassTableModel();
        instanceSummaryTable = new RuntimeClassTable(tableModel);
        TableScrollPane tableScrollPane = new TableScrollPane();
        tableScrollPane.setViewportView(instanceSummaryTable);
        tableScrollPane.addMouseListener(instanceSummaryTable.getTablePopupMouseListener());
        ContainerPanel containerPanel = new ContainerPanel();
        containerPanel.add(tableScrollPane);
        panel.add(containerPanel, BorderLayout.CENTER);
        totalRowTableModel = new RuntimeClassTableTotalRowModel();
        instanceSummaryTable.setFrozenRows(totalRowTableModel, true, tableScrollPane, containerPanel);
        return panel;
    }


    /**
     * Asks for a full class list only while a viewer agent exists and the profiled program is
     * still running; otherwise nothing is sent and the table keeps what it has.
     */
    public void requestFullMessage()
    {
        JPViewerAgent viewerAgent = JPConsole.instance.getViewerAgent();
        if (viewerAgent != null && !viewerAgent.isProgramFinished())
        {
            viewerAgent.send(JPMessage.MD_FULL_INSTANCES);
        }
    }

    /**
     * ** Called when the frame for this component closes
     */
    @Override
    public void frameClosed()
    {
        super.frameClosed();
        instanceSummaryTable.releasePopupMenu();
        parent_frame = null;
    }


    /**
     * Removes the same message registration that init adds, so a closed list no longer receives
     * data.
     */
    public void shutdown()
    {
        JPMessageBroker msgBroker = JPConsole.getMessageBroker();
        if (msgBroker != null)
        {
            msgBroker.removeListener(this, JPMessage.MD_INSTANCE_DATA);
        }
    }

    /**
     * Initializes this UI based on the generic JPanel init method with a few
     * specific additions
     */
    public void init()
    {
        // Without a frame, init stops here: no listener is registered and no full list is
        // requested.
        parent_frame = getFrame();
        if (parent_frame == null)
        {
            return;
        }
        JPConsole.getMessageBroker().addListener(this, JPMessage.MD_INSTANCE_DATA);
        requestFullMessage();
    }

    /**
     * Receive a JPMessage and dispatch it to any interested method
     * @param msg the message received
     * @return true if the message was handled successfully
     */
    @Override
    public boolean receiveMessage(final JPMessage msg)
    {
        // if there's a new message, process it, else process the last message
        if (msg != null)
        {
            // Any non-null message is cast, so only MDInstanceDataMsg may be delivered here; a
            // null message replays the last one kept.
            last_message = (MDInstanceDataMsg) msg;
        }
        if (last_message == null)
        {
            // Nothing has arrived yet, so there is nothing to show; the call still counts as
            // handled.
            return true;
        }
        if (last_message.is_full_list)
        {
            receiveFullMessage(last_message);
        }
        else
        {
            receiveIncrementalMessage(last_message);
        }
        return true;
    }


    /**
     * Handles a message with all the class data updated
     * @param msg a message with all the class data updated
     */
    public void receiveFullMessage(final MDInstanceDataMsg msg)
    {
        // Rebuilds the whole table from this message; classes not listed here disappear from the
        // table.
        Vector vect = new Vector();

        // The total row object is created once and shared by the main model and the frozen
        // total-row model, so both always show the same sums.
        if (totalClass == null)
        {
            totalClass = new JPClass(JPResourceManager.getInstance().getLabel("totalLine"), -1, 0);
            tableModel.setTotalClass(totalClass);
            totalRowTableModel.setTotalClass(totalClass);
        }

        //no data yet, so just reset
        if (msg.class_id == null)
        {
            // A null id array clears the table to the total row only.
            setValues(vect);
            return;
        }
        // The count, size and cumulative arrays are read at the same index as class_id, so each
        // must be at least as long as class_id.
        for (int i = 0; i < msg.class_id.length; i ++)
        {
            JPClass jpc = DrataFen.app.getCurrentProgramSymbols().findClass(msg.class_id[i]);
            // Unknown classes and classes with no live instances are left out of a full list.
            if (jpc == null || msg.class_count[i] == 0L)
            {
                continue;
            }

            // A class that has never been allocated is also left out.
            if (msg.class_cmlcnt[i] == 0L)
            {
                continue;
            }
            updateClass(jpc, msg.class_count[i], msg.class_size[i], msg.class_cmlcnt[i], msg.class_cmlsize[i]);
            vect.addElement(jpc);
        }
        setValues(vect);
    }


    /**
     * Handles a message with only updated classes
     * @param msg a message with only updated classes
     */

    public void receiveIncrementalMessage(MDInstanceDataMsg msg)
    {
        // A null id array counts as an empty update, which still refreshes the status bar.
        int nmsgclasses = msg.class_id == null ? 0 : msg.class_id.length;
        Vector vect = new Vector(nmsgclasses);

        for (int i = 0; i < nmsgclasses; i ++)
        {
            JPClass jpClass = DrataFen.app.getCurrentProgramSymbols().findClass(msg.class_id[i]);
            if (jpClass == null)
            {
                continue;
            }
            // Unlike the full list, zero-count classes are kept here so updateValues can remove
            // them from the table.
            updateClass(jpClass, msg.class_count[i], msg.class_size[i], msg.class_cmlcnt[i], msg.class_cmlsize[i]);
            vect.addElement(jpClass);
        }
        updateValues(vect);
    }


    /**
     * Sets values on a JPClass from the message
     * @param jpClass the JPClass to set values on
     * @param numInstances the number of currently alive instances of this class
     * @param arrayMemory what the instances currently alive cost in memory
     * @param cumulInstances the cumulative total of instances of this class
     * @param cumulMemory the cumulative total memory they have cost
     */
    private void updateClass(JPClass jpClass, long numInstances, long arrayMemory, long cumulInstances, long cumulMemory)
    {
        jpClass.setNumInstances(numInstances);
        jpClass.setArrayMemory(arrayMemory);
        jpClass.setCumulativeCount(cumulInstances);
        jpClass.setCumulativeMemory(cumulMemory);
    }

    /**
     * Writes the table and filter state to the associated ini-file
     */
    public void writeIni()
    {
        instanceSummaryTable.writeIni();
        filter_fld.writeIniValues(this.getName());
    }

    /**
     * Read the associated ini-file and configures this object accordingly
     */
    public void readIni()
    {
        instanceSummaryTable.readIni();
        // Clears the active filter before reading the stored history, so all classes show after a
        // reload.
        filter = null;
        tableModel.setFilter(filter);
        filter_fld.readIniValues(this.getName());
        filter_fld.setSelectedItem("*");
        filter_fld.setText("");
        // The item listener is attached only after the box is set programmatically, so these
        // changes do not fire itemStateChanged.
        filter_fld.addItemListener(this);
    }


    /**
     * ** Called when the show only combo box value changes
     */
    @Override
    public void itemStateChanged(ItemEvent event)
    {
        // Each selection change also fires a DESELECTED event for the old item; reacting only to
        // SELECTED applies the filter once.
        if (event.getStateChange() == ItemEvent.SELECTED)
        {
            String text = (String) event.getItem();
            // Empty text removes the filter so every class is shown.
            filter = text.length() > 0 ? new Regexp(text, false) : null;
            synchronized (instanceListLock)
            {
                tableModel.setFilter(filter);
                setValues();
            }
        }
    }


    /**
     * ** Called when the show only combo box entry is typed on
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Only Enter in the editor text field is handled; other sources are ignored.
        if (event.getSource() != filter_fld.getEditor().getEditorComponent())
        {
            return;
        }
        String text = filter_fld.getText();

        if (text.length() > 0)
        {

            // Non-empty text goes into the history unless checkClearAllFilters handles it, and the
            // history is saved at once.
            if (!JPUtil.checkClearAllFilters(filter_fld, text))
            {
                filter_fld.insert(text);
            }
            writeIni();
        }
        else
        {
            // An empty entry fires a synthetic SELECTED event with empty text, which clears the
            // filter through the same path as a selection.
            itemStateChanged(new ItemEvent(filter_fld, 0, text, ItemEvent.SELECTED));
        }
    }

    /**
     * Called to change values on the table, but only for filtering
     */
    public void setValues()
    {
        setValues(null, false);
    }

    /**
     * Called to change values on the table
     * @param vect Vector of data to add
     */
    public void setValues(Vector vect)
    {
        setValues(vect, true);
    }

    /**
     * Called to change values on the table
     * @param vect Vector of data to add
     * @param isClasses if true, vect data is added
     */
    public void setValues(final Vector vect, final boolean isClasses)
    {
        // Table work is queued to the Swing event thread and done under the shared lock.
        SwingUtilities.invokeLater(new Runnable()
        {

            public void run()
            {
                synchronized (instanceListLock)
                {
                    //save out selection state
                    instanceSummaryTable.saveSelectionState();
                    //if a full set of classes to set is provided, set it
                    if (isClasses)
                    {
                        // A full class list replaces the model data; otherwise only the filter is
                        // re-applied to the current data.
                        tableModel.setDataList(vect);
                    }
                    //otherwise just fire table resort
                    else
                    {
                        tableModel.setFilteredData();
                    }

                    // Totals are recomputed after the data changes and before sorting, so the
                    // total row matches the new rows.
                    updateColumnMaximums();
                    //restore sort order, and selection
                    instanceSummaryTable.restoreSortOrder();
                    instanceSummaryTable.sort();
                    // Selection is saved before the data change and restored after sorting, so it
                    // follows the same objects to their new rows.
                    instanceSummaryTable.restoreSelectionState();

                    updateVisibleClasses();
                }

            }
        });
    }


    /**
     * Called to change values on the table - for incremental updates
     * @param vect Vector of data to add
     */
    private void updateValues(final Vector vect)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {

                synchronized (instanceListLock)
                {
                    //get and preserve selection state
                    int selectedIndex = instanceSummaryTable.getSelectedRow();
                    Object item = null;
                    // The selection is kept as a data object, not a row index, because adding and
                    // removing rows shifts indices; -1 means nothing is selected.
                    int modelIndex = TableSupport.getUnsortedRow(instanceSummaryTable, selectedIndex);
                    if (modelIndex != -1)
                    {
                        item = tableModel.getDataObjectAt(modelIndex);
                    }
                    //set data
                    int changeCount = 0;
                    final int vectorSize = vect.size();
                    for (int i = 0; i < vectorSize; i ++)
                    {
                        JPClass jpClass = (JPClass) vect.elementAt(i);
                        // Classes with live instances are added if missing. Classes that dropped
                        // to zero are removed if present, and each removal counts as a change.
                        if (jpClass.getNumInstances() > 0)
                        {
                            // The change count goes up only when addUniqueItemToDataList returns
                            // false.
                            if (!tableModel.addUniqueItemToDataList(jpClass))
                            {
                                changeCount ++;
                            }
                        }
                        else
                        {
                            if (tableModel.contains(jpClass))
                            {
                                tableModel.removeItem(jpClass);
                                changeCount ++;
                            }
                        }
                    }
                    //indicate update activity
                    StringBuffer buf = new StringBuffer();
                    // Produces text like "  3 <classes updated> / 120": the changes in this
                    // update, then the total class count from the model.
                    buf.append("  ");
                    buf.append(changeCount);
                    buf.append(' ');
                    buf.append(CLASSES_UPDATED);
                    buf.append(" / ");
                    buf.append(tableModel.getNumTotalClasses());
                    try
                    {
                        // The status text is best effort; a NullPointerException here is ignored
                        // so the table refresh still completes.
                        statusBar.setText(buf.toString());
                    }
                    catch (NullPointerException e)
                    {
                    }

                    // Totals are recomputed before the change events fire, so the frozen total row
                    // repaints with the new sums.
                    updateColumnMaximums();

                    //update visible classes
                    updateVisibleClasses();

                    //update data in the tables
                    tableModel.fireTableDataChanged();
                    totalRowTableModel.fireTableDataChanged();
                    //restore sort order, and selection
                    instanceSummaryTable.restoreSortOrder();
                    instanceSummaryTable.sort();
                    if (item != null)
                    {
                        // The saved object is selected again only if one was selected before; a
                        // removed class simply loses the selection.
                        instanceSummaryTable.selectItem(item, false);
                    }
                }
            }
        });
    }


    /**
     * Compute class instance counts and memory usage
     */

    private void updateColumnMaximums()
    {
        // All sums and maximums restart from zero, then cover only the rows getRowCount reports,
        // the same count shown as visible classes.
        total_memory = 0;
        total_instances = 0;
        max_count = 0;
        max_memory = 0;
        cumul_memory = 0;
        cumul_instances = 0;
        max_cumul_memory = 0;
        max_cumul_instances = 0;

        for (int i = 0; i < tableModel.getRowCount(); i ++)
        {
            JPClass jpclass = (JPClass) tableModel.getDataObjectAt(i);
            long count = jpclass.getNumInstances();
            long memory = jpclass.getTotalMemory();
            total_instances += count;
            total_memory += memory;
            cumul_instances += jpclass.getCumulativeCount();
            cumul_memory += jpclass.getCumulativeMemory();
            if (max_count < count)
            {
                max_count = count;
            }
            if (max_memory < memory)
            {
                max_memory = memory;
            }
            if (max_cumul_instances < jpclass.getCumulativeCount())
            {
                max_cumul_instances = jpclass.getCumulativeCount();
            }
            if (max_cumul_memory < jpclass.getCumulativeMemory())
            {
                max_cumul_memory = jpclass.getCumulativeMemory();
            }
        }

        // Before the first full message the total row does not exist yet, so only the fields are
        // updated.
        if (totalClass != null)
        {
            totalClass.setNumInstances(total_instances);
            totalClass.setArrayMemory(total_memory);
            totalClass.setCumulativeCount(cumul_instances);
            totalClass.setCumulativeMemory(cumul_memory);
        }
    }


    /**
     * Update status bar etc when number of visible classes changes
     */
    private void updateVisibleClasses()
    {
        // Shows visible over total classes, for example "[42 / 310]" when a filter hides 268
        // classes.
        visibleClassesText = new StringBuilder().append("[").append(tableModel.getRowCount())
                .append(" / ").append(tableModel.getNumTotalClasses())
                .append("]").toString();
        visible_classes.setText(visibleClassesText);
        instanceSummaryTable.setVisibleClassesText(visibleClassesText);
    }

}
