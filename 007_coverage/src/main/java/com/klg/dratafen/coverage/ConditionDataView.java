/*
 * Builds a tabbed Swing panel that shows branch-coverage details for one source row. Tab 0 holds a
 * table of ConditionalData entries and tab 1 a table for the first switch entry. Each further
 * switch entry gets its own tab from index 2 on. The constructor creates the two fixed tabs once.
 * setConditionData is then called for each selection: it clears both models, drops the extra tabs,
 * refills everything from the iterator and resizes the tables. getOpCodeString turns a JVM
 * conditional-branch opcode into its mnemonic.
 */
package com.klg.dratafen.coverage;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.coverage.table.ConditionTable;
import com.klg.dratafen.coverage.table.ConditionalTableModel;
import com.klg.dratafen.coverage.table.SwitchTableModel;
import com.raldaro.commonui.table.TableScrollPane;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class ConditionDataView {

    private final JPanel mPanel = new JPanel();
    private final JTabbedPane mTabbedPane;
    private final ConditionTable mConditionalTable;
    private final ConditionTable mSwitchTable;
    private final ConditionalTableModel mConditionalTableModel;
    private final SwitchTableModel mSwitchTableModel;

    private static final String SWITCH_TAB_HEADER;
    /**
     * Keys are boxed Integer opcodes of the JVM conditional-branch instructions, and values are
     * their mnemonics.
     */
    private static final Map OPCODE_MAP;
    private static final int DEFAULT_DRILL_DOWN_WIDTH = 300;
    private static final int MIN_CONDITION_COL_WIDTH = 30;
    private static final int MIN_SWITCH_COL_WIDTH = 30;

    static {
        SWITCH_TAB_HEADER = JPResourceManager.getInstance().getString("cdvSwitchTab");
        OPCODE_MAP = new HashMap(20);
        OPCODE_MAP.put(153, "ifeq");
        OPCODE_MAP.put(154, "ifne");
        OPCODE_MAP.put(155, "iflt");
        OPCODE_MAP.put(156, "ifge");
        OPCODE_MAP.put(157, "ifgt");
        OPCODE_MAP.put(158, "ifle");
        OPCODE_MAP.put(159, "if_icmpeq");
        OPCODE_MAP.put(160, "if_icmpne");
        OPCODE_MAP.put(161, "if_icmplt");
        OPCODE_MAP.put(162, "if_icmpge");
        OPCODE_MAP.put(163, "if_icmpgt");
        OPCODE_MAP.put(164, "if_icmple");
        OPCODE_MAP.put(165, "if_acmpeq");
        OPCODE_MAP.put(166, "if_acmpne");
        OPCODE_MAP.put(198, "ifnull");
        OPCODE_MAP.put(199, "ifnonnull");
    }

    public ConditionDataView() {
        mPanel.setLayout(new BoxLayout(mPanel, BoxLayout.X_AXIS));
        mTabbedPane = new JTabbedPane();
        final JPanel conditionPanel = new JPanel();
        conditionPanel.setLayout(new BoxLayout(conditionPanel, BoxLayout.X_AXIS));
        mConditionalTableModel = new ConditionalTableModel();
        mConditionalTable = new ConditionTable(mConditionalTableModel, mTabbedPane, false);
        // The switch tab count is shared by every view, so the fixed switch table below is 1 again.
        mConditionalTable.setNumSwitchTabs(0);
        final TableScrollPane conditionPane = new TableScrollPane();
        conditionPane.setViewportView(mConditionalTable);
        conditionPanel.add(conditionPane);
        conditionPanel.add(Box.createHorizontalGlue());
        final JPanel switchPanel = new JPanel();
        switchPanel.setLayout(new BoxLayout(switchPanel, BoxLayout.X_AXIS));
        mSwitchTableModel = new SwitchTableModel();
        mSwitchTable = new ConditionTable(mSwitchTableModel, mTabbedPane, true);
        final TableScrollPane switchPane = new TableScrollPane();
        switchPane.setViewportView(mSwitchTable);
        switchPanel.add(switchPane);
        switchPanel.add(Box.createHorizontalGlue());
        mTabbedPane.addTab(JPResourceManager.getInstance().getString("cdvConditionTab"), conditionPanel);
        mTabbedPane.addTab(ConditionDataView.SWITCH_TAB_HEADER, switchPanel);
        mPanel.add(mTabbedPane);
    }

    public static String getOpCodeString(final int opcode) {
        // The int argument autoboxes to Integer, so it matches the keys; for example 153 gives
        // "ifeq", while an unmapped 200 returns "200".
        final String opString = (String) ConditionDataView.OPCODE_MAP.get(opcode);
        return (opString == null) ? String.valueOf(opcode) : opString;
    }

    public JPanel getPanel() {
        return mPanel;
    }

    /**
     * The iterator may mix ConditionalData and switch entries in any order. Every
     * non-ConditionalData entry after the first is cast to SwitchData, so any other type there
     * throws ClassCastException. selectedRow is passed to both fixed tables.
     */
    public void setConditionData(final Iterator iterator, final int selectedRow) {
        mConditionalTable.setNumSwitchTabs(1);
        mConditionalTable.setSourceSelectedRow(selectedRow);
        mSwitchTable.setSourceSelectedRow(selectedRow);
        boolean hasSwitch = false;
        mConditionalTableModel.clearDataList();
        mSwitchTableModel.clearDataList();
        if (mTabbedPane.getTabCount() > 2) {
            // Counts down so that each removal leaves the lower indices unchanged; the loop stops
            // at index 2, so tabs 0 and 1 stay.
            for (int i = mTabbedPane.getTabCount() - 1; i >= 2; --i) {
                mTabbedPane.remove(i);
            }
        }
        while (iterator.hasNext()) {
            final Object o = iterator.next();
            if (o instanceof ConditionalData) {
                mConditionalTableModel.addItemToDataList(o, false);
            } else if (!hasSwitch) {
                mSwitchTableModel.addItemToDataList(o, false);
                hasSwitch = true;
            } else {
                this.addSwitchTab((SwitchData) o);
            }
        }
        if (hasSwitch) {
            mTabbedPane.setEnabledAt(1, true);
            mTabbedPane.setSelectedIndex(1);
        } else {
            mTabbedPane.setEnabledAt(1, false);
        }
        // This runs after the switch-tab selection, so when the condition tab is enabled it wins:
        // with conditions and a switch present, tab 0 ends up selected. When getRowCount is 1 and
        // there is no switch, both fixed tabs end up disabled.
        if (mConditionalTableModel.getRowCount() == 1) {
            mTabbedPane.setEnabledAt(0, false);
        } else {
            mTabbedPane.setEnabledAt(0, true);
            mTabbedPane.setSelectedIndex(0);
        }
        // Tells each table that its column layout may have changed; this happens before
        // adjustTableWidth, which sizes from getColumnCount.
        mConditionalTableModel.fireTableStructureChanged();
        mSwitchTableModel.fireTableStructureChanged();
        this.adjustTableWidth(mConditionalTable, MIN_CONDITION_COL_WIDTH);
        this.adjustTableWidth(mSwitchTable, MIN_SWITCH_COL_WIDTH);
    }

    /**
     * Builds a tab for a single switch entry with its own one-element model and table, wrapped in
     * a plain JScrollPane. It appends the tab after the existing ones under the same title as tab
     * 1.
     */
    private void addSwitchTab(final SwitchData switchData) {
        final JPanel switchPanel = new JPanel();
        switchPanel.setLayout(new BoxLayout(switchPanel, BoxLayout.X_AXIS));
        final SwitchTableModel switchModel = new SwitchTableModel();
        final Vector data = new Vector<SwitchData>();
        data.add(switchData);
        switchModel.setDataList(data);
        final ConditionTable conditionTable = new ConditionTable(switchModel, mTabbedPane, true);
        switchPanel.add(new JScrollPane(conditionTable));
        switchPanel.add(Box.createHorizontalGlue());
        this.adjustTableWidth(conditionTable, MIN_CONDITION_COL_WIDTH);
        mTabbedPane.addTab(ConditionDataView.SWITCH_TAB_HEADER, switchPanel);
    }

    /**
     * Preferred width is the column count × colWidth, never below 300 px, with height fixed at 35
     * px. For example, 12 columns at 30 give 360, while 8 columns give 240, which is raised to
     * 300.
     */
    private void adjustTableWidth(final JTable table, final int colWidth) {
        final int totalSize = table.getColumnCount() * colWidth;
        if (totalSize > DEFAULT_DRILL_DOWN_WIDTH) {
            table.setPreferredScrollableViewportSize(new Dimension(totalSize, 35));
        } else {
            table.setPreferredScrollableViewportSize(new Dimension(DEFAULT_DRILL_DOWN_WIDTH, 35));
        }
    }
}
