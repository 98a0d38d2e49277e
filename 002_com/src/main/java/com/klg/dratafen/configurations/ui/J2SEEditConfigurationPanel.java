/*
 * Builds and drives a Swing form for viewing and editing one Java application launch
 * configuration: name, main class, working directory, program arguments, classpath, JVM path and
 * JVM options. The list setters copy configuration values into vectors and list models owned by
 * the panel, and the table buttons edit those same vectors, which the save handler later reads
 * back into the configuration. The save/edit button has two states. In display state a click asks
 * the owning manager panel to start an edit. In edit state a click validates the fields, stores
 * them, commits through the owner and returns to display state, while cancel restores the previous
 * configuration. Nested classes add a JVM chooser dialog backed by a table of JVM paths kept in
 * the ini file, plus browse callbacks for classpath entries and the main class.
 */
package com.klg.dratafen.configurations.ui;

import com.klg.dratafen.BrowseCallbackAdapter;
import com.klg.dratafen.BrowseCallbackIF;
import com.klg.dratafen.ErrorDescription;
import com.klg.dratafen.ErrorDialog;
import com.klg.dratafen.ErrorPanel;
import com.klg.dratafen.JPClassChooser;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.SystemInterface;
import com.klg.dratafen.components.BrowseButton;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.configurations.AbstractConfiguration;
import com.klg.dratafen.configurations.J2SEConfiguration;
import com.klg.dratafen.configurations.J2SEConfigurationManager;
import com.klg.dratafen.util.OSUtilities;
import com.klg.dratafen.wizard.FileCellEditor;
import com.klg.dratafen.wizard.OptionsSubDialog;
import com.klg.dratafen.wizard.Utils;
import com.klg.dratafen.wizard.table.BasicCellEditor;
import com.klg.dratafen.wizard.table.BasicTableModel;
import com.klg.dratafen.wizard.table.BasicTableView;
import com.klg.dratafen.wizard.table.TableRowHeader;
import com.raldaro.commonui.panel.PreferredHeightPanel;
import com.raldaro.dratafen.support.jplfile.JplFileConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * A GUI panel which contains input fields for creating or managing a J2SEConfiguration
 **/
public class J2SEEditConfigurationPanel extends AbstractEditConfigurationPanel implements ActionListener, ListDataListener {
  /**
   * Height, in rows, of the JVM selector table's visible viewport. The model always pads the table
   * to at least five rows, so not every row may be visible without scrolling.
   */
  private static int DEFAULT_ROWS = 3;
  /**
   * The configuration which is being edited
   */
  private J2SEConfiguration configuration;
  /**
   * Kept as a field because the main class chooser is created with this panel as its parent
   * component.
   */
  private PreferredHeightPanel mainClassPanel;
  /**
   * The full class name of the main class
   */
  private JTextField mainClassField;
  private BrowseButton mainClassBrowseButton;
  private JTextField workingDirField;
  private BrowseButton workingDirBrowseButton;
  private JTextField classArgumentsField;
  /**
   * Argument vector handed to the program arguments table button during construction.
   * setClassArguments refills this same object in place, so the button keeps seeing current
   * values.
   */
  private Vector classArguments;
  private JButton classArgumentsTableButton;
  private JList classArgumentsList;
  private DefaultListModel classArgumentsListModel;
  /**
   * Passed to the classpath table button but never added to the layout; the classpath is shown
   * only through classpathList.
   */
  private JTextField classpathField;
  private JButton classpathTableButton;
  /**
   * Classpath vector shared with the classpath table button and refilled in place by setClasspath;
   * its size decides whether save can be enabled.
   */
  private Vector classpath;
  private JList classpathList;
  private DefaultListModel classpathListModel;
  /**
   * The path to the java command line JVM.
   */
  private JTextField jvmField;
  private JButton jvmTableButton;
  /**
   * The text field backing the JVM arguments table.
   */
  private JTextField jvmArgumentsField;
  private JButton jvmArgumentsTableButton;
  private Vector jvmArguments;
  private JPanel jvmArgsPanel;
  private JList jvmOptionsList;
  private DefaultListModel jvmOptionsListModel;
  /**
   * Core classpath entries; the classpath renderer shows a list entry in italics when its text
   * equals one of these.
   */
  private Vector j2seElements;
  /**
   * Configuration in effect before the current edit started; the cancel handler switches back to
   * it.
   */
  private J2SEConfiguration oldConfiguration;
  /**
   * Manager panel that receives the edit, add, rename, commit and mode calls from the button
   * handler; only the two-argument constructor sets it.
   */
  private J2SEManageConfigurationsPanel owner;

  /**
   * Builds the panel without its save/cancel button row, and with no owner.
   */
  public J2SEEditConfigurationPanel(J2SEConfiguration configuration) {
    this.configuration = configuration;

    initUI(false);
  }

  /**
   * Builds the panel with the save/cancel button row; button actions are routed to the given
   * owner.
   */
  public J2SEEditConfigurationPanel(J2SEConfiguration configuration, J2SEManageConfigurationsPanel owner) {
    this.owner = owner;
    this.configuration = configuration;

    initUI(true);
  }

