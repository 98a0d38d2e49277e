/*
 * Edits the list of source path entries in a one-column table and persists it as a string list in
 * the ini file. loadSettings reads the list into sourcepath, createView fills the table from it
 * and pads with empty rows, and storeSettings rebuilds sourcepath from the non-empty rows before
 * writing the ini entry or deleting it. Insert, delete, move up and move down buttons act on the
 * selected row through actionPerformed, and any model change marks the settings dirty.
 * addToSourcePath appends one entry and writes the whole list straight to the ini file. The Dummy
 * key with an empty value is the only default passed to the base class.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.BrowseCallbackAdapter;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.components.JPButton;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.layouts.JPVerticalFlowLayout;
import com.klg.dratafen.util.OSUtilities;
import com.klg.dratafen.wizard.FileCellEditor;
import com.klg.dratafen.wizard.Utils;
import com.klg.dratafen.wizard.table.BasicTableModel;
import com.klg.dratafen.wizard.table.BasicTableView;
import com.klg.dratafen.wizard.table.TableRowHeader;
import com.raldaro.commonui.editor.Editable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class SourcePathOptions extends BasicMutableSettings implements ActionListener
{
    protected static final String CATEGORY      = "SourcePathCategory";
    protected static final String DESCRIPTION   = "SourcePathDescription";
    protected static final String DUMMY_KEY     = "Dummy";
    protected static final String INI_KEY       = "SourcePath";
    protected static final String HELP_KEY      = "SourcePath";

    /**
     * The table always holds at least this many rows; empty rows fill the rest.
     */
    protected static final int MINIMUM_ROW_COUNT = 12;

    /**
     * Entries in display order. It is null until loadSettings runs, so addToSourcePath and
     * createView must come after a load.
     */
    private Vector sourcepath;

    protected BasicTableView table;
    protected BasicTableModel model;
    protected FileCellEditor editor;
    protected TableCellRenderer renderer;
    private JPButton insertButton;
    private JPButton deleteButton;
    private JPButton moveUpButton;
    private JPButton moveDownButton;

    public SourcePathOptions()
    {
        super(getResource(CATEGORY),
              getResource(DESCRIPTION),
              new Object[] { DUMMY_KEY, "" });
        setHelpKey(HELP_KEY);
    }
    
    public Vector getSourcepath()
    {
        return sourcepath;
    }
    
    public void addToSourcePath(String s)
    {
        // On Windows, forward slashes become backslashes before the duplicate check, so "C:/src"
        // and "C:\src" count as the same entry.
        if (OSUtilities.isWindows)
        {
            s = s.replace('/', '\\');
        }

        // Only a new entry is added and saved, and the whole list is rewritten each time. An open
        // table is not updated by this call.
        if (!this.sourcepath.contains(s))
        {
            this.sourcepath.add(s);
            String[] sp = new String[this.sourcepath.size()];

            for (int i = 0; i<sp.length; i++)
            {
                sp[i] = (String) this.sourcepath.get(i);
            }

            JPIniFileManager.getInstance().setIniValue(CATEGORY, INI_KEY, sp);
        }
    }
    
    public boolean loadSettings(Object object)
    {
        super.loadSettings(object);

        // The empty array is passed as the default, so a missing entry gives an empty sourcepath.
        String[] strings = new String[0];
        String[] sp = JPIniFileManager.getInstance().getIniStringList(CATEGORY, INI_KEY, strings);

        sourcepath = new Vector();
        for (int i = 0; i<sp.length; i++)
        {
            sourcepath.add(sp[i]);
        }
        
        return true;
    }

    public void storeSettings(Object object)
    {
        super.storeSettings(object);
        // When no view was ever built there are no edits to read, so the loaded list stays as it
        // is and the ini file is not touched.
        if (table == null)
        {
            return;
        }
        table.editingStopped(null); // to get new value

        int i;
        sourcepath = new Vector(model.getRowCount());
        for (i = 0; i < model.getRowCount(); i++)
        {
            // Empty padding rows are skipped, so the saved entries keep their relative order with
            // no gaps.
            if (model.isVoidRow(i))
            {
                continue;
            }
            // Values are trimmed before saving, so surrounding spaces typed in a cell are not
            // stored.
            String s = table.getValueAt(i, 0).toString().trim();
            sourcepath.add(s);
        }

        String[] sp = new String[sourcepath.size()];
        for (i = 0; i < sourcepath.size(); i++)
        {
            sp[i] = (String) sourcepath.get(i);
        }

        // An empty list removes the ini entry rather than storing an empty value.
        if (sp.length == 0)
        {
            JPIniFileManager.getInstance().deleteIniEntry(CATEGORY, INI_KEY);
        }
        else
        {
            JPIniFileManager.getInstance().setIniValue(CATEGORY, INI_KEY, sp);
        }
    }

    protected Component createView()
    {
        JPanel helpTextPanel = new JPanel();
        helpTextPanel.setLayout(new BorderLayout());
        helpTextPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
        JPLabel helpTextLabel = new JPLabel("SourceHelpText");
        helpTextLabel.setFont(new java.awt.Font("Serif", Font.PLAIN, 12));
        helpTextPanel.add(helpTextLabel, BorderLayout.CENTER);
        model = new BasicTableModel();
        model.addColumn(JPResourceManager.getInstance().getString("SourceDirectoryColumn"));
        editor = new FileCellEditor(new SourceCallback(new JTextField()));
        // The file cell editor also serves as the renderer, so cells look the same whether or not
        // they are being edited.
        renderer = editor;
        // Every cell uses the same editor, and returning null from createDefaultTableRowHeader
        // leaves the table without a row header.
        table = new BasicTableView(model)
        {
            public TableCellEditor getCellEditor(int row, int column)
            {
                return editor;
            }
            public TableCellRenderer getCellRenderer(int row, int column)
            {
                return renderer != null ? renderer : super.getCellRenderer(row, column);
            }
            public TableRowHeader createDefaultTableRowHeader()
            {
                return null;
            }
        };
        // Clears whatever rows the new model starts with before the entries are loaded.
        for (int i = model.getRowCount() - 1; i >= 0; i--)
        {
            model.deleteRow(i); // remove empty row
        }

        for (int i = 0; i < this.sourcepath.size(); i++)
        {
            Vector rowData = new Vector();
            rowData.add(this.sourcepath.get(i));
            model.addRow(rowData);
        }
        // The do-while always adds at least one empty row, so there is a blank row to type into
        // even when the list is already long. For example, 3 entries get 9 empty rows to reach 12,
        // while 15 entries get one, for 16 rows.
        do
        {
            model.addRow(model.createEmptyRow());
        }
        while (model.getRowCount() < MINIMUM_ROW_COUNT);

        // The column width comes from the preferred width of a 33-column text field; the viewport
        // is capped at that width and 150 pixels high.
        Dimension dim = new JTextField(33).getPreferredSize();
        table.getColumnModel().getColumn(0).setPreferredWidth(dim.width);

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JPanel centralPanel = createCentralPanel();

        centralPanel.add(helpTextPanel, BorderLayout.NORTH);

        table.getColumnModel().getColumn(0).setPreferredWidth(dim.width);
        Dimension max = new Dimension(dim.width, 150);
        table.setPreferredScrollableViewportSize(max);

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent listSelectionEvent)
            {
                // Intermediate events fired while the selection is still changing are ignored;
                // only the final selection updates the buttons.
                if (listSelectionEvent.getValueIsAdjusting())
                {
                    return;
                }
                ListSelectionModel sel = (ListSelectionModel) listSelectionEvent.getSource();
                if (sel.isSelectionEmpty())
                {
                    moveUpButton.setEnabled(false);
                    moveDownButton.setEnabled(false);
                }
                else
                {
                    int i = sel.getMinSelectionIndex();
                    // Moving is enabled only on a row with content, so empty padding rows cannot
                    // be moved up or down.
                    boolean enabled = !model.isVoidRow(i);
                    moveUpButton.setEnabled(enabled);
                    moveDownButton.setEnabled(enabled);
                }
            }
        });

        model.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent tableModelEvent)
            {
                // Every model change, including cell edits and the row buttons' effects, marks the
                // settings dirty.
                notifyDirtyListener(true);
            }
        });

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        contentPanel.add(centralPanel);
        JPanel wrapper = new JPanel();
        wrapper.setLayout(new BorderLayout());
        wrapper.add(contentPanel, BorderLayout.WEST);
        return wrapper;
    }
    
    protected JPanel createCentralPanel()
    {
        JScrollPane scrollPane = new JScrollPane(table);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(JPResourceManager.getInstance().getString("SourceFileLocations")));
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(createRowControlsPanel(), BorderLayout.SOUTH);
        return panel;
    }

    protected JPanel createRowControlsPanel()
    {
        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout());

        JPanel insertDeletePanel = new JPanel();
        insertDeletePanel.setLayout(new JPVerticalFlowLayout());
        insertButton = new JPButton(JPResourceManager.getInstance().getString("Insert"));
        insertDeletePanel.add(insertButton);
        deleteButton = new JPButton(JPResourceManager.getInstance().getString("Delete"));
        insertDeletePanel.add(deleteButton);
        buttons.add(insertDeletePanel);

        JPanel movePanel = new JPanel();
        movePanel.setLayout(new JPVerticalFlowLayout());
        moveUpButton = new JPButton(JPResourceManager.getInstance().getString("tableMoveUp"));
        movePanel.add(moveUpButton);
        moveDownButton = new JPButton(JPResourceManager.getInstance().getString("tableMoveDown"));
        movePanel.add(moveDownButton);
        buttons.add(movePanel);

        insertButton.addActionListener(this);
        deleteButton.addActionListener(this);
        moveUpButton.addActionListener(this);
        moveDownButton.addActionListener(this);

        // The move buttons start disabled until the selection listener sees a non-empty row
        // selected.
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);

        return buttons;
    }

    // implements ActionListener

    public void actionPerformed(ActionEvent evt)
    {
        // Ending any open edit first makes each button act on the text the user has typed.
        table.editingStopped(null); // to get new value

        Object source = evt.getSource();
        int row = table.getFirstSelectedRow();
        // With no row selected every button does nothing, insert and delete included.
        if (row == -1)
        {
            return;
        }
        if (source == insertButton)
        {
            table.insertRow(row);
            // After inserting, the selection is set to the same index and scrolled into view.
            table.setRowSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, 0, false));
        }
        else if (source == deleteButton)
        {
            table.deleteRow(row);
            // A delete is topped back up with one empty row when it drops the count below the
            // minimum. For example, 12 rows become 11 and then 12 again.
            if (model.getRowCount() < MINIMUM_ROW_COUNT)
            {
                model.addRow(model.createEmptyRow());
            }
            // The selection stays at the same index, which now holds the row that followed the
            // deleted one, or moves to the new last row when the last row was deleted.
            if (row >= model.getRowCount())
            {
                row = model.getRowCount() - 1;
            }
            table.setRowSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, 0, false));
        }
        else if (source == moveUpButton)
        {
            // The first row cannot move up; the check on to repeats this case.
            if (row == 0)
            {
                return;
            }
            int to = row - 1;
            if (to < 0)
            {
                return;
            }

            model.moveRow(row, to);
            table.setRowSelectionInterval(to, to);
            table.scrollRectToVisible(table.getCellRect(to, 0, false));
        }
        else if (source == moveDownButton)
        {
            int to = row + 1;
            // The last row cannot move down. For example, with 12 rows and row 11 selected, to is
            // 12, which exceeds 11, so nothing happens.
            if (to > table.getModel().getRowCount() - 1)
            {
                return;
            }
            model.moveRow(row, to);
            table.setRowSelectionInterval(to, to);
            table.scrollRectToVisible(table.getCellRect(to, 0, false));
        }
    }

    public int getEditableCount()
    {
        // No editables are exposed; the table is the only editing interface, and getEditable
        // returns null for any n.
        return 0;
    }

    public Editable getEditable(int n)
    {
        return null;
    }

    /**
     * Chooser filter: directories always pass so the user can navigate, while a file passes only
     * when its lowercased extension equals ".jar" or ".zip". Files with no extension are rejected.
     */
    static class SourceFileFilter extends FileFilter
    {
        public boolean accept(File f)
        {
            if (f.isDirectory())
            {
                return true;
            }
            String extension = Utils.getExtension(f);
            if (extension != null)
            {
                extension = extension.toLowerCase();
                return extension.equals(".jar") ||
                        extension.equals(".zip");
            }
            return false;
        }

        public String getDescription()
        {
            return JPResourceManager.getInstance().getString("JavaSourceFiles");
        }
    }

    /**
     * Browse callback for the cell editor. Its chooser allows both files and directories and uses
     * SourceFileFilter as its only filter.
     */
    final static class SourceCallback extends BrowseCallbackAdapter
    {
        private JFileChooser fc;

        public SourceCallback(javax.swing.JTextField c)
        {
            super(c, JFileChooser.FILES_AND_DIRECTORIES);
        }

        public javax.swing.JFileChooser browseStart()
        {
            // The all-files choice is removed so only SourceFileFilter applies, and the chooser is
            // kept in fc.
            fc = super.browseStart();
            fc.setAcceptAllFileFilterUsed(false);
            fc.setFileFilter(new SourceFileFilter());
            return fc;
        }
    }
}
