/*
 * Builds a panel where the user picks a Java executable path and, when constructed with
 * needsJVMArgs true, a list of JVM arguments. The path field is seeded by a VMTableModel that
 * merges the field's current text, the paths remembered in the ini file under Wizard/JVMName, and
 * the two paths reported by JPUtil, with one row checked as the selected VM. The "..." button
 * opens a VMSelector over that same model. Saving the selector writes the non-empty paths back to
 * the ini file and copies the checked path into the field. A model listener records edits so a
 * save can mark the run settings modified.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.BrowseCallbackAdapter;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.util.OSUtilities;
import com.klg.dratafen.wizard.table.BasicCellEditor;
import com.klg.dratafen.wizard.table.BasicTableModel;
import com.klg.dratafen.wizard.table.BasicTableView;
import com.klg.dratafen.wizard.table.TableRowHeader;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class VMPanel extends JPanel {

  /**
   * Each VMSelector body creates a new view for the shared model; the previous view is
   * unregistered from the model first.
   */
  private VMTableView table;
  private JTextField argsText;
  private JTextField jvmText;
  private VMTableModel model;
  /**
   * Set by modifiedListener on any model change, cleared each time a selector body is built, and
   * read in saveSettings.
   */
  private boolean jvmTableModified;
  /**
   * Created only when argument fields are requested, so it stays null otherwise; it is handed to
   * the table button built next to argsText.
   */
  private Vector jvmArgs;
  /**
   * Number of rows the selector's viewport shows; the viewport height is the row height times this
   * count.
   */
  private int defaultRows = 3;
  private JDialog owner;
  /**
   * True when the panel has no argument fields; a selector save then never flags the run settings
   * as modified.
   */
  private boolean calledToGetJVM;
  /**
   * A single instance, so createBody can remove it and add it again without registering it twice.
   */
  private TableModifiedListener modifiedListener = new TableModifiedListener();

  public VMPanel(JDialog owner) {
    this(owner, true);
  }

  public VMPanel(JDialog owner, boolean needsJVMArgs) {

    this.owner = owner;
    calledToGetJVM = !needsJVMArgs;

    EmptyBorder labelBorder = new EmptyBorder(0, 3, 0, 0);

    JPanel vmPanel = new PreferredHeightPanel();
    vmPanel.setLayout(new BorderLayout());
    String jvmLabelText = JPResourceManager.getInstance().getString("JVM");
    // The asterisk marks the field as required, which matches the RequiredFields note that is
    // added only in this mode.
    if (needsJVMArgs) {
      jvmLabelText = '*' + jvmLabelText;
    }
    JLabel jvmLabel = new JLabel(jvmLabelText);
    jvmLabel.setBorder(labelBorder);
    vmPanel.add(jvmLabel, BorderLayout.NORTH);

    JPanel jvmPanel = new PreferredHeightPanel();
    jvmPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
    jvmText = new JTextField(35);
    jvmPanel.add(jvmText);

    JButton jvmButton = new JButton("...");
    jvmButton.setMargin(new Insets(2, 2, 2, 2));

    jvmButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A new selector is created on every click, but each one edits the same model held by the
        // panel.
        VMSelector dlg = new VMSelector(jvmText);
        dlg.pack();
        // Place the dialog in the center of the screen
        Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension d = dlg.getSize();
        // The height is fixed after pack and the packed width is kept. For example, on a 1920x1080
        // screen with a width of 400, the origin is (960-200, 540-164) = (760, 376), using integer
        // division.
        d.height = 329;
        dlg.setSize(d);
        dlg.setBounds(s.width / 2 - d.width / 2, s.height / 2 - d.height / 2, d.width, d.height);
        dlg.setVisible(true);
      }
    });

    jvmPanel.add(jvmButton);
    vmPanel.add(jvmPanel, BorderLayout.CENTER);

    JPanel argsPanel = null;
    if (needsJVMArgs) {
      argsPanel = new PreferredHeightPanel();
      argsPanel.setLayout(new BorderLayout());
      JLabel argsLabel = new JLabel(JPResourceManager.getInstance().getString("JVMArguments"));
      argsLabel.setBorder(labelBorder);
      argsPanel.add(argsLabel, BorderLayout.NORTH);
      JPanel argsFieldPanel = new PreferredHeightPanel();
      argsFieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
      argsText = new JTextField(35);
      // Typing is disabled; the only control next to the field is the table button, which is
      // created with this field and jvmArgs.
      argsText.setEditable(false);
      argsFieldPanel.add(argsText);
      jvmArgs = new Vector();
      argsFieldPanel.add(Utils.createTableButton(DrataFen.app.getTopFrame(), argsText, jvmArgs, " ",
          "JVMArgsPerLine", "JVMArguments"));
      argsPanel.add(argsFieldPanel, BorderLayout.CENTER);
    }

    PreferredHeightPanel requiredPanel = null;
    if (needsJVMArgs) {
      requiredPanel = new PreferredHeightPanel();
      requiredPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      JLabel requiredLabel = new JLabel(JPResourceManager.getInstance().getString("RequiredFields"));
      requiredLabel.setFont(new Font("Dialog", Font.ITALIC, 10));
      requiredPanel.add(requiredLabel);
    }

    JPanel contentPanel = new JPanel();
    BoxLayout layout = new BoxLayout(contentPanel, BoxLayout.Y_AXIS);
    contentPanel.setLayout(layout);
    contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    contentPanel.add(vmPanel);
    if (needsJVMArgs) {
      contentPanel.add(Box.createVerticalStrut(5));
      contentPanel.add(argsPanel);
      contentPanel.add(Box.createVerticalStrut(5));
      contentPanel.add(requiredPanel);
    }
    setLayout(new BorderLayout());
    // Placing the content WEST keeps it at its preferred width instead of letting it stretch.
    add(contentPanel, BorderLayout.WEST);
    // Runs last because init reads jvmText, which must exist by then.
    init();
  }

  public void init() {
    // model must be assigned before getSelectedVM runs, because that method reads the outer model
    // field rather than its own instance.
    model = new VMTableModel(jvmText.getText());
    jvmText.setText(model.getSelectedVM());
  }

  /**
   * Returns null when the panel was built without argument fields.
   */
  public Vector getJVMOptions() {
    return jvmArgs;
  }

  public String getJVM() {
    return jvmText.getText().trim();
  }

  public VMTableModel getTableModel() {
    return model;
  }

  public JTextField getJVMField() {
    return jvmText;
  }

  class TableModifiedListener implements TableModelListener {

    public void tableChanged(TableModelEvent e) {
      jvmTableModified = true;
    }
  }

  /**
   * A check-box editor whose committed value is always TRUE. The view uses it as both the editor
   * and the renderer of the select column.
   */
  static class SelectEditor extends BasicCellEditor {

    private JCheckBox check;

    public SelectEditor() {
      super(new JCheckBox());
      check = (JCheckBox) getComponent();
      check.setBorder(null);
    }

    public Object getCellEditorValue() {
      return Boolean.TRUE;
    }
  }

  /**
   * Has two columns: a Boolean check and a path string. After setSelectedVM, at most one row holds
   * TRUE.
   */
  public class VMTableModel extends BasicTableModel {

    static final int SELECT_COL = 0, JVM_COL = 1;
    /**
     * -1 means no row has been chosen yet; ensureBasicJVMs uses this to fall back to row 0.
     */
    private int selectRow = -1;

    /**
     * Rows are built in order: the given default (checked), then remembered paths that differ from
     * it, then missing basic JVMs, then padding. Null remembered entries are skipped.
     */
    public VMTableModel(String defaultjvm) {

      addColumn(" ");
      addColumn(JPResourceManager.getInstance().getString("JVMs"));
      String[] prevJVMs = JPIniFileManager.getInstance().getIniStringList("Wizard", "JVMName", null);
      File defaultjvmFile = null;
      if (defaultjvm != null && defaultjvm.length() > 0) {
        addRow(newRow(defaultjvm));
        setSelectedVM(0);
        defaultjvmFile = new File(defaultjvm);
      }

      for (int i = 0; prevJVMs != null && i < prevJVMs.length; i++) {
        // File.equals compares abstract pathnames, so the comparison is textual and does not look
        // at the file system.
        if (prevJVMs[i] != null && !(new File(prevJVMs[i])).equals(defaultjvmFile)) {
          addRow(newRow(prevJVMs[i]));
        }
      }
      ensureBasicJVMs();
      // At least one empty row is always added. For example, 2 rows become 5, and 6 rows become 7.
      while (true) {
        addRow(createEmptyRow());
        if (getRowCount() >= 5) {
          break;
        }
      }
    }

    /**
     * Appends the paths from getJava2Path and getJavaHome unless a row already holds an equal
     * File. When no row is checked yet, it checks row 0.
     */
    private void ensureBasicJVMs() {
      String basicJVM = JPUtil.getJava2Path(null);
      String secondJVM = JPUtil.getJavaHome();
      File basic = null;
      File secondary = null;
      if (basicJVM != null) {
        basic = new File(basicJVM);
      }
      if (secondJVM != null) {
        secondary = new File(secondJVM);
      }
      // When both lookups give the same path, only the secondary one is kept, so the path is added
      // once.
      if (basic != null && basic.equals(secondary)) {
        basic = null;
      }

      for (int i = 0; i < getRowCount(); i++) {
        String jvm = (String) getValueAt(i, JVM_COL);
        if (jvm != null) {
          File f = new File(jvm);
          if (f.equals(basic)) {
            basic = null;
          }
          if (f.equals(secondary)) {
            secondary = null;
          }
        }
      }

      if (basic != null) {
        addRow(newRow(basic.getPath()));
      }
      if (secondary != null) {
        addRow(newRow(secondary.getPath()));
      }
      // With an empty default, the first remembered path (or the first basic JVM) becomes the
      // selection.
      if (selectRow == -1 && getRowCount() > 0) {
        setSelectedVM(0);
      }
    }

    /**
     * Produces an unchecked row with an empty path; isVoidRow and the view treat the empty string
     * as an unused row.
     */
    public Vector createEmptyRow() {
      Vector vector = new Vector();
      vector.add(Boolean.FALSE);
      vector.add("");
      return vector;
    }

    private Vector newRow(String filename) {
      Vector v = createEmptyRow();
      v.setElementAt(filename, JVM_COL);
      return v;
    }

    /**
     * Compares by identity with Boolean.TRUE. This works because this code only ever stores the
     * Boolean.TRUE and Boolean.FALSE constants. Returns "" when no row is checked.
     */
    public String getSelectedVM() {
      String vm = "";
      for (int i = 0; i < model.getRowCount(); i++) {
        if (model.getValueAt(i, SELECT_COL) == Boolean.TRUE) {
          vm = (String) model.getValueAt(i, JVM_COL);
          break;
        }
      }
      return vm;
    }

    /**
     * Only non-empty paths are returned, in row order, so the padding rows are never saved to the
     * ini file.
     */
    public String[] getVMList() {
      ArrayList boxList = new ArrayList();
      for (int i = 0; i < getRowCount(); i++) {
        String value = (String) getValueAt(i, JVM_COL);
        if (value != null && value.length() > 0) {
          boxList.add(value);
        }
      }
      Object[] arr = boxList.toArray();
      String[] result = new String[arr.length];
      for (int i = 0; i < arr.length; i++) {
        result[i] = arr[i].toString();
      }
      return result;
    }

    public boolean isVoidRow(int row) {
      Object val = getValueAt(row, JVM_COL);
      return val.toString().length() == 0;
    }

    /**
     * Sets TRUE on rowIndex and FALSE on every other row; an index outside the table clears them
     * all. These writes go to SELECT_COL, so the override below does not recurse.
     */
    public void setSelectedVM(int rowIndex) {
      selectRow = rowIndex;
      for (int i = 0; i < getRowCount(); i++) {
        setValueAt(i == rowIndex ? Boolean.TRUE : Boolean.FALSE, i, SELECT_COL);
      }
    }

    /**
     * Writing a new non-empty path checks that row; for example, browsing a path into empty row 4
     * makes row 4 the selection. The comparison must happen before super stores the value,
     * otherwise the old value would already be replaced.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      if (columnIndex == JVM_COL) {
        if (aValue != null && !aValue.equals(getValueAt(rowIndex, columnIndex))
            && aValue.toString().length() > 0) {
          setSelectedVM(rowIndex);
        }
        super.setValueAt(aValue, rowIndex, columnIndex);
      } else {
        super.setValueAt(aValue, rowIndex, columnIndex);
      }
    }

  }

  final class VMTableView extends BasicTableView {

    private FileCellEditor editor;
    private BasicCellEditor selectEditor;
    private TableCellRenderer selectRenderer;
    BrowseCallbackAdapter cb;

    public VMTableView() {
      getTableHeader().setReorderingAllowed(false);
      getTableHeader().setResizingAllowed(false);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Name of the executable that the chooser's filter accepts on the current platform.
      final String javaSpec = OSUtilities.isWindows ? "java.exe" : "java";
      cb = new BrowseCallbackAdapter(new JTextField()) {
        public JFileChooser browseStart() {
          JFileChooser chooser = super.browseStart();
          // The filter is added only when the chooser has fewer than two filters, so a chooser
          // that already has an extra filter does not get another.
          if (chooser.getChoosableFileFilters().length < 2) {
            chooser.setFileFilter(new FileFilter() {
              public boolean accept(File file) {
                // The name is lowercased before comparing, so "Java.EXE" matches "java.exe" on
                // Windows. Directories always pass so the user can navigate.
                return file.isDirectory() || file.getName().toLowerCase().equals(javaSpec);
              }

              public String getDescription() {
                return JPResourceManager.getInstance().getString("JVMFile");
              }
            });
          }
          return chooser;
        }

        public void browseEnd(JFileChooser chooser, int result) {
          super.browseEnd(chooser, result);
          // force editingStopped, so that the cellEditorValue can be set and added to table at once.
          VMTableView.this.editingStopped(null);
        }
      };
      editor = new FileCellEditor(cb);
      selectEditor = new SelectEditor();
      selectRenderer = new SelectEditor();
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
      // The check cell of a row with an empty path cannot be edited, so a blank row can never be
      // selected; path cells are always editable.
      return !(colIndex == VMTableModel.SELECT_COL && getValueAt(rowIndex, VMTableModel.JVM_COL).toString().length() == 0);
    }

    public TableCellRenderer getCellRenderer(int row, int colIndex) {
      switch (colIndex) {
        case VMTableModel.SELECT_COL:
          return selectRenderer;
        case VMTableModel.JVM_COL:
          return editor;
        default:
          return super.getCellRenderer(row, colIndex);
      }
    }

    public TableCellEditor getCellEditor(int rowIndex, int colIndex) {
      switch (colIndex) {
        case VMTableModel.SELECT_COL:
          // Requesting the select editor checks that row immediately, before any edit is
          // committed.
          model.setSelectedVM(rowIndex);
          return selectEditor;
        case VMTableModel.JVM_COL:
          return editor;
        default:
          return null;
      }
    }

    /**
     * Returning null gives the table no row header.
     */
    public TableRowHeader getTableRowHeader() {
      return null;
    }
  }

  final class VMSelector extends OptionsSubDialog {

    private JTextField jvmField;

    public VMSelector(JTextField jvmField) {
      super(owner, owner);
      setTitle(JPResourceManager.getInstance().getString("JVMSelectorTitle"));
      this.jvmField = jvmField;
    }

    /**
     * The old view is unregistered so it stops reacting to model events. The listener is removed
     * and re-added so exactly one copy is registered. The flag is reset so that only edits made in
     * this dialog count.
     */
    public JPanel createBody() {
      if (table != null) {
        model.removeTableModelListener(table);
      }
      table = new VMTableView();
      table.setPreferredScrollableViewportSize(new Dimension(Utils.enSpace(table) * 50, table
          .getRowHeight() * defaultRows));
      table.setModel(model);
      jvmTableModified = false;
      model.removeTableModelListener(modifiedListener);
      model.addTableModelListener(modifiedListener);

      JScrollPane sp = new JScrollPane(table);

      // The check column gets 3 en-spaces and the path column 100, so most of the width goes to
      // the path.
      table.getColumnModel().getColumn(0).setPreferredWidth(Utils.enSpace(sp) * 3);
      table.getColumnModel().getColumn(1).setPreferredWidth(Utils.enSpace(sp) * 100);

      JPanel bkPanel = new JPanel();
      bkPanel.setLayout(new BorderLayout());

      bkPanel.add(sp, BorderLayout.CENTER);
      return bkPanel;
    }

    public void saveSettings() {
      // Stores only the non-empty paths, then copies the checked row's path into the panel's field.
      JPIniFileManager.getInstance().setIniValue("Wizard", "JVMName", model.getVMList());

      for (int i = 0; i < model.getRowCount(); i++) {
        if (model.getValueAt(i, VMTableModel.SELECT_COL) == Boolean.TRUE) {
          String name = (String) model.getValueAt(i, VMTableModel.JVM_COL);
          jvmField.setText(name);
          break;
        }
      }

      // Only real edits mark the run settings modified, and only when the panel also collects JVM
      // arguments.
      if (jvmTableModified && !calledToGetJVM) {
        RunSettingsMgr.getInstance().setSettingsModified(true);
      }
    }

    public String getHelpLink() {
      return JPResourceManager.getInstance().getHelp("JVMSelector");
    }

  }

}
