/*
 * Provides a two-column table view for package colour assignments. Column 0 holds a package name
 * chosen through a code browser, and column 1 holds a colour picked from a combo built on the
 * model's ColourItem choices. A row whose package is empty counts as void: its colour cell uses
 * voidRenderer and cannot be edited. Values typed or browsed into the package column lose a
 * trailing ".*". AssignPackagesCodeChooser turns a picked class file into the name of its package.
 */
package com.klg.dratafen.profheap;

import com.klg.dratafen.BrowseCallbackAdapter;
import com.klg.dratafen.ClassReader;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.wizard.CodeAdapter;
import com.klg.dratafen.wizard.CodeChooser;
import com.klg.dratafen.wizard.CodeIF;
import com.klg.dratafen.wizard.CodeTableModel;
import com.klg.dratafen.wizard.CodeTableView;
import com.klg.dratafen.wizard.CodeTreeModelFactory;
import com.klg.dratafen.wizard.FileCellEditor;
import com.klg.dratafen.wizard.ThresholdsCodeTreeModelFactory;
import com.klg.dratafen.wizard.Utils;
import com.klg.dratafen.wizard.table.BasicCellEditor;
import com.klg.dratafen.wizard.table.BasicCellRenderer;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class AssignPackageColoursTableView extends CodeTableView {

    /**
     * Returned by getMinRowCount as the minimum number of rows the view keeps.
     */
    private static final int NUM_ROWS = 5;

    private BasicCellEditor colourEditor;   
    private TableCellRenderer comboRenderer;


    /**
     * Creates a new view instance
     *
     * @param model a <code>Model</code>
     */
    public AssignPackageColoursTableView(AssignPackageColoursTableModel model) {
        super(model);

        // The editors and renderers have to exist before getCellRenderer or getCellEditor is asked
        // for column 0 or 1.
        createEditorsAndRenderers(model);

        // Header
        JTableHeader th = getTableHeader();
        th.setResizingAllowed(true);

        // Columns
        int enSpace = Utils.enSpace(this);

        TableColumn column = getColumnModel().getColumn(0);
        // Preferred widths are 50 and 10 en spaces, so the package column starts five times as
        // wide as the colour column.
        column.setPreferredWidth(50 * enSpace);

        column = getColumnModel().getColumn(1);
        column.setPreferredWidth(10 * enSpace);

        (model).addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                repaint();
            }
        });

    }


    protected final void createEditorsAndRenderers(AssignPackageColoursTableModel model) {

        colourEditor = new BasicCellEditor(model.getPackageColours());
        

        BrowseCallbackAdapter adapter = new BrowseCallbackAdapter(new JTextField()) {

            public JFileChooser browseStart() {
                // The chooser takes the model's mode, option value 2 and a thresholds tree
                // factory, and it opens in the directory remembered in curDir.
                CodeChooser chooser = new AssignPackagesCodeChooser(
                        ((CodeTableModel) AssignPackageColoursTableView.this.getModel()).getMode(),
                        2,
                        new ThresholdsCodeTreeModelFactory());
                chooser.setCurrentDirectory(AssignPackageColoursTableView.curDir);

                return chooser;
            }

            public void browseEnd(JFileChooser chooser, int option) {
                // Row and column are read before editingStopped, because JTable resets its editing
                // row and column to -1 once editing stops.
                int row = AssignPackageColoursTableView.this.getEditingRow();
                int col = AssignPackageColoursTableView.this.getEditingColumn();

                // The browsed directory is stored in the static curDir so that the next browse in
                // any view starts there.
                AssignPackageColoursTableView.curDir = chooser.getCurrentDirectory();

                AssignPackageColoursTableView.this.editingStopped(null);
                // The editing position captured earlier tells addCode which cell receives the
                // chooser's selection and option.
                AssignPackageColoursTableView.this.addCode(((CodeChooser) chooser).getSelectedCode(), option, row, col);
            }
        };
        fileEditor = new FileCellEditor(adapter);
        fileEditor.setEmptyText(
                JPResourceManager.getInstance().getString("colourAssignmentEmpty")); // NOI18N

        renderer = new BasicCellRenderer();

        // The combo's own renderer is reused, so colour cells look the same whether they are being
        // edited or not.
        comboRenderer = (TableCellRenderer) ((JComboBox) colourEditor.getComponent()).getRenderer();

    }

    protected int getMinRowCount() {
        return NUM_ROWS;
    }


    public final TableCellRenderer getCellRenderer(int row, int column) {

        // The void check comes before the switch, so a colour cell with an empty package always
        // uses voidRenderer, while column 0 never does.
        if (column != 0 && ((AssignPackageColoursTableModel) getModel()).isVoidRow(row)) {
            return voidRenderer;
        }
        switch (column) {
            case 0:
                // fileEditor is returned here too, drawing the package cell as well as editing it.
                return fileEditor;       
            case 1:                
              return comboRenderer;
        }
        return super.getCellRenderer(row, column);
    }


    public final TableCellEditor getCellEditor(int row, int column) {
        switch (column) {
            case 0:
                return fileEditor;
            case 1:
              return colourEditor;
        }
        return super.getCellEditor(row, column);
    }


    public boolean isCellEditable(int row, int column) {
        switch (column) {
            case 0:
                return true;
            case 1:
                // colour
                return !isVoidRow(row);
        }
        return super.isCellEditable(row, column);
    }


    public void setValueAt(Object value, int row, int column) {

        if (column == 0) {
            // The value must be non-null, because toString is called on it.
            String valString = value.toString();

            // a chosen package subtree comes back as "pkg.*"; keep only the package name
            if (valString.endsWith(".*")) {
                // For example, "com.foo.*" is stored as "com.foo".
                valString = valString.substring(0, valString.length() - 2);
            }

            super.setValueAt(valString, row, column);
        } else {
            super.setValueAt(value, row, column);
        }
    }


    /**
     * Code Browser CodeChooser derivation for when it's used for selecting package folders in the package assignments table (overrides getSelectedClass())
     */
    public static class AssignPackagesCodeChooser extends CodeChooser {

        public AssignPackagesCodeChooser(int mode, int options, CodeTreeModelFactory fact) {
            super(mode, options, fact);
        }


        /**
         * Reads the class file and returns null when no class name is found or the format is
         * invalid; otherwise it returns one CodeAdapter holding just the package name.
         */
        protected CodeIF[] getSelectedClass(File file) {

            ClassReader classReader = new ClassReader(file);
            String className = classReader.getClassName(); // full name, like "com.foo.bad.Bar"
            if (className == null || !classReader.isClassFormatValid()) {
                return null;
            }
            int dotIndex = className.lastIndexOf('.');
            String packageName = null;
            if (dotIndex != -1) {
                // For example, "com.foo.bad.Bar" is cut at its last dot to give "com.foo.bad".
                packageName = className.substring(0, dotIndex);
            } // classes in the default package
            else {
                // A class with no dot in its name is in the default package, which is recorded as
                // ".".
                packageName = ".";
            }

            CodeIF classItems[] = new CodeIF[1];
            classItems[0] = new CodeAdapter(packageName);

            return classItems;
        }
    }
}
