/*
 * Panel holding a one-column table of element paths, with Insert and Delete buttons beside it;
 * cells are edited through a file cell editor whose browse dialog keeps its last directory in the
 * ini file. The constructor runs init, which creates the model, table and buttons, before setData,
 * which needs the model. setData always leaves at least twelve rows by padding with empty ones.
 * getElements reads the rows back as trimmed, non-blank strings, so padding rows never reach
 * callers. editingStopped lets callers end an open cell edit before reading the rows.
 */
package com.klg.dratafen.launchpad;

import com.klg.dratafen.BrowseCallbackAdapter;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.components.JPButton;
import com.klg.dratafen.layouts.JPVerticalFlowLayout;
import com.klg.dratafen.wizard.FileCellEditor;
import com.klg.dratafen.wizard.Utils;
import com.klg.dratafen.wizard.table.BasicTableModel;
import com.klg.dratafen.wizard.table.BasicTableView;
import com.klg.dratafen.wizard.table.TableRowHeader;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class J2EEElementsTable extends PreferredHeightPanel implements ActionListener {

    /** The table view displaying the elements. */
    private BasicTableView table;

    /** The elements table model. */
    private BasicTableModel model;

    /** The insert row button. */
    private JPButton insertButton;

    /** The delete row button. */
    private JPButton deleteButton;

    /**
     * A single FileCellEditor set in init serves as both this editor and the renderer for every
     * cell.
     */
    private TableCellEditor editor;

    private TableCellRenderer renderer;

    /** Creates the table filled with the given elements. */
    public J2EEElementsTable(Vector elements) {
        super();
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(0, 5, 0, 0));
        // init must come before setData, which clears and fills the model that init creates.
        init();
        setData(elements);
    }

     /** Create row controls panel. */
    private JPanel createRowControlsPanel() {
        // The two buttons are stacked vertically and both report to actionPerformed, which tells
        // them apart by event source.
        JPanel panel = new JPanel();
        panel.setLayout(new JPVerticalFlowLayout());
        panel.add(insertButton = new JPButton(JPResourceManager.getInstance().getString("Insert")));
        panel.add(deleteButton = new JPButton(JPResourceManager.getInstance().getString("Delete")));
        insertButton.addActionListener(this);
        deleteButton.addActionListener(this);
        return panel;
    }

    /** Initialize gui. */
    private void init() {
        // The model has one column. The FileCellEditor built here edits and renders every cell
        // through the overrides below, and its browse callback is a PathCallback.
        model = new BasicTableModel();
        model.addColumn(JPResourceManager.getInstance().getString("J2EEElementColumn"));
        FileCellEditor elementsEditor = new FileCellEditor(new PathCallback(new JTextField()));
        editor = elementsEditor;
        renderer = elementsEditor;
        // Empty cells display the ElementHelpText resource.
        elementsEditor.setEmptyText(JPResourceManager.getInstance().getString("ElementHelpText"));
        // The overrides give every cell the shared editor and renderer, drop the row header, and
        // ask for at least twelve rows, matching the padding in setData.
        table = new BasicTableView(model) {
            public TableCellEditor getCellEditor(int row, int col) {
                return J2EEElementsTable.this.editor;
            }
            public TableCellRenderer getCellRenderer(int row, int col) {
                return J2EEElementsTable.this.renderer;
            }
            public TableRowHeader createDefaultTableRowHeader() {
                return null;
            }
            public int getMinRowCount() {
                return 12;
            }
        };
        table.getColumnModel().getColumn(0).setPreferredWidth(250);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The shared editor is a FileCellEditor, so this hands the table to its browse callback.
        TableCellEditor cellEditor = table.getCellEditor(0, 0);
        if (cellEditor instanceof FileCellEditor)
            ((FileCellEditor)cellEditor).getCallback().setTable(table);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(createRowControlsPanel(), BorderLayout.EAST);
        // Nice size
        Dimension size = table.getPreferredSize();
        // The viewport is six text lines of the table font high and 350 pixels wide.
        size.height = table.getFontMetrics(table.getFont()).getHeight() * 6;
        size.width = 350;
        table.setPreferredScrollableViewportSize(size);
    }

    /** Set enabled/disable state of both control button and the table */
    public void setEnabledState(boolean enabled){
        table.setEnabled(enabled);
        insertButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }

    /** Set the table data. */
    public void setData(Vector elements) {
        // Rows are deleted from the last index down, so each deletion leaves the lower indices
        // still to be deleted unchanged.
        for(int i = model.getRowCount() - 1; i >= 0; i--) {
            model.deleteRow(i);
        }
        for(int i=0 ; i<elements.size() ; i++){
            Vector row = new Vector();
            row.add(elements.get(i));
            model.addRow(row);
        }
        // The do-while adds at least one empty row, then pads to twelve. Example: 3 elements give
        // 3 + 9 empty = 12 rows, while 15 elements give 16 rows with one empty row at the end.
        do
            model.addRow(model.createEmptyRow());
        while (model.getRowCount() < 12); // min row count
    }

    /**
     * Ends an open cell edit; browseEnd calls the same table method after a browse.
     */
    public void editingStopped(){
        table.editingStopped(null);
    }

    /** React to control button presses. */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Without a selected row the buttons do nothing. After an insert or delete, the same row
        // index stays selected, or the last row if that index no longer exists.
        int row = table.getFirstSelectedRow();
        if(row == -1) { return; }
        if(source == insertButton){
            table.insertRow(row);
            table.setRowSelectionInterval(row, row);
        }
        else if(source == deleteButton){
            table.deleteRow(row);
            // Keeps the selection inside the table: if index 11 is deleted and 11 rows remain,
            // index 10 is selected; with no rows left, nothing is selected.
            row = Math.min(row, table.getRowCount() - 1);
            if(row >= 0) { table.setRowSelectionInterval(row, row); }
        }
    }
    
    /**
     * Returns one string per row, trimmed and in row order, skipping blank rows such as the
     * padding from setData. Example: rows "a.jar", "  " and " b.war " give [a.jar, b.war].
     */
    public Vector getElements(){
        Vector v = new Vector(model.getRowCount());
        String str;
        for(int i=0 ; i<model.getRowCount() ; i++){
            str = table.getValueAt(i, 0).toString().trim();
            if(str.length() > 0) { v.add(str); }
        }
        return v;
    }

    /** FileCellEditor browse callback for element paths.
      *
      * Offers files and directories, with a code file filter.
      */
    final class PathCallback extends BrowseCallbackAdapter {
        /** The file chooser. */
        private JFileChooser fc;

        /**
         * Lets the chooser pick both files and directories.
         */
        public PathCallback(JTextField component) {
            super(component, JFileChooser.FILES_AND_DIRECTORIES);
        }

        public JFileChooser browseStart(){
            fc = super.browseStart();
            // The code file filter is set only while fewer than two filters are choosable;
            // setFileFilter also adds it to that list.
            if(fc.getChoosableFileFilters().length < 2) { fc.setFileFilter(Utils.createCodeFileFilter()); }
            // Starts in the directory saved under J2EEConfigurations/ElementsDirectory, or in the
            // user's home when none is saved; the value is trimmed before use.
            String dir = JPIniFileManager.getInstance().getIniDirectory("J2EEConfigurations", "ElementsDirectory", System.getProperty("user.home"));
            fc.setCurrentDirectory(new File(dir.trim()));
            fc.setMultiSelectionEnabled(true);
            return fc;
        }
        
        public void browseEnd(JFileChooser chooser, int selected){
            super.browseEnd(chooser, selected);
            // Ends the cell edit once the superclass has handled the chosen path.
            table.editingStopped(null);
            // Only an approved choice updates the saved directory, so cancelling keeps the
            // previous start directory.
            if(selected == JFileChooser.APPROVE_OPTION){
                JPIniFileManager.getInstance().setIniValue("J2EEConfigurations", "ElementsDirectory", chooser.getCurrentDirectory().getAbsolutePath());
            }
        }
    }
}
