package com.obnero.installanywhere;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.InstallerResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;

/**
 *  Panel for selecting modules.
 */
public class SelectModulesPanel extends CustomCodePanel implements ModuleConstants, TreeSelectionListener, ActionListener
{
  //----------------------------------------------------------------------------
  // Instance variables

  /** Proxy to the panel, used with all access to ZGPP variables. */
  private CustomCodePanelProxy _proxy;

  /** Has the module tree been initialized? */
  private boolean _initialized = false;

  /**
   * Set once createPanel has built the Swing components.
   */
  private boolean _initUI = false;

  /** The tree for viewing modules. */
  private JTree _tree;

  /** The text area for displaying module description. */
  private JTextArea _descriptionArea;

  /** The scroll pane for the text area for displaying module description. */
  private JScrollPane _descriptionAreaPane;

  /** The button for selecting all modules. */
  private JButton _selectAllButton;

  /** The button for selecting no modules. */
  private JButton _selectNoneButton;

  /** The button to select the default set of modules. */
  private JButton _selectDefaultButton;

  /** Count of the compulsory modules. */
  private int _compulsoryModuleCount;

  /** Count of the selected modules. */
  private int _selectedModuleCount;

  /** Force modified update on? */
  private boolean _forceModifiedUpdate;

  /** Is the installer running as an install or update? */
  private boolean _isInstallUpdate;

  /** The selected components at install time. */
  private String _initialSelectedComponents;


  //----------------------------------------------------------------------------
  // Class methods

