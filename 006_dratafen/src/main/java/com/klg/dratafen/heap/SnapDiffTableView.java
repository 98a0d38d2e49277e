/*
 * Builds the panel that shows the class-by-class difference between two heap snapshots: a header
 * with the summed difference percentage and the two snapshot names, above a scrollable table with
 * frozen rows. Subclasses supply the table, its model and the frozen-row model through factory
 * methods that the constructor calls, and they implement filterHeap. The owning SnapDiffView is
 * kept so that setSnapshots and displayEqual can refresh its visible-row count. releaseReferences
 * must be the last call because it drops the table.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.heap.table.HeapTable;
import com.klg.dratafen.heap.table.HeapTableModel;
import com.klg.dratafen.heap.table.SnapDiffTableModel;
import com.klg.dratafen.layouts.JPAlignerLayout;
import com.raldaro.commonui.panel.ContainerPanel;
import com.raldaro.commonui.table.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

public abstract class SnapDiffTableView extends JPPanel {

    private final JPLabel diffPercentLabel;
    private final JLabel baselineLabel;
    private final JLabel otherLabel;

    protected HeapTable diffTable;
    protected final SnapDiffTableModel tableModel;
    protected final SnapDiffView parentView;

    /**
     * The abstract factories run inside this constructor, before any subclass constructor body, so
     * overrides must not depend on subclass instance fields. initialState is passed straight to
     * the model's setSnapshotsData.
     */
    public SnapDiffTableView(JPHeapDumpSnapshot baseline, JPHeapDumpSnapshot other, SnapDiffView parentView, String name, String translationPrefix, int initialState) throws MDSnapshotSessionException {
        super(name);

        this.parentView = parentView;

        setBorder(new EtchedBorder());
        setLayout(new GridLayout(1, 1));

        // The model and the frozen-row model are built from the baseline's heap data only; the
        // other snapshot enters later through setSnapshotsData.
        HeapDataSource heapSnapshot = baseline.getHeapSnapshot();
        tableModel = createTableModel(heapSnapshot);
        diffTable = createTable(tableModel);

        TableScrollPane tableScrollPane = new TableScrollPane();
        tableScrollPane.setViewportView(diffTable);
        // The table's popup listener is also put on the scroll pane, so mouse events on the pane
        // reach the same popup handling.
        tableScrollPane.addMouseListener(diffTable.getTablePopupMouseListener());

        ContainerPanel tableContainer = new ContainerPanel();
        tableContainer.add(tableScrollPane);

        // Create and bind the frozen rows view
        HeapTableModel frozenRowsModel = createFrozenRowModel(tableModel, heapSnapshot);
        // Bound only after tableScrollPane has been added to tableContainer, because the frozen rows are
        // attached to that same scroll pane and container.
        diffTable.setFrozenRows(frozenRowsModel, true, tableScrollPane, tableContainer);

        // Set Difference Label
        JPPanel diffPanel = new JPPanel();
        diffPanel.setLayout(new JPAlignerLayout(5,5,2));

        String labelValue = JPResourceManager.getInstance().getLabel(translationPrefix);
        JPLabel sumDiff = new JPLabel(labelValue + " ");
        diffPanel.add(sumDiff);
        diffPercentLabel = new JPLabel(" ");
        diffPanel.add(diffPercentLabel);

        // Set Baseline Label
        JPPanel baselinePanel = new JPPanel();
        baselinePanel.setLayout(new JPAlignerLayout(5,5,2));
        baselinePanel.add(new JPLabel(JPResourceManager.getInstance().getString("snapDiffBaselineLabel")));
        baselineLabel = new JLabel(baseline.toString());
        baselineLabel.setFont(baselineLabel.getFont().deriveFont(Font.PLAIN));
        baselinePanel.add(baselineLabel);

        // Set Other Label
        JPPanel otherPanel = new JPPanel();
        otherPanel.setLayout(new JPAlignerLayout(5,5,2));
        otherPanel.add(new JPLabel(JPResourceManager.getInstance().getString("snapDiffOtherLabel")));
        otherLabel = new JLabel(other.toString());
        otherLabel.setFont(otherLabel.getFont().deriveFont(Font.PLAIN));
        otherPanel.add(otherLabel);

        JPPanel labelPanel = new JPPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        labelPanel.add(diffPanel);
        labelPanel.add(baselinePanel);
        labelPanel.add(otherPanel);

        // Loading the data must come after diffPercentLabel exists, because updatePercentageLabel
        // writes to it straight after.
        tableModel.setSnapshotsData(baseline, other, initialState);

        updatePercentageLabel();

        JPPanel container = new JPPanel();
        container.setLayout(new BorderLayout());
        container.add(labelPanel, BorderLayout.NORTH);
        container.add(tableContainer, BorderLayout.CENTER);

        diffPanel.setBackground(container.getBackground());
        container.setBackground(container.getBackground());

        add(container);

    }
    public abstract HeapTable createTable(HeapTableModel tableModel);

    public abstract SnapDiffTableModel createTableModel(HeapDataSource heap);

    public abstract HeapTableModel createFrozenRowModel(HeapTableModel tableModel, HeapDataSource heap);

    /**
     * Must be the last call on this view: diffTable is set to null, so getTable then returns null
     * and the other table methods would throw NullPointerException.
     */
    public void releaseReferences() {
        tableModel.releaseReferences();
        diffTable.releasePopupMenu();
        diffTable = null;
    }

    public HeapTable getTable() {
        return diffTable;
    }

    public void writeIni() {
        diffTable.writeIni();
    }

    public void readIni() {
        diffTable.readIni();
    }

    /**
     * Reloads both snapshots into the model with the given filter state, then refreshes the
     * percentage, both name labels and the parent's visible-row count, so the count reads the new
     * rows.
     */
    public void setSnapshots(JPHeapDumpSnapshot base, JPHeapDumpSnapshot other, int filter) throws MDSnapshotSessionException {
        tableModel.setSnapshotsData(base, other, filter);
        updatePercentageLabel();
        baselineLabel.setText(base.toString());
        otherLabel.setText(other.toString());
        parentView.updateVisibleClasses();
    }

    public void refreshSnapshotLabels(JPHeapDumpSnapshot base, JPHeapDumpSnapshot other) {
        baselineLabel.setText(base.toString());
        otherLabel.setText(other.toString());
    }

    /**
     * The selection is saved before the model is rebuilt and restored after the saved sort order
     * is reapplied, so the selection and ordering survive showing or hiding equal rows.
     */
    public void displayEqual(boolean show) {
        diffTable.saveSelectionState();
        tableModel.setShowEqual(show);
        tableModel.resetModel();
        diffTable.restoreSortOrder();
        diffTable.sort();
        diffTable.restoreSelectionState();
        parentView.updateVisibleClasses();
        updatePercentageLabel();
    }

    public abstract void filterHeap(boolean heapAllocations) throws MDSnapshotSessionException;

    /**
     * Uses the same save, rebuild, resort and restore steps as displayEqual, but resets the model
     * to new filtered selections; it leaves the parent's count to the caller and does not refresh
     * the percentage.
     */
    public void resetModel(MDSession.Selection baseSelecton, MDSession.Selection otherSelection) {
        diffTable.saveSelectionState();
        tableModel.resetModel(baseSelecton,otherSelection);
        diffTable.restoreSortOrder();
        diffTable.sort();
        diffTable.restoreSelectionState();
    }

    /**
     * Rounds the model's percentage to two decimals away from zero, working from its
     * Float.toString text: 12.341 gives 12.35% and -3.001 gives -3.01%. NaN or infinite values
     * make the BigDecimal constructor throw NumberFormatException, which is shown as --%.
     */
    protected void updatePercentageLabel() {
        String perc;

        try {
            float val = tableModel.getDiffPercent();
            BigDecimal v = new BigDecimal(Float.toString(val));
            v = v.setScale(2, BigDecimal.ROUND_UP);
            perc = v.toString();
        } catch (NumberFormatException nfe) {
            perc = "--";
        }

        diffPercentLabel.setText(perc + "%");
    }
}
