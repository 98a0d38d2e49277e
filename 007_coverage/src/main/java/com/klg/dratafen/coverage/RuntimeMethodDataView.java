/*
 * Shows the methods of one chosen node in a table under a percentage filter, with a label that
 * reports when no rows match. The constructor picks a table model by whether line data exists,
 * then builds the panel around it. setTableNode loads rows, and the combo box refilters them
 * through handleFilterValueChange. Each refresh runs in the same order: change the model, reapply
 * and run the sort, then update the feedback label. readIni and writeIni pass persistence on to
 * the combo box and the table.
 */
package com.klg.dratafen.coverage;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.components.JPComboBox;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.coverage.table.RuntimeClassTableModel;
import com.klg.dratafen.coverage.table.RuntimeMethodNoLineTableModel;
import com.klg.dratafen.coverage.table.RuntimeMethodTable;
import com.klg.dratafen.coverage.table.RuntimeMethodTableModel;
import com.klg.dratafen.table.JPDefaultTable;
import com.raldaro.commonui.table.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class RuntimeMethodDataView
{
    /**
     * Threshold one past 100, paired with the last hit entry "<= 100%"; the table model starts
     * with this value.
     */
    public static final int ALL_HIT_METHODS = 101;
    /**
     * Paired with the last missed entry ">= 0%", one below the lowest real percentage of 0.
     */
    public static final int ALL_MISSED_METHODS = -1;

    /**
     * Labels for the hit combo box; entry i goes with PC_HIT_VALUES[i], so both arrays must keep
     * the same length (11) and order.
     */
    public static final String PC_HIT_STRINGS[] =
        {
            "< 10%",
            "< 20%",
            "< 30%",
            "< 40%",
            "< 50%",
            "< 60%",
            "< 70%",
            "< 80%",
            "< 90%",
            "< 100%",
            "<= 100%"
        };

    /**
     * Thresholds handed to the table model; for example the label "< 30%" at index 2 maps to 30.
     */
    public static final int PC_HIT_VALUES[] =
        {
            10,
            20,
            30,
            40,
            50,
            60,
            70,
            80,
            90,
            100,
            ALL_HIT_METHODS
        };

    /**
     * Paired index by index with PC_MISSED_VALUES; for example "> 20%" at index 7 maps to 20.
     */
    public static final String PC_MISSED_STRINGS[] =
        {
            "> 90%",
            "> 80%",
            "> 70%",
            "> 60%",
            "> 50%",
            "> 40%",
            "> 30%",
            "> 20%",
            "> 10%",
            "> 0%",
            ">= 0%"
        };

    public static final int PC_MISSED_VALUES[] =
        {
            90,
            80,
            70,
            60,
            50,
            40,
            30,
            20,
            10,
            0,
            ALL_MISSED_METHODS
        };

    /**
     * Resolved once, when the class loads, from the resource manager.
     */
    private static final String NO_METHODS_MATCHED =
        JPResourceManager.getInstance().getString("mdvNoMethodsMatched");
    public static final String LINES_LABEL = "mdvLines";
    public static final String METHODS_HIT = "mdvMethodsHit";
    public static final String METHODS_MISSED = "mdvMethodsMissed";
    private JPanel mPanel;
    private RuntimeMethodTable mMethodTable;
    private RuntimeMethodTableModel mTableModel;
    private String mTableName;
    private JPLabel mFilterLabel;
    private JPComboBox mFilterPercentCBox;
    private JPLabel mFeedbackLabel;
    
    public RuntimeMethodDataView(boolean hasLineData)
    {
        // Must run first, because constructPanel reads mTableModel and mTableName.
        setModel(hasLineData);
        constructPanel();
    }

    private void constructPanel()
    {
        JPResourceManager resources = JPResourceManager.getInstance();

        mPanel = new JPanel();
        mPanel.setLayout(new BorderLayout());

        JPanel upperPanel = new JPanel();
        upperPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        mFilterLabel = new JPLabel(METHODS_HIT);
        mFilterLabel.setText(resources.getString(METHODS_HIT));

        // Built from the parallel hit arrays; the threshold is set to ALL_HIT_METHODS to match the
        // last entry, which is selected just below.
        mFilterPercentCBox = new JPComboBox(METHODS_HIT, PC_HIT_STRINGS, PC_HIT_VALUES);
        mTableModel.setThreshold(ALL_HIT_METHODS);

        mFilterPercentCBox.setEditable(false);
        // The last entry, "<= 100%", is selected before any listener is attached, so this does not
        // trigger a refilter.
        mFilterPercentCBox.setSelectedIndex(mFilterPercentCBox.getItemCount() - 1);

        // Whether filtering is offered comes from the current run settings, not from the
        // hasLineData constructor argument; without line data the box and its label stay disabled
        // on the all-methods entry.
        if (RunSettingsMgr.getInstance().getCurrentSettings().getCoverage().getRunHasLineData())
        {
            mFilterPercentCBox.addActionListener(
                                                 new ActionListener()
                                                 {
                                                     public void actionPerformed(ActionEvent evt)
                                                     {
                                                         handleFilterValueChange();
                                                     }
                                                 }
                                                 );
        }
        else
        {
            mFilterPercentCBox.setEnabled(false);
            mFilterLabel.setEnabled(false);
        }

        upperPanel.add(mFilterLabel);
        upperPanel.add(mFilterPercentCBox);

        mFeedbackLabel = new JPLabel(NO_METHODS_MATCHED);
        upperPanel.add(mFeedbackLabel);

        mPanel.add(upperPanel, BorderLayout.NORTH);

        mMethodTable = new RuntimeMethodTable(mTableModel);
        mMethodTable.setTableName(mTableName);
        TableScrollPane scrollPane = new TableScrollPane();
        scrollPane.setViewportView(mMethodTable);
        // The table's popup listener is also added to the scroll pane, so clicks on the area
        // around the rows open the same menu.
        scrollPane.addMouseListener(mMethodTable.getTablePopupMouseListener());

        mPanel.add(scrollPane);
    }

    private void setModel(boolean hasLineData)
    {
        // Each model comes with its own table name, which constructPanel passes to the table.
        if (hasLineData)
        {
            mTableModel = new RuntimeMethodTableModel();
            mTableName = "MethodTable";
        }
        else
        {
            mTableModel = new RuntimeMethodNoLineTableModel();
            mTableName = "RuntimeMethodNoLineTable";
        }
    }

    private void setFeedbackLabel()
    {
        // In the else branch a single space, rather than an empty string, keeps the label from
        // shrinking to zero height.
        if (mMethodTable.getTableModel().getRowCount() == 0)
            mFeedbackLabel.setText(NO_METHODS_MATCHED);
        else
            mFeedbackLabel.setText(" ");
    }

    private void handleFilterValueChange()
    {
        // The selection is saved before the model's rows change and restored only after the rows
        // are filtered and sorted again.
        mMethodTable.saveSelectionState();
        // This is the value the combo box reports for the chosen entry, taken from PC_HIT_VALUES.
        mTableModel.setThreshold(mFilterPercentCBox.getValue());
        mTableModel.setFilteredData();
        mMethodTable.restoreSortOrder();
        mMethodTable.sort();
        mMethodTable.restoreSelectionState();
        setFeedbackLabel();
    }

    public JPanel getPanel()
    {
        return mPanel;
    }

    public void setTableNode(RuntimeClassTableModel.BrowserNode dataNode)
    {
        // Only the root changes and the current threshold stays; the rows are then re-sorted, and
        // the first row is selected if there is one.
        mTableModel.setRootNode(dataNode);
        mMethodTable.restoreSortOrder();
        mMethodTable.sort();

        if (mTableModel.getRowCount() > 0)
            mMethodTable.selectRow(0);
        
        setFeedbackLabel();
    }

    public void showMethod(Browser.MethodNode node)
    {
        // A null node is ignored, and the current selection stays as it is.
        if (node == null)
            return;
        mMethodTable.selectItem(node, true);
    }

    public boolean isRowSelected()
    {
        // -1 is Swing's value for no selected row.
        return (mMethodTable.getSelectedRow() != -1);
    }

    public void readIni(String iniName)
    {
        mFilterPercentCBox.readIni(iniName);
        mMethodTable.readIni();
        // Applied after the table reads its settings, this resets the selection color to the
        // shared table default.
        mMethodTable.setSelectionBackground(JPDefaultTable.selectionBackColor);
    }

    public void writeIni(String iniName)
    {
        mFilterPercentCBox.writeIni(iniName);
        mMethodTable.writeIni();

        // release the popup menu
        mMethodTable.releasePopupMenu();
    }
}