  /**
   *  Creates the panel component that displays the tree of available
   *  modules.
   */
  public void createPanel()
  {
    ResourceManager rm = ResourceManager.getInstance();

    // This is true only when the resource equals "true", ignoring case. Any other value, or null,
    // gives false.
    _forceModifiedUpdate = new Boolean(rm.getString("selectmodules.forcemodifiedupdate")).booleanValue();

    Font tbFont = UIManager.getFont("Label.font").deriveFont(Font.BOLD);
    Color tbColor = UIManager.getColor("Label.foreground");
    Color sbColor = UIManager.getColor("TextArea.background");

    // Create and style the module tree view.
    _tree = new JTree();
    _tree.setLargeModel(false);
    _tree.setRootVisible(true);
    _tree.setScrollsOnExpand(true);
    _tree.setShowsRootHandles(true);
    _tree.setVisibleRowCount(5);
    _tree.addTreeSelectionListener(this);

    // To disable default expanding/collapsing on mouse clicks.
    _tree.setToggleClickCount(0);

    JScrollPane treeScrollPane = new JScrollPane(_tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    treeScrollPane.setBorder(new EmptyBorder(3, 0, 3, 0));
    treeScrollPane.setOpaque(false);

    // Create the button that selects all modules.
    _selectAllButton = new JButton(rm.getString("selectmodules.button.selectall"));
    _selectAllButton.addActionListener(this);

    // Create the button that deselects all modules.
    _selectNoneButton = new JButton(rm.getString("selectmodules.button.selectnone"));
    _selectNoneButton.addActionListener(this);

    // Create and style the button that will toggle whether the
    // default set of modules are selected.
    _selectDefaultButton = new JButton(rm.getString("selectmodules.button.selectdefault"));
    _selectDefaultButton.addActionListener(this);

    // Create and style the panel for the three buttons.
    JPanel buttonAreaPanel = new JPanel();
    buttonAreaPanel.add(_selectAllButton);
    buttonAreaPanel.add(_selectNoneButton);
    buttonAreaPanel.add(_selectDefaultButton);
    buttonAreaPanel.setOpaque(false);

    JPanel treePanel = new JPanel(new BorderLayout());
    treePanel.add(treeScrollPane, BorderLayout.CENTER);
    treePanel.add(buttonAreaPanel, BorderLayout.SOUTH);

    treePanel.setBorder(new TitledBorder(new LineBorder(Color.black, 1, true), rm.getString("selectmodules.tree.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, tbFont, tbColor));
    treePanel.setOpaque(true);
    treePanel.setBackground(sbColor);

    // Create and style the description area.
    _descriptionArea = new JTextArea(3, 0);
    _descriptionArea.setEditable(false);
    _descriptionArea.setLineWrap(true);
    _descriptionArea.setWrapStyleWord(true);
    _descriptionArea.setFont(UIManager.getFont("Tree.font"));

    _descriptionAreaPane = new JScrollPane(_descriptionArea);
    _descriptionAreaPane.setBorder(new TitledBorder(new LineBorder(Color.black, 1, true), rm.getString("selectmodules.description.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, tbFont, tbColor));
    _descriptionAreaPane.setOpaque(false);
    _descriptionAreaPane.setAutoscrolls(false);

    // Setup the overall panel's layout.
    setLayout(new BorderLayout());
    add(treePanel, BorderLayout.CENTER);
    add(_descriptionAreaPane, BorderLayout.SOUTH);

    // Marks the components as built, so setupUI does not create them again.
    _initUI = true;
  }


  /**
   *  Handles ActionEvents.
   *
   *  @param  evt   an action event.
   */
  public void actionPerformed(ActionEvent evt)
  {
    Object source = evt.getSource();

    if(source == _selectAllButton) {
      toggleTreeSelection(true);
    } else if(source == _selectNoneButton) {
      toggleTreeSelection(false);
    } else if(source == _selectDefaultButton) {
      resetTreeSelection();
    }

    // After any button, the tree is re-expanded and the Next button is re-evaluated against the
    // new counts.
    expandInstalledModules();
    _tree.repaint();
    initializeNextButton();
  }


  /**
   *  Toggles whether no modules are currently selected, or all modules
   *  are selected.
   *
   *  @param  state   <code>true</code> to select all, <code>false</code> to
   *                  deselect all.
   */
  private void toggleTreeSelection(boolean state)
  {
    DefaultTreeModel treeModel = (DefaultTreeModel)_tree.getModel();

    // The stacks for traversing the module tree.
    Stack nodeStack = new Stack();
    Stack indexStack = new Stack();

    _selectedModuleCount = 0;

    // This is an iterative preorder walk. Each node's children are processed once, on the first
    // visit (pop false). On a return visit (pop true) the walk only resumes descending. For each
    // node on nodeStack, indexStack holds the index of the next child to enter. The root itself is
    // never changed, only its descendants. The loop ends when the root has no child left to enter.
    boolean pop = false;
    Module node = (Module)treeModel.getRoot();
    int childIndex = 0;
    int childCount;

    // Traverse the tree of modules.
    while(node != null) {
      childCount = node.getSubModuleCount();

      if(!pop) {
        // Toggle the install state of this node's children
        for(int i=0; i<childCount; i++) {
          Module currentModule = node.getSubModule(i);

          // Required modules and unlicensed modules keep their install state.
          if(!currentModule.isRequired()) {
            if(currentModule.getInstallable()) {
              currentModule.setInstall(state);
            }
          }

          // If selecting all modules, count all compulsory modules;
          // if selecting no modules, only count required (locked to install) compulsory modules.
          if(state || currentModule.isRequired()) {
            if(currentModule.isCompulsory()) {
              ++_selectedModuleCount;
            }
          }
        }
      } else {
        pop = false;
      }

      if(childIndex < childCount) {
        nodeStack.push(node);
        indexStack.push(new Integer(childIndex + 1));
        node = node.getSubModule(childIndex);
        childIndex = 0;
      } else if(nodeStack.empty()) {
        break;
      } else {
        pop = true;
        node = (Module)nodeStack.pop();
        childIndex = ((Integer)indexStack.pop()).intValue();
      }
    }
  }


  /**
   *  Resets the selected modules in the tree to the current product installation.
   */
  private void resetTreeSelection()
  {
    DefaultTreeModel treeModel = (DefaultTreeModel)_tree.getModel();

    _selectedModuleCount = 0;

    // The stacks for traversing the module tree.
    Stack nodeStack = new Stack();
    Stack indexStack = new Stack();

    // This uses the same stack walk as toggleTreeSelection.
    boolean pop = false;
    Module node = (Module)treeModel.getRoot();
    int childIndex = 0;
    int childCount;

    // Traverse the tree of modules.
    while(node != null) {
      childCount = node.getSubModuleCount();

      if(!pop) {
        // Toggle the install state of this node's children
        for(int i=0; i<childCount; i++) {
          Module currentModule = node.getSubModule(i);

          // A fresh install only adds selections. An update also clears every module that is
          // neither required nor previously installed.
          if(!_isInstallUpdate) {
            if(currentModule.isRequired() || currentModule.getInstallable()) {
              currentModule.setInstall(true);
              if(currentModule.isCompulsory()) {
                ++_selectedModuleCount;
              }
            }
          } else {
            if(currentModule.isRequired() || currentModule.isInstalled()) {
              currentModule.setInstall(true);
              if(currentModule.isCompulsory()) {
                ++_selectedModuleCount;
              }
            } else {
              currentModule.setInstall(false);
            }
          }
        }
      } else {
        pop = false;
      }

      if(childIndex < childCount) {
        nodeStack.push(node);
        indexStack.push(new Integer(childIndex + 1));
        node = node.getSubModule(childIndex);
        childIndex = 0;
      } else if(nodeStack.empty()) {
        break;
      } else {
        pop = true;
        node = ((Module)nodeStack.pop());
        childIndex = ((Integer)indexStack.pop()).intValue();
      }
    }
  }


  //----------------------------------------------------------------------------
  // CustomCodePanel methods

  /**
   *  Gets the title.
   *
   *  @return   an internationalized title.
   */
  public String getTitle()
  {
    ResourceManager rm = ResourceManager.getInstance();
    return (_isInstallUpdate ? rm.getString("selectmodules.title.modify") : rm.getString("selectmodules.title.choose"));
  }


  /**
   *  Stores the selected components before moving on to the next panel.
   *
   *  @return   <code>true</code> to continue.
   */
  public boolean okToContinue()
  {
    System.out.println("*** continuing to next panel");

    // The comma-joined list is stored in an installer variable for later panels. For example,
    // {"a","b"} becomes "a,b".
    String[] selectedComponents = ModuleManager.getSelectedComponents((Module)_tree.getModel().getRoot(), false);
    ModuleManager.getInstance().setInstallComponentList(Arrays.asList(selectedComponents));

    String components = componentListToString(selectedComponents);
    _proxy.setVariable("$OBNERO_COMPONENTS$", components);
    // This flag makes setupUI keep the current tree when the panel is shown again.
    _proxy.setVariable("$OBNERO_RESELECTING_MODULES$", "true");

    return true;
  }


  /**
   *  Switches to the custom install set before going back to the previous panel.
   *
   *  @return   <code>true</code> to go back.
   */
  public boolean okToGoPrevious()
  {
    InstallerResources ir = (InstallerResources)_proxy.getService(InstallerResources.class);
    // Going back marks the install set as Custom and sets the reselecting flag, so the choices
    // made here survive a return to this panel.
    ir.setChosenInstallSet("Custom");

    _proxy.setVariable("$OBNERO_RESELECTING_MODULES$", "true");

    return true;
  }


  /**
   *  Initializes the GUI display.
   *  Not invoked until the panel is displayed.
   *
   *  @param    proxy   a proxy to the panel, used with all access to ZGPP variables.
   *  @return   <code>true</code> if the GUI display was set up successfully.
   */
  public boolean setupUI(CustomCodePanelProxy proxy)
  {
    _proxy = proxy;

    // The Swing components are built once. Later calls only reload or keep the module tree.
    if(!_initUI) {
      createPanel();
    }

    // If reselecting means that they did not inadvertently uncheck all
    // compulsory components (and still have to check at least one
    // component), check to see whether the modules need to be readded
    // the tree.
    String reselecting = _proxy.substitute("$OBNERO_RESELECTING_MODULES$");
    // On re-entry after Next or Previous, the existing tree and its selections are kept. The tree
    // is rebuilt from the module file only on the first setup, or when the reselecting flag is not
    // "true".
    if(_initialized && reselecting != null && reselecting.equals("true")) {
      return true;
    }

    _isInstallUpdate = _proxy.substitute("$OBNERO_MODULES_DETECTED$").equals("true");

    // Read in the module XML from either the default modules file, or from
    // the uninstaller's module file (if an update).
    ModuleManager mm = ModuleManager.getInstance();

    Document modulesDocument = null;  

    if(!_isInstallUpdate) {
      modulesDocument = mm.getDefaultModule();
    } else {
      // On an update, the module file is read from the directory that holds the uninstaller.
      File moduleDir = new File(_proxy.substitute("$OBNERO_UNINSTALLER$")).getParentFile();

      modulesDocument = mm.loadModule(moduleDir);
    }

    // The stacks for traversing the JDOM module document.
    Stack nodeStack = new Stack();
    Stack indexStack = new Stack();

    // The same stack walk builds the tree. Child nodes are created from "module" elements when a
    // node is first visited, and then entered one by one. Other child element names get no node.
    boolean pop = false;
    Element root = modulesDocument.getRootElement();
    ModuleTreeNode node = new ModuleTreeNode(root);
    int childIndex = 0;
    int childCount = node.getSubModuleCount();

    // Now build a ModuleTreeNode tree from the JDOM document.
    while(root != null) {
      Element element = node.getElement();
      childCount = node.getSubModuleCount();

      if(!pop && !element.getChildren().isEmpty()) {
        List children = element.getChildren();
        childCount = children.size();

        for(int i=0; i<childCount; i++) {
          Element subModuleElement = (Element)children.get(i);

          if(subModuleElement.getName().equals("module")) {
            ModuleTreeNode currentModule = new ModuleTreeNode(subModuleElement);
            node.addChild(currentModule);
            // A fresh install preselects every module. An update keeps each module's "installed"
            // attribute as its starting selection.
            if(!_isInstallUpdate) {
              currentModule.setInstall(true);
            }
          }
        }
        childCount = node.getSubModuleCount();
      } else {
        pop = false;
      }

      if(childIndex < childCount) {
        nodeStack.push(node);
        indexStack.push(new Integer(childIndex + 1));
        node = (ModuleTreeNode)node.getSubModule(childIndex);
        childIndex = 0;
      } else if(nodeStack.empty()) {
        break;
      } else {
        pop = true;
        node = (ModuleTreeNode)nodeStack.pop();
        childIndex = ((Integer)indexStack.pop()).intValue();
      }

      // The element is never null, so the loop ends only through the break, when the walk has come
      // back to the root with nothing left to enter.
      root = node.getElement();
    }

    // Keep track of the components that are initially selected
    _initialSelectedComponents = componentListToString(ModuleManager.getSelectedComponents(node, true));

    // Add the module tree to the module tree view.
    _tree.setModel(new DefaultTreeModel(node));

    // Add the module tree renderer.
    if(!_initialized) {
      // UIManager returns null for a key the look and feel lacks, and the renderer constructor
      // then throws. In that case the tree keeps its default renderer.
      try {
        _tree.setCellRenderer(new ModuleTreeRenderer(this));
      } catch(NullPointerException e) {
        e.printStackTrace();
      }

      // Add the mouse listener that handles selecting/deselecting modules.
      ModuleTreeMouseListener mtml = new ModuleTreeMouseListener(this);
      _tree.addMouseListener(mtml);
      _tree.addMouseMotionListener(mtml);

      _initialized = true;
    }

    // Always expand the modules in the tree.
    expandInstalledModules();

    return true;
  }


  /**
   *  Invoked when the panel is displayed.
   */
  public void panelIsDisplayed()
  {
    // Update the installable state for all modules.
    updateModuleInstallability();

    // Initialize the tree selection to the "Product" root node,
    // if it isn't already selected.
    if(_tree.getSelectionCount() == 0) {
      // Row 0 is the product root, so the description area starts with the product description.
      _tree.setSelectionRow(0);
    }

    _tree.requestFocus();
    _tree.repaint();

    // Initialize the "next" button's enabled state.
    initializeNextButton();
  }


  //----------------------------------------------------------------------------
  // TreeSelectionListener methods

  /**
   *  Invoked when the tree's selection changes.
   *
   *  @param  tse   A tree selection event.
   */
  public void valueChanged(final TreeSelectionEvent tse)
  {
    ModuleTreeNode node = (ModuleTreeNode)(tse.getPath().getLastPathComponent());
    _descriptionArea.setText(node.getDescription());

    SwingUtilities.invokeLater
    (
      new Runnable()
      {
        public void run()
        {
          // This is deferred until the text area has taken in the new text, so every description
          // starts scrolled to its first line.
          _descriptionAreaPane.getViewport().setViewPosition(new Point(0, 0));
        }
      }
    );
  }


  //----------------------------------------------------------------------------
  // Miscellaneous methods

  /**
   *  Set the installer's Continue button's state.
   */
  private void setContinueButtonEnabled(boolean state)
  {
    GUIAccess ap = (GUIAccess)_proxy.getService(GUIAccess.class);
    ap.setNextButtonEnabled(state);
  }


  /**
   *  Expands every module that has submodules in the tree.
   */
  private void expandInstalledModules()
  {
    DefaultTreeModel treeModel = (DefaultTreeModel)_tree.getModel();

    // The stacks for traversing the module tree.
    Stack nodeStack = new Stack();
    Stack indexStack = new Stack();

    // This uses the same stack walk as toggleTreeSelection.
    boolean pop = false;
    Module node = (Module)treeModel.getRoot();
    int childIndex = 0;
    int childCount;

    // Traverse the tree of modules.
    while(node != null) {
      childCount = node.getSubModuleCount();

      if(!pop) {
        // Expand the path to each of this node's children
        for(int i=0; i<childCount; i++) {
          Module currentModule = node.getSubModule(i);
          // Expanding each child's parent path expands every node that has children, leaves
          // excluded. Expanding a path that is already expanded changes nothing.
          TreeNode[] treeNodeArray = treeModel.getPathToRoot(((TreeNode)currentModule).getParent());

          try {
            _tree.expandPath(new TreePath(treeNodeArray));
          } catch(NullPointerException e) {
            e.printStackTrace();
          }
        }
      } else {
        pop = false;
      }

      if(childIndex < childCount) {
        nodeStack.push(node);
        indexStack.push(new Integer(childIndex + 1));
        node = node.getSubModule(childIndex);
        childIndex = 0;
      } else if(nodeStack.empty()) {
        break;
      } else {
        pop = true;
        node = (Module)nodeStack.pop();
        childIndex = ((Integer)indexStack.pop()).intValue();
      }
    }
  }


  /**
   *  Go through the tree and update modules' installable states.
   */
  private void updateModuleInstallability()
  {
    DefaultTreeModel treeModel = (DefaultTreeModel)_tree.getModel();

    // The stacks for traversing the module tree.
    Stack nodeStack = new Stack();
    Stack indexStack = new Stack();

    // This uses the same stack walk as toggleTreeSelection.
    boolean pop = false;
    Module node = (Module)treeModel.getRoot();
    int childIndex = 0;
    int childCount;

    // Both counters are recounted from scratch each time the panel is shown. _selectedModuleCount
    // counts only compulsory modules that are marked for install.
    _selectedModuleCount = 0;
    _compulsoryModuleCount = 0;
    // The root has no ID and is never looked up in the licensed list.
    node.setInstallable(true);      // The root node is always installable.

    // Get the licensed component list.
    List moduleComponentList = ModuleManager.getInstance().getLicensedComponentList();

    // Traverse the tree of modules.
    while(node != null) {
      childCount = node.getSubModuleCount();

      if(!pop) {
        // Update the installable state of this node's children
        for(int i=0; i<childCount; i++) {
          Module currentModule = node.getSubModule(i);

          boolean licensed = moduleComponentList.contains(currentModule.getID());

          currentModule.setInstallable(licensed);
          if(!licensed) {
            // An unlicensed module is always cleared, even if a previous installation had it.
            currentModule.setInstall(false);
          }

          System.out.println("\t" + currentModule.getID() + ": " + (licensed ? "licensed" : "unlicensed"));

          // Count the compulsory modules.
          if(currentModule.isCompulsory()) {
            ++_compulsoryModuleCount;

            // And count the number of compulsory modules selected.
            if(currentModule.getInstall()) {
              ++_selectedModuleCount;
            }
          }
        }
      } else {
        pop = false;
      }

      if(childIndex < childCount) {
        nodeStack.push(node);
        indexStack.push(new Integer(childIndex + 1));
        node = (Module)node.getSubModule(childIndex);
        childIndex = 0;
      } else if(nodeStack.empty()) {
        break;
      } else {
        pop = true;
        node = (Module)nodeStack.pop();
        childIndex = ((Integer)indexStack.pop()).intValue();
      }
    }
  }


  private String componentListToString(String[] components)
  {
    StringBuffer buf = new StringBuffer();

    // Items are joined with commas and no spaces. An empty array gives "".
    for(int i=0; i<components.length; i++) {
      if(buf.length() > 0) {
        buf.append(',');
      }

      buf.append(components[i]);
    }

    return buf.toString();
  }


  private boolean compulsaryModulesAreForced()
  {
    // If no modules are selected, and there are compulsory modules,
    // then the installer will force the selection of compulsory
    // modules.
    return ((_selectedModuleCount == 0) && (_compulsoryModuleCount > 0));
  }


  /**
   *  Enables the "Next" button if some modules are selected, and, when
   *  forced modified update is enabled for an update, at least one
   *  module has changed its selection state.
   */
  private void initializeNextButton()
  {
    boolean modifiedUpdate = true;

    if(_forceModifiedUpdate) {
      // A fresh install needs no change; only an update must differ from its starting selection.
      modifiedUpdate = !_isInstallUpdate;

      if(!modifiedUpdate) {
        // Ensure that the selected components differs from the initial selected components.
        String newSelectedComponents = componentListToString(ModuleManager.getSelectedComponents((Module)_tree.getModel().getRoot(), true));
        // Both strings come from the same walk over the same tree, so they match exactly when the
        // selection is unchanged since setupUI.
        modifiedUpdate = !_initialSelectedComponents.equals(newSelectedComponents);
      }
    }

    boolean retVal = modifiedUpdate;

    // Cannot proceed if no compulsory modules are selected.
    if(compulsaryModulesAreForced()) {
      retVal = false;
    } else {
      // At the very least, one module must be selected.
      if(retVal) {
        // An empty component list keeps Next disabled, even when the selection has changed.
        retVal = (ModuleManager.getSelectedComponents((Module)_tree.getModel().getRoot(), false).length > 0);
      }
    }

    setContinueButtonEnabled(retVal);
  }


  private static class ReminderNote extends JWindow
  {
    /** The label for displaying the reminders. */
    private JLabel reminderLabel;

    /** The panel that owns this frame. */
    private final SelectModulesPanel _panel;


    //--------------------------------------------------------------------------
    // Constructor methods

    /**
     *  Constructs a <code>ReminderNote</code> instance.
     */
    public ReminderNote(SelectModulesPanel panel)
    {
      _panel = panel;

      reminderLabel = new JLabel();
      reminderLabel.setOpaque(true);
      reminderLabel.setFont(UIManager.getFont("ToolTip.font"));
      reminderLabel.setForeground(UIManager.getColor("ToolTip.foreground"));
      reminderLabel.setBackground(UIManager.getColor("ToolTip.background"));
      reminderLabel.setBorder(UIManager.getBorder("ToolTip.border"));

      JPanel reminderLabelPanel = new JPanel(new BorderLayout(0, 0));
      reminderLabelPanel.add(reminderLabel, BorderLayout.CENTER);

      getContentPane().add(reminderLabelPanel);
      pack();
    }


    //----------------------------------------------------------------------------
    // Instance methods

    /**
     *  Shows the reminder with the given text at the specified location.
     *
     *  @param  label   the new text of the reminder.
     *  @param  screenPt    the lower-left of the reminder.
     */
    public void showReminder(String label, Point screenPt)
    {
      reminderLabel.setText(label);
      validate();

      Dimension d = getPreferredSize();
      setSize(d);
      // screenPt is the lower-left corner. For example, (400,300) with a height of 20 puts the
      // window's top-left at (400,280).
      setLocation(screenPt.x, screenPt.y - d.height);
      setVisible(true);
    }


    /**
     *  Hides the reminder.
     */
    public void hideReminder()
    {
      setVisible(false);
    }
  }


  private static class ModuleTreeMouseListener extends MouseInputAdapter implements ActionListener
  {
    //----------------------------------------------------------------------------
    // Constants

    /** The time the reminder note is shown for. */
    private static final int REMINDER_DELAY = 3000;

    /** The time the timer waits for a double mouse click (in ms). */
    private static final int MOUSE_CLICK_DELAY = 200;


    //----------------------------------------------------------------------------
    // Instance variables

    /** The lock object used to synchronize access to the state modifying methods. */
    private final Object _stateLock;

    /** The current note instance. */
    private ReminderNote reminderNote;

    /** The node that the reminder is being show for. */
    private ModuleTreeNode reminderNoteNode;

    /** The timer used to expire the note reminder. */
    private Timer reminderTimer;

    /** The timer used for the user's two-mouse-click toggle action. */
    private Timer mouseTimer;

    /** The module whose state is toggled when the mouse timer expires. */
    private ModuleTreeNode _moduleNode;

    /** The last selected module tree node. */
    private ModuleTreeNode _lastSelectedModuleNode;

    /** The boolean marking whether next click is a first single click, or
      * a double click. */
    private boolean _isFirstClick;

    /** The bounds of the tree node's checkbox icon in relation to the upper-left
      * corner of the tree node's bounding rectangle. */
    private Rectangle _iconBounds;

    /** The panel that owns this listener. */
    private final SelectModulesPanel _panel;


    //----------------------------------------------------------------------------
    // Constructor methods

    /**
     *  Constructs a <code>ModuleTreeMouseListener</code> instance.
     */
    public ModuleTreeMouseListener(SelectModulesPanel panel)
    {
      _panel = panel;

      _stateLock = new Object();

      reminderNote = new ReminderNote(panel);
      reminderNoteNode = null;

      reminderTimer = new Timer(REMINDER_DELAY, this);
      reminderTimer.setInitialDelay(REMINDER_DELAY);
      // Both timers fire once per start and do not repeat.
      reminderTimer.setCoalesce(false);
      reminderTimer.setRepeats(false);

      mouseTimer = new Timer(MOUSE_CLICK_DELAY, this);
      mouseTimer.setInitialDelay(MOUSE_CLICK_DELAY);
      mouseTimer.setCoalesce(false);
      mouseTimer.setRepeats(false);

      _moduleNode = null;
      _lastSelectedModuleNode = null;

      _isFirstClick = true;

      Icon icon = UIManager.getIcon("CheckBox.icon");
      Insets insets = UIManager.getInsets("CheckBox.margin");
      // These are the checkbox icon bounds relative to a cell's upper-left corner, offset by the
      // look and feel's checkbox margin.
      _iconBounds = new Rectangle(insets.left, insets.top, icon.getIconWidth(), icon.getIconHeight());
    }


    //----------------------------------------------------------------------------
    // MouseMotionListener methods

    /**
     *  Invoked when the mouse is moved.
     *
     *  @param  evt   the mouse event.
     */
    public void mouseMoved(MouseEvent evt)
    {
      // If there is a reminder displayed, and the mouse has moved to a
      // new tree node, then hide the reminder.
      if(reminderNoteNode != null) {
        Point treeLoc = evt.getPoint();
        // Moving the pointer onto another row hides the reminder before its timer expires.
        ModuleTreeNode node = (ModuleTreeNode)_panel._tree.getUI().getClosestPathForLocation(_panel._tree, treeLoc.x, treeLoc.y).getLastPathComponent();
        if(reminderNoteNode != node) {
          reminderNote.hideReminder();
          reminderNoteNode = null;
        }
      }
    }


    //----------------------------------------------------------------------------
    // MouseListener methods

    /**
     *  Invoked when a mouse button has been pressed on the tree.
     *
     *  @param  evt   the mouse event.
     */
    public void mousePressed(MouseEvent evt)
    {
      Point treeLoc = evt.getPoint();
      TreePath nodePath = _panel._tree.getUI().getClosestPathForLocation(_panel._tree, treeLoc.x, treeLoc.y);
      ModuleTreeNode node = (ModuleTreeNode)nodePath.getLastPathComponent();
      // The path bounds cover only the row's cell. Presses on the expand handle, left of the cell,
      // or right of it fall outside, and the tree's own UI handles them.
      Rectangle nodePathBounds = _panel._tree.getUI().getPathBounds(_panel._tree, nodePath);

      // Ignore clicks on the junction node.
      if((nodePathBounds == null) || !nodePathBounds.contains(treeLoc)) {
        return;
      }

      synchronized(_stateLock) {
        // If at least one compulsory module is forced to be installed, then
        // do not allow selection of the non-compulsory modules.
        if(_panel.compulsaryModulesAreForced() && !node.isRequired() && !node.isCompulsory() && !node.isParentCompulsory()) {
          String text = ResourceManager.getInstance().getString("selectmodules.reminder.product");
          Point screenTreeLoc = new Point(treeLoc);
          SwingUtilities.convertPointToScreen(screenTreeLoc, _panel._tree);

          // Update and display the reminder note.
          reminderNoteNode = node;
          reminderNote.showReminder(text, screenTreeLoc);
          // A new reminder always gets the full 3000 ms, even if an earlier one was still showing.
          if(reminderTimer.isRunning()) {
            reminderTimer.restart();
          } else {
            reminderTimer.start();
          }

          return;
        }

        // If selected module is not installable (ie, is "unlicensed"), then
        // do not allow selection of the module.
        if(!node.getInstallable()) {
          String text = ResourceManager.getInstance().getString("selectmodules.reminder.unlicensed");
          Point screenTreeLoc = new Point(treeLoc);
          SwingUtilities.convertPointToScreen(screenTreeLoc, _panel._tree);

          // Update and display the reminder note.
          reminderNoteNode = node;
          reminderNote.showReminder(text, screenTreeLoc);
          if(reminderTimer.isRunning()) {
            reminderTimer.restart();
          } else {
            reminderTimer.start();
          }

          return;
        }

        // Compute the bounds of the checkbox of the specific module node in
        // the tree's coordinate system.
        Rectangle checkBoxRect = new Rectangle(_iconBounds);
        checkBoxRect.translate(nodePathBounds.x, nodePathBounds.y);

        // Toggle the module's state (ie, install/not install).
        if(checkBoxRect.contains(treeLoc)) {        // Clicked on checkbox directly
          // A direct checkbox click toggles at once and cancels any pending toggle from a label
          // click, so one gesture never toggles a module twice.
          mouseTimer.stop();
          _isFirstClick = true;
          toggleModuleState(node);
          _panel.initializeNextButton();

          return;
        }

        // Toggle the tree node selection's expansion state.
        if(_isFirstClick) {       // First click
          // Clicks on a module's name use the 200 ms mouse timer to tell a single click from a
          // double click. A click on a node that is not the last selected one only selects it. The
          // timer then runs with _moduleNode null, so its expiry toggles nothing. Clicking the
          // same node again while that timer runs counts as a double click and changes its
          // expansion. Clicking it after the timer has expired arms a pending install toggle,
          // which fires when the timer next expires unless another click comes first.
          if(_lastSelectedModuleNode == node) {
            if(mouseTimer.isRunning()) {
              mouseTimer.stop();
              toggleModuleSelection(nodePath);          // A double-click
            } else {
              _isFirstClick = false;
              _moduleNode = node;
              mouseTimer.start();
            }
          } else {
            _panel._tree.setSelectionPath(nodePath);
            _lastSelectedModuleNode = node;
            _moduleNode = null;
            mouseTimer.start();
          }
        } else {                  // Second click
          if(_lastSelectedModuleNode == node) {
            _isFirstClick = true;
            if(mouseTimer.isRunning()) {
              mouseTimer.stop();
            }
            toggleModuleSelection(nodePath);
          } else {
            _isFirstClick = true;
            if(mouseTimer.isRunning()) {
              mouseTimer.stop();
              toggleModuleState(_moduleNode);
              _panel.initializeNextButton();
            }
            _panel._tree.setSelectionPath(nodePath);
            _lastSelectedModuleNode = node;
          }
        }
      }
    }


    //----------------------------------------------------------------------------
    // ActionListener methods

    /**
     *  Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent evt)
    {
      Object source = evt.getSource();

      if(source == mouseTimer) {        // For notifying toggle state was of a single mouse click
        // This runs only for a pending label-click toggle. An expiry that merely follows a
        // selection leaves _moduleNode null and does nothing.
        synchronized(_stateLock) {
          if(_moduleNode != null) {
            toggleModuleState(_moduleNode);
            _isFirstClick = true;
            _moduleNode = null;
            _panel.initializeNextButton();
          }
        }
      } else if(source == reminderTimer) {      // For notifying the reminder note has expired
        reminderNote.hideReminder();
        reminderNoteNode = null;
      }
    }


    //----------------------------------------------------------------------------
    // Miscellaneous methods

    /**
     *  Toggles the expansion state of the module tree node at the given path.
     *
     *  @param  modulePath   The tree node path to the selected module.
     */
    private void toggleModuleSelection(TreePath modulePath)
    {
      // The panel performs expansion itself, because createPanel sets the tree's toggle click
      // count to 0.
      if(_panel._tree.isExpanded(modulePath)) {
        _panel._tree.collapsePath(modulePath);
      } else {
        _panel._tree.expandPath(modulePath);
      }
    }


    /**
     *  Toggles the install state of the module selected.
     *  Selecting a module also selects its parents; deselecting a module
     *  also deselects its non-required submodules.
     */
    private void toggleModuleState(ModuleTreeNode module)
    {
      // Required modules never change state. Each call toggles one module and recurses: selecting
      // climbs to the parents, deselecting descends to the children. The module is refused if it
      // is unlicensed or blocked by the forced-compulsory rule.
      if(!module.isRequired()) {
        // If the module isn't installable (ie, isn't licensed), then go no further.
        if(!module.getInstallable()) {
          return;
        }

        // If forcing the installation of compulsory modules, and the selected
        // module is not a compulsory or a child of a compulsory
        // module, then do not toggle the module's state.
        if(_panel.compulsaryModulesAreForced() && !module.isCompulsory() && !module.isParentCompulsory()) {
          return;
        }

        // Toggle the install flag
        module.setInstall(!module.getInstall());

        // Select/deselect parent(s).
        if(module.getInstall()) {       // Selecting parent(s) for selected nodes
          // A non-root module always has a parent, because setupUI attaches every node through
          // addChild. The climb stops at the root, at a parent that is already installed, or at a
          // parent the recursive call refuses (required, unlicensed or blocked). In that last case
          // the child stays selected anyway.
          ModuleTreeNode parent = (ModuleTreeNode)module.getParent();
          if(!parent.getInstall() && !parent.isRoot()) {
            toggleModuleState(parent);
          }
        } else {                        // Deselecting children for unselected nodes
          int childCount = module.getSubModuleCount();
          // Deselection cascades through the whole subtree. Required children keep their state,
          // and so do their descendants, because the cascade does not pass through them.
          for(int i=0; i<childCount; i++) {
            ModuleTreeNode child = (ModuleTreeNode)module.getSubModule(i);
            if(child.getInstall()) {
              if(!child.isRequired()) {
                toggleModuleState(child);
              }
            }
          }
        }

        // Also update the selected module count
        if(module.isCompulsory()) {
          if(module.getInstall()) {
            ++(_panel._selectedModuleCount);
          } else {
            --(_panel._selectedModuleCount);
          }
        }

        // Tell the tree to repaint itself.
        _panel._tree.repaint();
      }
    }
  }


  private static class ModuleTreeRenderer extends JCheckBox implements TreeCellRenderer
  {
    //----------------------------------------------------------------------------
    // Instance variables

    /** The title label. */
    private JLabel _titleLabel;

    /** The fonts for the modules. */
    private Font _fontNormal, _fontInstalled, _fontRequired;

    /** The style (border, background, and foreground colors) for selected modules. */
    private Border _borderSelected;
    private Color _backgroundSelected, _foregroundSelected, _foregroundSelectedDisabled, _foregroundSelectedNonCompulsary;

    /** The style (border, background, and foreground colors) for unselected modules. */
    private Border _borderUnselected;
    private Color _backgroundUnselected, _foregroundUnselected, _foregroundUnselectedDisabled, _foregroundUnselectedNonCompulsary;

    /** The panel that owns this renderer. */
    private final SelectModulesPanel _panel;


    //----------------------------------------------------------------------------
    // Constructor methods

    /**
     *  Constructs a <code>ModuleTreeRenderer</code> instance.
     */
    public ModuleTreeRenderer(SelectModulesPanel panel)
    {
      _panel = panel;

      setFocusPainted(true);
      setBorderPainted(true);
      setBorderPaintedFlat(true);
      setContentAreaFilled(true);

      // Initialize the font.
      _fontNormal = UIManager.getFont("Tree.font");
      _fontInstalled = _fontNormal.deriveFont(Font.ITALIC);
      // Required modules share the italic font used for modules that are already installed.
      _fontRequired = _fontInstalled;

      // Initialize selected modules' colors.
      _borderSelected = UIManager.getBorder("Tree.editorBorder");
      _backgroundSelected = UIManager.getColor("Tree.selectionBackground");
      _foregroundSelected = UIManager.getColor("Tree.selectionForeground");
      _foregroundSelectedDisabled = _foregroundSelected.darker();
      _foregroundSelectedNonCompulsary = _foregroundSelectedDisabled;

      // Initialize unselected modules' colors.
      _borderUnselected = new EmptyBorder(0, 3, 0, 3);
      _backgroundUnselected = UIManager.getColor("Tree.background");
      _foregroundUnselected = UIManager.getColor("Tree.foreground");
      _foregroundUnselectedDisabled = Color.gray;
      _foregroundUnselectedNonCompulsary = Color.lightGray;

      // Initialize the title label style.
      _titleLabel = new JLabel();
      _titleLabel.setFont(_fontNormal.deriveFont(Font.BOLD));
      _titleLabel.setForeground(UIManager.getColor("Tree.foreground"));
      _titleLabel.setBackground(UIManager.getColor("Tree.background"));
    }


    //----------------------------------------------------------------------------
    // TreeCellRenderer methods

    public java.awt.Component getTreeCellRendererComponent(javax.swing.JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
      ModuleTreeNode module = (ModuleTreeNode)value;

      // The Product root label is styled differently from the modules.
      if(row == 0) {
        _titleLabel.setText(module.getName());

        return _titleLabel;
      }

      // A single checkbox instance paints every row. That is why each branch below sets the check
      // state, the foreground and the font; any value left unset would carry over from the
      // previously painted row.
      setText(module.getName());

      if(selected) {
        setBorder(_borderSelected);
        setBackground(_backgroundSelected);

        // The branches are checked in priority order: greyed out by the forced-compulsory rule,
        // then unlicensed, then required, then normal.
        if(_panel.compulsaryModulesAreForced() && !module.isCompulsory() && !module.isParentCompulsory()) {
          setSelected(module.isRequired() ? true : module.getInstall());
          setForeground(_foregroundSelectedNonCompulsary);
          setFont(_fontNormal);
        } else if(!module.getInstallable()) {
          setSelected(false);
          setForeground(_foregroundSelectedNonCompulsary);
          setFont(_fontNormal);
        } else if(module.isRequired()) {
          // Required modules are shown checked whatever their install flag says.
          setSelected(true);
          setForeground(_foregroundSelectedDisabled);
          setFont(_fontRequired);
        } else {
          setSelected(module.getInstall());
          setForeground(_foregroundSelected);

          if(module.isInstalled()) {
            setFont(_fontInstalled);
          } else {
            setFont(_fontNormal);
          }
        }
      } else {
        setBorder(_borderUnselected);
        setBackground(_backgroundUnselected);

        if(_panel.compulsaryModulesAreForced() && !module.isCompulsory() && !module.isParentCompulsory()) {
          setSelected(module.isRequired() ? true : module.getInstall());
          setForeground(_foregroundUnselectedNonCompulsary);
          setFont(_fontNormal);
        } else if(!module.getInstallable()) {
          setSelected(false);
          setForeground(_foregroundUnselectedNonCompulsary);
          setFont(_fontNormal);
        } else if(module.isRequired()) {
          setSelected(true);
          setForeground(_foregroundUnselectedDisabled);
          setFont(_fontRequired);
        } else {
          setSelected(module.getInstall());
          setForeground(_foregroundUnselected);

          if(module.isInstalled()) {
            setFont(_fontInstalled);
          } else {
            setFont(_fontNormal);
          }
        }
      }

      return this;
    }
  }


  /**
   *  Class representing a module in a tree.
   */
  private class ModuleTreeNode implements TreeNode, Module
  {
    //----------------------------------------------------------------------------
    // Instance variables

    /** The JDOM representation of the module. */
    private Element _element;

    /** Flag indicating if this module is the root module (ie, "Product"). */
    private boolean _isRoot;

    /** The ModuleTreeNode node for the parent node of _this_ node. */
    private ModuleTreeNode _parent = null;

    /** The various lists for this tree node. */
    private Vector _childList = new Vector(5);

    private String _id;
    private String _name;
    private String _description;
    private boolean _required;
    private boolean _compulsory;
    private boolean _installed;
    private boolean _install;
    private boolean _installable;


    //----------------------------------------------------------------------------
    // Constructor methods

    /**
     *  Constructs a <code>ModuleTreeNode</code> instance.
     *
     *  @param  element   an JDOM Element representing a Obnero module
     */
    public ModuleTreeNode(Element element)
    {
      _element = element;

      _install = false;
      _installable = false;

      if(element.isRootElement()) {
        _isRoot = true;

        _id = null;
        // This reads the enclosing panel's _proxy, which setupUI assigns before it builds any
        // node.
        _name = _proxy.substitute("$PRODUCT_NAME$");
        _description = ResourceManager.getInstance().getString("selectmodules.description.product");
        _required = true;
        _compulsory = false;
        _installed = true;
      } else {
        _isRoot = false;

        _id = element.getAttributeValue("id");
        _name = element.getAttributeValue("name");
        _description = element.getAttributeValue("description");

        try {
          // JDOM's getAttribute returns null for a missing attribute, so "required" and
          // "compulsory" must be present. If a value is not a boolean, the remaining flags keep
          // false and the install flag keeps false.
          _required = element.getAttribute("required").getBooleanValue();
          _compulsory = element.getAttribute("compulsory").getBooleanValue();

          Attribute installedAttr = element.getAttribute("installed");
          _installed = (installedAttr == null ? false : installedAttr.getBooleanValue());
          // The install flag starts out as the previous installation state. On a fresh install,
          // setupUI then sets it to true.
          _install = _installed;
        } catch(DataConversionException dce) {
          dce.printStackTrace();
        }
      }
    }


    //----------------------------------------------------------------------------
    // Module methods

    public Element getElement()
    {
      return _element;
    }


    /**
     *  Gets the submodule with the given position.
     *
     *  @param  index   position of the submodule; positions are 0-indexed.
     *  @return   the submodule.
     */
    public Module getSubModule(int index)
    {
      return (Module)(_childList.elementAt(index));
    }


    /**
     *  Gets the number of submodules.
     *
     *  @return   the number of submodules.
     */
    public int getSubModuleCount()
    {
      return _childList.size();
    }


    /**
     *  Gets the unique ID of this module.
     *  The ID is matched against the licensed component list.
     *
     *  @return   the unique ID.
     */
    public String getID()
    {
      return _id;
    }


    /**
     *  Gets the name assigned to the module.
     *
     *  @return   the name.
     */
    public String getName()
    {
      return _name;
    }


    /**
     *  Gets the description assigned to the module.
     *
     *  @return   the description.
     */
    public String getDescription()
    {
      return _description;
    }


    /**
     *  Determines whether this module is requried.
     *
     *  @return   <code>true</code> if this module is required.
     */
    public boolean isRequired()
    {
      return _required;
    }


    /**
     *  Determines whether this module is compulsory.
     *
     *  @return   <code>true</code> if this module is compulsory.
     */
    public boolean isCompulsory()
    {
      return _compulsory;
    }


    /**
     *  Determines whether an ancestor of this module is compulsory.
     *
     *  @return   <code>true</code> if a compulsory ancestor sits directly
     *            below the root module.
     */
    public boolean isParentCompulsory()
    {
      boolean isSubmoduleCompulsory = false;
      ModuleTreeNode grandparent;
      // Every ancestor is checked, but only a compulsory ancestor that sits directly below the
      // root counts. For Product > A(compulsory) > B > C, both B and C return true. For Product >
      // X > A(compulsory) > C, C returns false.
      for(ModuleTreeNode parent = (ModuleTreeNode)getParent(); parent != null; parent = grandparent) {
        grandparent = (ModuleTreeNode)parent.getParent();

        // A compulsory ancestor that is a direct child of the root.
        if(parent.isCompulsory() && grandparent != null && grandparent.isRoot()) {
          isSubmoduleCompulsory = true;
        }
      }

      return isSubmoduleCompulsory;
    }


    /**
     *  Determines whether this module is installed, with respect to the previous
     *  installation.
     *
     *  @return   <code>true</code> if this module is already installed.
     */
    public boolean isInstalled()
    {
      return _installed;
    }


    public void setInstall(boolean install)
    {
      _install = install;
    }


    public boolean getInstall()
    {
      return _install;
    }


    //----------------------------------------------------------------------------
    // ModuleTreeNode methods

    /**
     *  Adds a module node a sub module of _this_ module node.
     *
     *  @param child ModuleTreeNode to be a sub node of _this_ node.
     */
    public void addChild(ModuleTreeNode child)
    {
      // Set this node as the child's parent.
      child._parent = this;
      _childList.addElement(child);
    }


    /**
     *  Return list containing all children.
     *
     *  @return list containing all children.
     */
    public Enumeration children()
    {
      return _childList.elements();
    }


    /**
     *  Determines whether this node has any children.
     *
     *  @return <code>true</code> if this node has children.
     */
    public boolean getAllowsChildren()
    {
      // A node allows children only once it has some, so a node without submodules reports false
      // here.
      return (_childList.size() > 0);
    }


    /**
     *  Return specified sub node.
     *
     *  @param search specified index to search for sub <code>TreeNode</code>.
     *  @return specified <code>TreeNode</code> object.
     */
    public TreeNode getChildAt(int search)
    {
      return (TreeNode)_childList.elementAt(search);
    }


    /**
     *  Return number of sub <code>TreeNode</code>.
     *
     *  @return number of sub <code>TreeNode</code>.
     */
    public int getChildCount()
    {
      return _childList.size();
    }


    /**
     *  Determines the index of a <code>TreeNode</code>.
     *
     *  @return index of <code>TreeNode</code> if it exists, -1 if not found.
     */
    public int getIndex(TreeNode search)
    {
      return _childList.indexOf(search);
    }


    /**
     *  Returns parent <code>TreeNode</code> object.
     *
     *  @return parent node, or null for the root node.
     */
    public TreeNode getParent()
    {
      return _parent;
    }


    /**
     *  Determines whether a module tree node is a leaf node or not.
     *
     *  @return   <code>true</code> if node has no childs, <code>false</code> otherwise.
     */
    public boolean isLeaf()
    {
      return (_childList.size() == 0);
    }


    /**
     *  Determines whether this module is the root module.
     *
     *  @return   <code>true</code> if the root module.
     */
    public boolean isRoot()
    {
      return _isRoot;
    }


    /**
     *  Sets whether this module is installable or not.
     *
     *  @param    state   boolean representing the installable state of the
     *                    module in regards to the license.
     */
    public void setInstallable(boolean state)
    {
      _installable = state;
    }


    /**
     *  Gets whether this module is installable or not.
     *
     *  @return   boolean representing the installable state of the
     *            module in regards to the license.
     */
    public boolean getInstallable()
    {
      return _installable;
    }
  }


  //---------------------------------------------------
}