  /**
   * Construct the GUI components which comprise this panel.
   *
   * @param showButtons if true, the configuration edit save/cancel buttons will be created and added to the panel.
   */
  private void initUI(boolean showButtons) {
    JPResourceManager resources = JPResourceManager.getInstance();

    // Left-only indent shared by most field labels; the name label uses its own border with a
    // bottom gap.
    Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
    // Configuration name
    PreferredHeightPanel configNamePanel = new PreferredHeightPanel();
    configNamePanel.setLayout(new BorderLayout());

    // A leading asterisk marks the required fields, which are the same four fields that
    // checkMandatoryFields tests.
    JLabel nameLabel = new JLabel("*" + resources.getString("Name"));
    nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 2, 0));
    configNamePanel.add(nameLabel, BorderLayout.NORTH);

    JPanel namePanel = new PreferredHeightPanel();
    namePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
    nameField = new JTextField(35);
    namePanel.add(nameField);
    configNamePanel.add(namePanel, BorderLayout.CENTER);

    // Main class
    mainClassPanel = new PreferredHeightPanel();
    mainClassPanel.setLayout(new BorderLayout());

    JLabel mainClassLabel = new JLabel("*" + resources.getString("MainClass"));
    mainClassLabel.setBorder(emptyBorder);
    mainClassPanel.add(mainClassLabel, BorderLayout.NORTH);

    JPanel mainClassInputPanel = new PreferredHeightPanel();
    mainClassInputPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
    mainClassField = new JTextField(35);
    mainClassInputPanel.add(mainClassField);
    mainClassBrowseButton = new BrowseButton(new MainClassCallback());
    mainClassInputPanel.add(mainClassBrowseButton);
    mainClassPanel.add(mainClassInputPanel, BorderLayout.CENTER);

    // Working directory
    PreferredHeightPanel workingDirPanel = new PreferredHeightPanel();
    workingDirPanel.setLayout(new BorderLayout());

    JLabel workingDirLabel = new JLabel(resources.getString("WorkingDirectory"));
    workingDirLabel.setBorder(emptyBorder);
    workingDirPanel.add(workingDirLabel, BorderLayout.NORTH);

    PreferredHeightPanel dirPanel = new PreferredHeightPanel();
    dirPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
    workingDirField = new JTextField(35);
    dirPanel.add(workingDirField);
    // The adapter is given the working directory field and restricts the chooser to directories
    // only.
    workingDirBrowseButton = new BrowseButton(new BrowseCallbackAdapter(workingDirField, JFileChooser.DIRECTORIES_ONLY));
    dirPanel.add(workingDirBrowseButton);
    workingDirPanel.add(dirPanel, BorderLayout.CENTER);

    // Program arguments
    PreferredHeightPanel classArgsPanel = new PreferredHeightPanel();
    classArgsPanel.setLayout(new BorderLayout());

    JLabel classArgsLabel = new JLabel(resources.getString("ProgramArguments"));
    classArgsLabel.setBorder(emptyBorder);
    classArgsPanel.add(classArgsLabel, BorderLayout.NORTH);

    PreferredHeightPanel classArgsInputPanel = new PreferredHeightPanel();
    classArgsInputPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
    classArgumentsField = new JTextField(35);
    // The list is disabled so it only displays values; edits go through the table button.
    classArgumentsListModel = new DefaultListModel();
    classArgumentsList = new JList(classArgumentsListModel);
    classArgumentsList.setEnabled(false);
    classArgumentsList.setVisibleRowCount(3);
    classArgsPanel.add(new JScrollPane(classArgumentsList), BorderLayout.CENTER);

    // Initialize the class arguments table and the user input field
    setClassArguments(configuration.getClassArguments(), false);
    // classArguments must already exist when it is passed here, which is why setClassArguments
    // runs just before with false (no list refresh); setConfiguration at the end of construction
    // loads the list. The delimiter string here is space, tab and newline.
    classArgumentsTableButton = Utils.createTableButton(DrataFen.app.getTopFrame(),
      classArgumentsField, classArguments, " \t\n", "ArgumentsPerLine",
      classArgumentsListModel, "ProgramArguments");
    classArgsInputPanel.add(classArgumentsTableButton);
    classArgsPanel.add(classArgsInputPanel, BorderLayout.EAST);

    Dimension dim = classArgsPanel.getPreferredSize();
    // Forces this panel's preferred width to the name field's preferred width while keeping its
    // computed height; the classpath and JVM argument panels do the same.
    dim.width = nameField.getPreferredSize().width;
    classArgsPanel.setPreferredSize(dim);

    // Classpath
    PreferredHeightPanel classpathPanel = new PreferredHeightPanel();
    classpathPanel.setLayout(new BorderLayout());

    JLabel classpathLabel = new JLabel("*" + resources.getString("Classpath"));
    classpathLabel.setBorder(emptyBorder);
    classpathPanel.add(classpathLabel, BorderLayout.NORTH);

    PreferredHeightPanel classpathInputPanel = new PreferredHeightPanel();
    classpathInputPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
    classpathListModel = new DefaultListModel();
    // Registered so classpath changes rerun checkMandatoryFields. The setEditMode(false) call at
    // the end of construction removes it again until editing starts.
    classpathListModel.addListDataListener(this);
    classpathList = new JList(classpathListModel);
    // Shows core entries in italics and draws every entry greyed.
    classpathList.setCellRenderer(new ClasspathListCellRenderer());
    classpathList.setEnabled(false);
    classpathList.setVisibleRowCount(3);
    classpathPanel.add(new JScrollPane(classpathList), BorderLayout.CENTER);

    classpathField = new JTextField(35);
    dim = classpathPanel.getPreferredSize();
    dim.width = nameField.getPreferredSize().width;
    classpathPanel.setPreferredSize(dim);

    // Initialize the classpath table and the user input field
    setClasspath(configuration.getClasspath());
    // Both vectors must be filled before the classpath table button is created, because the button
    // is handed these exact objects.
    setJ2SEElements(configuration.getJ2SEElements());
    // Classpath cells browse through a PathCallback, giving multi-file selection and the
    // remembered last directory; the JTextField passed to it is not used elsewhere.
    FileCellEditor fce = new FileCellEditor(new PathCallback(new JTextField()));
    // Besides the classpath and core-element vectors, the button also receives the working
    // directory field and the list model it should keep in step.
    classpathTableButton = Utils.createClasspathTableButton(classpathField,
      classpath, j2seElements, JplFileConstants.PATH_DELIMITER, "ClasspathPerLine", fce, fce,
      workingDirField, classpathListModel);
    classpathInputPanel.add(classpathTableButton);
    classpathPanel.add(classpathInputPanel, BorderLayout.EAST);

    // JVM
    PreferredHeightPanel jvmPanel = new PreferredHeightPanel();
    jvmPanel.setLayout(new BorderLayout());

    JLabel jvmLabel = new JLabel("*" + resources.getString("JVM"));
    jvmLabel.setBorder(emptyBorder);
    jvmPanel.add(jvmLabel, BorderLayout.NORTH);

    PreferredHeightPanel jvmInputPanel = new PreferredHeightPanel();
    jvmInputPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
    jvmField = new JTextField(35);
    jvmInputPanel.add(jvmField);
    jvmTableButton = new JButton("...");
    jvmTableButton.setMargin(new Insets(2, 2, 2, 2));
    // Each click builds a new VMSelector. The dialog reads jvmField when building its table and
    // writes the chosen path back into jvmField when its settings are saved.
    jvmTableButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        VMSelector vmSelector = new VMSelector();
        vmSelector.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension labelSize = vmSelector.getSize();
        // After pack the packed width is kept but the height is fixed at 329 pixels, and then the
        // dialog is centred. On a 1920x1080 screen with a 600-pixel-wide dialog, x = 960 - 300 =
        // 660 and y = 540 - 164 = 376, since 329/2 is 164 in integer division.
        labelSize.height = 329;
        vmSelector.setSize(labelSize);
        vmSelector.setBounds(screenSize.width / 2 - labelSize.width / 2,
          screenSize.height / 2 - labelSize.height / 2, labelSize.width, labelSize.height);
        vmSelector.setVisible(true);
      }
    });
    jvmInputPanel.add(jvmTableButton);
    jvmPanel.add(jvmInputPanel, BorderLayout.CENTER);

    jvmArgsPanel = new PreferredHeightPanel();
    jvmArgsPanel.setLayout(new BorderLayout());

    JLabel jvmArgumentsLabel = new JLabel(resources.getString("JVMArguments"));
    jvmArgumentsLabel.setBorder(emptyBorder);
    jvmArgsPanel.add(jvmArgumentsLabel, BorderLayout.NORTH);

    PreferredHeightPanel jvmArgsInputPanel = new PreferredHeightPanel();
    jvmArgsInputPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
    jvmOptionsListModel = new DefaultListModel();
    jvmOptionsList = new JList(jvmOptionsListModel);
    jvmOptionsList.setEnabled(false);
    jvmOptionsList.setVisibleRowCount(3);
    jvmArgsPanel.add(new JScrollPane(jvmOptionsList), BorderLayout.CENTER);

    jvmArgumentsField = new JTextField(35);
    dim = jvmArgsPanel.getPreferredSize();
    dim.width = nameField.getPreferredSize().width;
    jvmArgsPanel.setPreferredSize(dim);

    // Initialize the jvm arguments table and the user input field
    setJVMOptions(configuration.getJVMOptions());
    // Only a space is passed as the delimiter for JVM options, whereas program arguments also pass
    // tab and newline.
    jvmArgumentsTableButton = Utils.createTableButton(DrataFen.app.getTopFrame(),
      jvmArgumentsField, jvmArguments, " ",
      "JVMArgsPerLine", jvmOptionsListModel, "JVMArguments");
    jvmArgsInputPanel.add(jvmArgumentsTableButton);
    jvmArgsPanel.add(jvmArgsInputPanel, BorderLayout.EAST);

    // Indicate required fields
    PreferredHeightPanel requiredPanel = new PreferredHeightPanel();
    requiredPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    JLabel requiredLabel = new JLabel(resources.getString("RequiredFields"));
    requiredLabel.setFont(new Font("Dialog", Font.ITALIC, 10));
    requiredPanel.add(requiredLabel);

    JPanel buttonPanel = new PreferredHeightPanel();
    buttonPanel.setLayout(new FlowLayout());

    // The same button acts as Edit in display state and as save while editing; actionPerformed
    // tells the two apart by the current operation.
    saveEditButton = new JButton();
    String editButtonLabel = JPUtil.removeMnemonic(resources.getString("Edit"), saveEditButton);
    saveEditButton.setText(editButtonLabel);
    saveEditButton.addActionListener(this);
    cancelEditButton = new JButton();
    // The cancel text comes from getLabel, while the Edit text comes from getString.
    String cancelButtonLabel = JPUtil.removeMnemonic(resources.getLabel("cancel"), cancelEditButton);
    cancelEditButton.setText(cancelButtonLabel);
    cancelEditButton.addActionListener(this);

    buttonPanel.add(saveEditButton);
    buttonPanel.add(cancelEditButton);

    // Lay them out -- multiple stages
    JPPanel stage2Panel = new JPPanel();
    // Rows are stacked top to bottom with 5-pixel struts between them, and a 10-pixel strut before
    // the JVM row.
    stage2Panel.setLayout(new BoxLayout(stage2Panel, BoxLayout.Y_AXIS));
    stage2Panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    stage2Panel.add(configNamePanel);
    stage2Panel.add(Box.createVerticalStrut(5));
    stage2Panel.add(mainClassPanel);
    stage2Panel.add(Box.createVerticalStrut(5));
    stage2Panel.add(workingDirPanel);
    stage2Panel.add(Box.createVerticalStrut(5));
    stage2Panel.add(classArgsPanel);
    stage2Panel.add(Box.createVerticalStrut(5));
    stage2Panel.add(classpathPanel);
    stage2Panel.add(Box.createVerticalStrut(10));
    stage2Panel.add(jvmPanel);
    stage2Panel.add(Box.createVerticalStrut(5));
    stage2Panel.add(jvmArgsPanel);
    stage2Panel.add(Box.createVerticalStrut(5));
    stage2Panel.add(requiredPanel);

    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
    add(stage2Panel, BorderLayout.CENTER);

    // The buttons are built even when they are not shown, because setEditMode and actionPerformed
    // reference them unconditionally.
    if (showButtons) {
      add(buttonPanel, BorderLayout.SOUTH);
    }

    // Initialize the configuration
    setConfiguration(configuration);
    // Construction ends in display state, with every input disabled and the field listeners
    // detached.
    setEditMode(false);
  }

  /**
   * Enable the configuration components for editing or not.
   */
   public void setEditMode(boolean mode) {
    // Covers every input, browse and table button, plus cancel, but not saveEditButton; its state
    // comes from checkMandatoryFields or the action handler.
    nameField.setEnabled(mode);
    mainClassField.setEnabled(mode);
    mainClassBrowseButton.setEnabled(mode);
    workingDirField.setEnabled(mode);
    workingDirBrowseButton.setEnabled(mode);
    classArgumentsTableButton.setEnabled(mode);
    classpathTableButton.setEnabled(mode);
    jvmField.setEnabled(mode);
    jvmTableButton.setEnabled(mode);
    jvmArgumentsTableButton.setEnabled(mode);
    cancelEditButton.setEnabled(mode);
    // Entering edit mode first recomputes the save button from the current values, then attaches
    // listeners so later typing or classpath changes keep it current. Leaving edit mode detaches
    // them.
    if(mode) {
      checkMandatoryFields();
      addListeners();
    } else {
      removeListeners();
    }
  }

  /**
   * Listens to the classpath list model and to the documents of the name, main class and JVM
   * fields, which is exactly the set that removeListeners undoes.
   */
  private void addListeners() {
    classpathListModel.addListDataListener(this);
    nameField.getDocument().addDocumentListener(this);
    mainClassField.getDocument().addDocumentListener(this);
    jvmField.getDocument().addDocumentListener(this);
  }


  private void removeListeners() {
    classpathListModel.removeListDataListener(this);
    nameField.getDocument().removeDocumentListener(this);
    mainClassField.getDocument().removeDocumentListener(this);
    jvmField.getDocument().removeDocumentListener(this);
  }


  /**
   * Return the main class from the mainClassField
   */
  public String getMainClass() {
    // Trimmed, so input made only of whitespace counts as empty in checkMandatoryFields.
    return mainClassField.getText().trim();
  }


  public void setMainClass(String mainClass) {
    mainClassField.setText(mainClass);
  }


  public String getWorkingDir() {
    return workingDirField.getText().trim();
  }


  public void setWorkingDir(String workingDir) {
    workingDirField.setText(workingDir);
  }


  /**
   * Returns the vector this panel holds, which the save handler passes straight to the
   * configuration.
   */
  public Vector getClassArguments() {
    return classArguments;
  }


  /**
   * Creates the vector on the first call and afterwards clears and refills the same object, so the
   * table button built in initUI still refers to current data. args must not be null; an empty
   * args leaves an empty vector.
   */
  public void setClassArguments(Vector args, boolean updateTableModel) {
    if (classArguments == null) {
      classArguments = new Vector();
    } else {
      classArguments.removeAllElements();
    }

    for (int i = 0; i < args.size(); ++i) {
      classArguments.add(args.elementAt(i));
    }

    if (updateTableModel) {
      // The list model is loaded from the configuration's own argument vector under the key
      // NoClassArguments, not from classArguments.
      setListData("NoClassArguments", classArgumentsListModel, configuration.getClassArguments());
    }
  }


  public Vector getClasspath() {
    return classpath;
  }


  /**
   * Same in-place refill as setClassArguments, but the classpath list model is always refreshed,
   * here from the panel's own vector.
   */
  public void setClasspath(Vector cp) {
    if (classpath == null) {
      classpath = new Vector();
    } else {
      classpath.removeAllElements();
    }
    for (int i = 0; i < cp.size(); i++) {
      classpath.add(cp.elementAt(i));
    }
    setListData("NoClasspath", classpathListModel, classpath);
  }


  /**
   * Set the core classpath elements, which are shown in italics.
   */
  public void setJ2SEElements(Vector cp) {
    // Refills in place like the other setters but touches no list model. The renderer reads this
    // vector whenever it paints, so the italics follow whatever the vector holds at paint time.
    if (j2seElements == null) {
      j2seElements = new Vector();
    } else {
      j2seElements.removeAllElements();
    }
    for (int i = 0; i < cp.size(); i++) {
      j2seElements.add(cp.elementAt(i));
    }
  }


  public String getJVM() {
    return jvmField.getText().trim();
  }


  public void setJVM(String jvm) {
    jvmField.setText(jvm);
  }


  public Vector getJVMOptions() {
    return jvmArguments;
  }


  public Vector getJ2SEElements() {
    return j2seElements;
  }


  /**
   * In-place refill of the vector shared with the JVM arguments table button; the list model is
   * then loaded from the configuration's options under the key NoJVMOptions.
   */
  public void setJVMOptions(Vector options) {
    if (jvmArguments == null) {
      jvmArguments = new Vector();
    } else {
      jvmArguments.removeAllElements();
    }

    for (int i = 0; i < options.size(); i++) {
      jvmArguments.add(options.elementAt(i));
    }

    setListData("NoJVMOptions", jvmOptionsListModel, configuration.getJVMOptions());
  }


  /**
   * Records the outgoing configuration before switching so cancel can return to it. The cast means
   * a configuration of another type throws ClassCastException.
   */
  protected void setConfiguration(AbstractConfiguration config) {
    oldConfiguration = configuration;
    configuration = (J2SEConfiguration)config;
    updateConfigurationComponents();
  }


  protected void setEmptyConfiguration() {
    setConfiguration(new J2SEConfiguration());
  }


  /**
   * Pushes every configuration value into the widgets. Class arguments get true so their list
   * model is refreshed as well, and the core elements are set last, after the classpath list has
   * been loaded.
   */
  protected void updateConfigurationComponents() {
    setConfigurationName(configuration.getName());
    setMainClass(configuration.getMainClass());
    setWorkingDir(configuration.getWorkingDir());
    setClassArguments(configuration.getClassArguments(), true);
    setClasspath(configuration.getClasspath());
    setJVM(configuration.getJVM());
    setJVMOptions(configuration.getJVMOptions());
    setJ2SEElements(configuration.getJ2SEElements());
  }


  /**
   * Highlights the main class field in yellow; none of the six highlight setters restores the
   * original background.
   */
  public void setMainClassBackground() {
    mainClassField.setBackground(Color.yellow);
  }


  public void setWorkingDirBackground() {
    workingDirField.setBackground(Color.yellow);
  }


  public void setJVMBackground() {
    jvmField.setBackground(Color.yellow);
  }


  public void setClassArgumentsBackground() {
    classArgumentsList.setBackground(Color.yellow);
  }


  public void setClasspathBackground() {
    classpathList.setBackground(Color.yellow);
  }


  public void setJVMOptionsBackground() {
    jvmOptionsList.setBackground(Color.yellow);
  }


  /**
   * Validate the configuration data.  If validation errors are found, this
   * method will display them in a dialog.
   *
   * @return true if the configuration data is valid
   */
  protected boolean validateSettings() {
    // Errors are collected so that one dialog lists every problem instead of stopping at the first
    // one.
    Vector errors = new Vector();

    // The name is trimmed for this blank check but compared untrimmed in the duplicate check
    // below.
    if (getConfigurationName().trim().length() == 0) {
      ErrorPanel ep = new ErrorPanel("BlankConfigurationNameHelp", new PreferredHeightPanel());
      errors.add(new ErrorDescription("BlankConfigurationNameLabel", ep));
    }

    // Make sure that the name of the configuration isn't being changed
    // to an existing one
    if (!getConfigurationName().equals(configuration.getName()) &&
        J2SEConfigurationManager.getInstance().configurationNameExists(getConfigurationName())) {
      // Reached only when the typed name differs from the configuration's stored name and the
      // manager already has that name, so keeping an unchanged name never triggers it.
      ErrorPanel ep = new ErrorPanel("ConfigurationNameExistsHelp", new PreferredHeightPanel());
      errors.add(new ErrorDescription("ConfigurationNameExistsLabel", ep));
    }

    // Verify that the selected JVM can be executed
    String jvmPath = getJVM();
    // A JVM path that does not exist passes this check. Only an existing file that SystemInterface
    // reports as not executable is rejected.
    if (new File(jvmPath).exists() && !SystemInterface.canExecute(jvmPath)) {
      ErrorPanel ep = new ErrorPanel("CannotExecuteJVMHelp", new PreferredHeightPanel());
      errors.add(new ErrorDescription("CannotExecuteJVMLabel", ep));
    }

    // With errors the dialog is shown and false is returned, so the caller stays in edit state.
    if (errors.size() == 0) {
      return true;
    } else {
      ErrorDialog errDlg = new ErrorDialog("CreateConfigurationErrors", errors);

      errDlg.pack();
      errDlg.setVisible(true);
    }
    return false;
  }


  protected void checkMandatoryFields() {
    // While operation is DISPLAY the save/edit button state is not recomputed here; the Edit
    // button keeps whatever state it already has.
    if(operation == DISPLAY) return;
    // Checks run in the order name, main class, classpath, JVM, and the first empty one disables
    // save. For example, name "App" with main class "  " trims to empty and disables save whatever
    // the classpath and JVM hold. Save is enabled only when all four are non-empty.
    if (getConfigurationName().length() == 0) {
      saveEditButton.setEnabled(false);
    } else if (getMainClass().length() == 0) {
      saveEditButton.setEnabled(false);
    } else if (getClasspath().size() == 0) {
      // Counts entries in the classpath vector, not rows in the displayed list model.
      saveEditButton.setEnabled(false);
    } else if (getJVM().length() == 0) {
      saveEditButton.setEnabled(false);
    } else {
      saveEditButton.setEnabled(true);
    }
  }


  /**
   * Handle button clicks -- EDIT/SAVE or CANCEL.  Validate settings
   * when saving, and display an error dialog if there are errors.
   */
  public void actionPerformed(ActionEvent ae) {
    Object source = ae.getSource();
    
    if (source == saveEditButton) {
      // When operation is DISPLAY this button acts as Edit. It relabels itself with the "apply"
      // label, disables the owner's buttons and hands control to the owner. Otherwise it acts as
      // save.
      if( operation == DISPLAY ) {
        String editButtonLabel = JPUtil.removeMnemonic(JPResourceManager.getInstance().getLabel("apply"),
            saveEditButton);
        saveEditButton.setText(editButtonLabel);
        // Relies on owner, which only the two-argument constructor sets; the panel built without
        // an owner never adds this button to its layout.
        owner.disableAllButtons();
        // The snapshot is taken before the owner starts the edit, so cancel can return to it.
        oldConfiguration = configuration;
        owner.editConfiguration();
      } else {
        if (validateSettings() == false) {
          // A validation failure leaves the panel in edit state; the error dialog has already been
          // shown to the user.
          return;
        }
    
        saveEditButton.setEnabled(true);
        // Writes the panel's values into the configuration object itself rather than building a
        // new one, then hands that object to the owner.
        configuration.setName(getConfigurationName());
        configuration.setMainClass(getMainClass());
        configuration.setWorkingDir(getWorkingDir());
        configuration.setClassArguments(getClassArguments());
        configuration.setClasspath(getClasspath());
        configuration.setJVM(getJVM());
        configuration.setJVMOptions(getJVMOptions());
        configuration.setJ2SEElements(getJ2SEElements());
    
        // CREATE and COPY add the configuration to the owner as a new entry. Any other
        // operation only refreshes the selected entry's name.
        if (operation == CREATE || operation == COPY) {
          owner.addConfiguration(configuration);
        } else {
          owner.updateSelectedConfigurationName();
        }
    
        // The commit runs after the add or rename, so the owner's stored set includes this change.
        owner.commitConfigurations();
        setEditMode(false);
        owner.setButtonsEnabledState();
        // After a successful save the owner and this panel both go back to DISPLAY, so the next
        // click on this button starts a new edit.
        owner.setMode(DISPLAY);
        setOperation(DISPLAY);
        // Flags the run settings as holding a modified configuration once the save completes.
        RunSettingsMgr.getInstance().setConfigurationModified(true);
      }
    } else if (source == cancelEditButton) {
      // Revert to the old configuration settings.
      configuration = oldConfiguration;
      // setConfiguration also records the restored object as oldConfiguration, so a second cancel
      // returns to the same configuration.
      setConfiguration(configuration);

      setEditMode(false);

      owner.setButtonsEnabledState();
      owner.setMode(DISPLAY);
      setOperation(DISPLAY);
      String editButtonLabel = JPUtil.removeMnemonic( JPResourceManager.getInstance().getString("Edit") , saveEditButton);
      saveEditButton.setText(editButtonLabel);
      // If the owner's manager holds no configurations, the Edit button stays disabled after
      // cancel.
      saveEditButton.setEnabled( owner.getConfigurationManager().getNumConfigurations() > 0 );
    } 
    
  }


  // ListDataListener interface
  public void contentsChanged(ListDataEvent e) {
    // All three list events rerun the mandatory-field check, because any change to the classpath
    // can flip the save button.
    checkMandatoryFields();
  }


  public void intervalAdded(ListDataEvent e) {
    checkMandatoryFields();
  }


  public void intervalRemoved(ListDataEvent e) {
    checkMandatoryFields();
  }


  /**
   * A combo box renderer serves as the list renderer. Each entry's toString is compared with every
   * core element, and the first match switches the font to italics.
   */
  class ClasspathListCellRenderer extends BasicComboBoxRenderer {
    public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {

      Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      // Make the core elements italics
      for (int i = 0; i < j2seElements.size(); i++) {
        if (value.toString().equals(j2seElements.get(i))) {
          comp.setFont(comp.getFont().deriveFont(Font.ITALIC));
          break;
        }
      }

      // Render every entry disabled
      comp.setEnabled(false);
      return comp;
    }
  }


  /**
   * Select Editor for the cell editor on the JVM table.
   */
  static class SelectEditor extends BasicCellEditor {
    /**
     * The wrapped checkbox, kept only so its border can be cleared.
     */
    private JCheckBox check;

    /**
     * One instance is used as the select column's editor and another as its renderer.
     */
    public SelectEditor() {
      super(new JCheckBox());
      check = (JCheckBox)getComponent();
      check.setBorder(null);
    }

    /**
     * Always reports TRUE, so finishing an edit in the select column checks that row;
     * getCellEditor has already unchecked the other rows through setSelectedVM.
     */
    public Object getCellEditorValue() {
      return Boolean.TRUE;
    }
  }

  static class TableModifiedListener implements TableModelListener {
    /**
     * Registered on the VM table model but does nothing when the table changes.
     */
    public void tableChanged(TableModelEvent e) {
    }
  }


  /**
   * Table model for the JVM Selection table.
   */
  static class VMTableModel extends BasicTableModel {
    /**
     * Table model column number for the select JVM button.
     */
    final static int SELECT_COL = 0;
    /**
     * Table model column number for path to to the selected JVM.
     */
    final static int JVM_COL = 1;
    /**
     * Index of the checked JVM row, or -1 until one is chosen; setSelectedVM keeps it and the
     * select column in step.
     */
    private int selectRow;

    /**
     * Row order is: the current JVM path first (checked), then saved ini paths not equal to it,
     * then any missing basic JVMs from ensureBasicJVMs, then blank padding rows.
     */
    public VMTableModel(String vmPath) {
      selectRow = -1;

      addColumn(" ");
      addColumn(JPResourceManager.getInstance().getString("JVMs"));

      // The saved list may be null or contain null entries; both cases are skipped below.
      String vms[] = JPIniFileManager.getInstance().getIniStringList("Wizard", "JVMName", null);
      File curVMFile = null;
      if (vmPath != null && vmPath.length() > 0) {
        curVMFile = new File(vmPath);
        addRow(newRow(vmPath));
        setSelectedVM(0);
      }

      for (int i = 0; vms != null && i < vms.length; i++) {
        if(vms[i] != null) {
          File vmFile = new File(vms[i]);
          // File.equals compares abstract pathnames, so the same JVM written two different ways
          // appears twice. When no current path was given, curVMFile is null and every saved entry
          // is added.
          if (!vmFile.equals(curVMFile)) {
            addRow(newRow(vms[i]));
          }
        }
      }

      ensureBasicJVMs();

      // Always add at least one empty row, then pad until there are 5 rows.
      do {
        // The do-while always adds at least one blank row for typing a new path: with 2 rows it
        // adds 3 to reach 5, and with 7 rows it still adds 1, making 8.
        addRow(createEmptyRow());
      } while (getRowCount() < 5);
    }


    private void ensureBasicJVMs() {
      // Either path may be null. When both name the same file, basicJava2 is dropped so only one
      // row can be added for it.
      String java2Path = JPUtil.getJava2Path(null);
      String java2InstPath = JPUtil.getJavaHome();

      // Find the Java 2 path and the Java home
      File basicJava2 = null;
      File basicJava2Inst = null;
      if (java2Path != null) {
        basicJava2 = new File(java2Path);
      }
      if (java2InstPath != null) {
        basicJava2Inst = new File(java2InstPath);
      }
      if (basicJava2 != null && basicJava2.equals(basicJava2Inst)) {
        basicJava2 = null;
      }

      // If the existing rows don't contain them, add those to the table model.
      for (int i = 0; i < getRowCount(); i++) {
        String vm = (String)getValueAt(i, JVM_COL);
        if (vm != null) {
          File file = new File(vm);
          if (file.equals(basicJava2)) {
            basicJava2 = null;
          }
          if (file.equals(basicJava2Inst)) {
            basicJava2Inst = null;
          }
        }
      }
      if (basicJava2 != null) {
        addRow(newRow(basicJava2.getPath()));
      }
      if (basicJava2Inst != null) {
        addRow(newRow(basicJava2Inst.getPath()));
      }

      // Select first row if no row is marked already
      if (selectRow == -1 && getRowCount() > 0) {
        setSelectedVM(0);
      }
    }


    /**
     * Create a new empty vector for data storage.
     * @return  An array filled with the select default value and an empty string
     */
    public Vector createEmptyRow() {
      // Element order matches SELECT_COL then JVM_COL.
      Vector row = new Vector();
      row.add(Boolean.FALSE); // Select Col
      row.add("");

      return row;
    }


    /**
     * Create a new vector for data storage, and initialize its data with
     * the specified initial JVM value
     *
     * @param vm the name of the initial JVM
     */
    private Vector newRow(String vm) {
      Vector row = createEmptyRow();
      // Keeps the FALSE select value from the empty row; the path is stored directly in the
      // vector, so setValueAt's auto-select does not run.
      row.setElementAt(vm, VMTableModel.JVM_COL);
      return row;
    }


    /**
     * Return a list of current, non-empty VMs.
     */
    public String[] getVMList() {
      // Skips null and empty paths and keeps row order; saveSettings writes this list back to the
      // ini file.
      ArrayList newInis = new ArrayList();
      for (int i = 0; i < getRowCount(); i++) {
        String vm = (String)getValueAt(i, JVM_COL);
        if (vm != null && vm.length() > 0) {
          newInis.add(vm);
        }
      }

      Object vmObjects[] = newInis.toArray();
      String vms[] = new String[vmObjects.length];
      for (int i = 0; i < vmObjects.length; i++) {
        vms[i] = vmObjects[i].toString();
      }
      return vms;
    }


    /**
     * Return true if the JVM column of the specified row is empty.
     */
    public boolean isVoidRow(int row) {
      // A blank padding row holds the empty string, which makes it void.
      return getValueAt(row, JVM_COL).toString().length() == 0;
    }


    /**
     * Mark the specified row as the selected VM row.  All other rows' SELECT
     * column is set to deselected.
     */
    public void setSelectedVM(int row) {
      // Writes TRUE only to the given row's select cell and FALSE to all others; passing -1
      // unchecks every row.
      selectRow = row;
      for (int i = 0; i < getRowCount(); i++) {
        setValueAt((i == row) ? Boolean.TRUE : Boolean.FALSE, i, SELECT_COL);
      }
    }


    public void setValueAt(Object o, int row, int col) {
      // Entering a new non-empty path into a row checks that row. The comparison runs before
      // super.setValueAt, so the old value is still in the cell, and setSelectedVM writes only
      // SELECT_COL, so it never re-enters this branch.
      if (col == JVM_COL) {
        if (o != null && !o.equals(getValueAt(row, col)) && o.toString().length() > 0) {
          setSelectedVM(row);
        }
        super.setValueAt(o, row, col);
      } else {
        super.setValueAt(o, row, col);
      }
    }
  }


  /**
   * Table showing list of JVMs and the selected JVM.  Used by
   * the JVMSelector.
   *
   * @see J2SEEditConfigurationPanel.VMSelector
   */
  static final class VMTableView extends BasicTableView {
    private SelectEditor selectEditor;
    private SelectEditor selectRenderer;
    private FileCellEditor editor;
    private BrowseCallbackAdapter browseCallback;

    public VMTableView() {
      // Columns cannot be reordered or resized, and at most one row can be selected.
      getTableHeader().setReorderingAllowed(false);
      getTableHeader().setResizingAllowed(false);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // The launcher file name the file filter accepts on the current platform.
      final String javaSpec = OSUtilities.isWindows ? "java.exe" : "java";
      browseCallback = new BrowseCallbackAdapter(new JTextField()) {
        public JFileChooser browseStart() {
          JFileChooser picker = super.browseStart();
          // A filter is added only while the chooser has fewer than two, so repeated browsing does
          // not stack copies. Directories always pass so the user can navigate, and file names are
          // lowercased before matching, so "Java.EXE" is accepted on Windows.
          if (picker.getChoosableFileFilters().length < 2) {
            picker.setFileFilter(new FileFilter() {
              public boolean accept(File file) {
                if (file.isDirectory())
                  return true;
                return file.getName().toLowerCase().equals(javaSpec);
              }

              public String getDescription() {
                return JPResourceManager.getInstance().getString("JVMFile");
              }
            });
          }
          return picker;
        }

        public void browseEnd(JFileChooser pane, int choice) {
          super.browseEnd(pane, choice);
          // Stops cell editing once the chooser closes, so the editor's value is committed to the
          // model.
          VMTableView.this.editingStopped(null);
        }
      };
      selectEditor = new SelectEditor();
      selectRenderer = new SelectEditor();
      editor = new FileCellEditor(browseCallback);
    }

    /**
     * JVM cells are always editable. A select cell is editable only when its row holds a path, so
     * blank padding rows cannot be checked.
     */
    public boolean isCellEditable(int row, int col) {
      return (col != VMTableModel.SELECT_COL) ||
        (getValueAt(row, VMTableModel.JVM_COL).toString().length() > 0);
    }

    /**
     * The FileCellEditor also renders the JVM column.
     */
    public TableCellRenderer getCellRenderer(int row, int col) {
      switch (col) {
        case VMTableModel.SELECT_COL:
          return selectRenderer;
        case VMTableModel.JVM_COL:
          return editor;
      }
      return super.getCellRenderer(row, col);
    }

    public TableCellEditor getCellEditor(int row, int col) {
      switch (col) {
        case VMTableModel.SELECT_COL:
          TableModel m = getModel();
          ((VMTableModel)m).setSelectedVM(row);
          return selectEditor;
        case VMTableModel.JVM_COL:
          return editor;
      }
      // Columns other than the two known ones get no editor.
      return null;
    }

    public TableRowHeader getTableRowHeader() {
      return null;
    }
  }


  /**
   * Dialog which shows a table of options for the user to select one.
   */
  final class VMSelector extends OptionsSubDialog {
    private VMTableView table;
    private VMTableModel model;
    private boolean jvmTableModified;

    /**
     * The application's top frame is passed for both constructor arguments.
     */
    public VMSelector() {
      super(DrataFen.app.getTopFrame(), DrataFen.app.getTopFrame());
      setTitle(JPResourceManager.getInstance().getString("JVMSelectorTitle"));
    }

    /**
     * The table model is built from jvmField's current text, so that JVM appears first and
     * checked. The viewport is 50 en spaces wide and DEFAULT_ROWS rows tall.
     */
    public JPanel createBody() {
      table = new VMTableView();
      table.setPreferredScrollableViewportSize(
        new Dimension(50 * Utils.enSpace(table), DEFAULT_ROWS * table.getRowHeight()));
      model = new VMTableModel(jvmField.getText());
      table.setModel(model);
      jvmTableModified = false;

      model.addTableModelListener(new TableModifiedListener());
      JScrollPane jsp = new JScrollPane(table);

      TableColumn column;
      column = table.getColumnModel().getColumn(VMTableModel.SELECT_COL);
      // The select column is set to 3 en spaces and the path column to 100, so the checkbox column
      // stays narrow.
      column.setPreferredWidth(Utils.enSpace(jsp) * 3);
      column = table.getColumnModel().getColumn(VMTableModel.JVM_COL);
      column.setPreferredWidth(Utils.enSpace(jsp) * 100);

      JPanel guiPanel = new JPanel();
      guiPanel.setLayout(new BorderLayout());
      guiPanel.add(jsp, BorderLayout.CENTER);

      return guiPanel;
    }

    public String getHelpLink() {
      return JPResourceManager.getInstance().getHelp("JVMSelector");
    }

    /**
     * Writes every non-empty path back to the ini list, then copies the first checked row's path
     * into jvmField. If no row is checked, jvmField keeps its current text.
     */
    public void saveSettings() {
      String inis[] = model.getVMList();
      JPIniFileManager.getInstance().setIniValue("Wizard", "JVMName", inis);

      for (int i = 0; i < model.getRowCount(); i++) {
        // An identity test is enough because this class only ever puts the Boolean.TRUE and
        // Boolean.FALSE constants into the select column.
        if (model.getValueAt(i, VMTableModel.SELECT_COL) == Boolean.TRUE) {
          // Found the selected entry--copy it to the command field
          String command = (String)model.getValueAt(i, VMTableModel.JVM_COL);
          jvmField.setText(command);
          break;
        }
      }

      if (jvmTableModified) {
        RunSettingsMgr.getInstance().setSettingsModified(true);
      }
    }
  }


  /**
   * Browse callback adapter which allows the user to select files from multiple
   * JARs or directories of classes.
   */
  final static class PathCallback extends BrowseCallbackAdapter {
    /**
     * The chooser returned by the most recent browseStart.
     */
    private JFileChooser fileChooser;

    public PathCallback(JTextField textfield) {
      // Both plain files and directories can be chosen, so entries can be jars or class folders.
      super(textfield, JFileChooser.FILES_AND_DIRECTORIES);
    }

    public JFileChooser browseStart() {
      fileChooser = super.browseStart();
      // Adds the code file filter only once, as the JVM browse does. The start directory is the
      // last one browsed by any PathCallback, since currDir is static; before any browse it is
      // null, which JFileChooser treats as the user's default directory.
      if (fileChooser.getChoosableFileFilters().length < 2) {
        fileChooser.setFileFilter(Utils.createCodeFileFilter());
      }
      fileChooser.setCurrentDirectory(currDir);
      // Multi-selection lets several jars or directories be added in one browse.
      fileChooser.setMultiSelectionEnabled(true);
      return fileChooser;
    }

    public void browseEnd(JFileChooser pane, int choice) {
      super.browseEnd(pane, choice);
      // The directory is remembered whatever the user chose, including cancel.
      currDir = pane.getCurrentDirectory();
    }
  }


  /**
   * Shared by every PathCallback instance and written only in browseEnd.
   */
  private static File currDir;

  /**
   * The browse callback for choosing the main class.
   */
  final class MainClassCallback implements BrowseCallbackIF {
    private JPClassChooser classChooser;

    public MainClassCallback() {
    }

    public JFileChooser browseStart() {
      // Created on the first browse with mainClassPanel as its parent, then reused for later
      // browses.
      classChooser = (classChooser == null) ? new JPClassChooser(mainClassPanel) : classChooser;
      // Preselects the configuration's stored main class, not the text currently typed in
      // mainClassField.
      if ((configuration != null) && (configuration.getMainClass() != null)) {
        classChooser.setSelectedFile(new File(configuration.getMainClass()));
      }

      return classChooser;
    }

    public void browseEnd(JFileChooser pane, int choice) {
      // Cancelling, or approving with no file selected, leaves both fields unchanged. An approved
      // choice also overwrites any working directory already typed.
      if ((choice == JFileChooser.APPROVE_OPTION) && (pane.getSelectedFile() != null)) {
        mainClassField.setText(((JPClassChooser)pane).getSelectedClassName());
        // Set the working directory to point to the root folder of the main class
        workingDirField.setText(((JPClassChooser)pane).getSelectedDirPath());
      }
    }

    /**
     * The main class field is the text component reported for this callback.
     */
    public JTextComponent getTextComponent() {
      return mainClassField;
    }
  }
}
