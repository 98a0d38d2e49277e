/*
 * Wraps the user-assigned package colour table in a titled, scrollable panel. It fills the model
 * from PackageColourAssignmentsManager and forwards package additions and saves to it.
 */
package com.klg.dratafen.profheap;

import com.klg.dratafen.JPResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AssignPackageColoursTablePanel extends JPanel {

    /**
     * Number of text lines' worth of height the viewport is sized to show.
     */
    private static final int DEFAULT_NUM_ROWS = 5; // for viewable table size


    private final AssignPackageColoursTableView table;
    private final AssignPackageColoursTableModel model;


    /**
     * Creates a new panel holding the user-assigned package colours table
     */
    public AssignPackageColoursTablePanel() {
        super(new BorderLayout());

        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(
            JPResourceManager.getInstance().getString("UserAssignedPackageGroups")), // NOI18N
            BorderFactory.createEmptyBorder(5,5,5,5)));

        
        // The model keeps only the entries flagged as user-assigned.
        java.util.Vector assignments = (Vector) PackageColourAssignmentsManager.getInstance().getPackageColourAssignments();


        model = new AssignPackageColoursTableModel(assignments);
        table = new AssignPackageColoursTableView(model);

        // Properties
        Dimension d = table.getPreferredSize();
        // show some blank rows
        d.height = table.getFontMetrics(table.getFont()).getHeight() * DEFAULT_NUM_ROWS;
        // The height is the font line height times five; for example, a 16-pixel font gives an
        // 80-pixel viewport, whatever rows the model holds.
        table.setPreferredScrollableViewportSize(d);

        add(new JScrollPane(table), BorderLayout.CENTER);
    }







    public void addPackage(String packageName) {
        int rowIndex = model.addPackage(packageName);

        // The index is either the existing row for the name or 0 for a newly inserted top row.
        table.setRowSelectionInterval(rowIndex, rowIndex);
    }

    public void saveColourAssignments() {
        model.saveColourAssignments();
    }
}
