/*
 * Shows one shared window where the user picks an installed module and integrates it. getInstance
 * builds the frame lazily and runs init, which finds the module list. If the install directory is
 * missing, the static badConstruct flag makes getInstance return null. If the module list can't be
 * had, noModules makes setVisible show a warning instead of the window. The widgets are built
 * once, on the first setVisible. Each combo selection redraws the shared SetupDialog panel,
 * Integrate validates that setup, and Close or the title-bar close button hide the frame.
 */
package com.klg.dratafen.integration;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.util.OSUtilities;
import com.obnero.integration.Module;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class JPIDEMain extends JFrame implements ActionListener, ItemListener {

  // class variables
  private static String IDE_DIRECTORY = "ide";
  private static String MAIN_CANCEL_CMD = "MAIN_CANCEL";
  /**
   * The single frame; it is set only by a getInstance call that finds the install directory.
   */
  private static JPIDEMain _instance = null;
  private static SetupDialog _setup = null;
  /**
   * Once set, it is never cleared, so later getInstance calls return null without retrying and
   * setVisible does nothing.
   */
  private static boolean badConstruct = false;
  /**
   * Static guard so that GUIStartIntegrate adds its listeners and components only once.
   */
  private static boolean frameCreated = false;
  /**
   * Set by init when the manager throws IllegalStateException or returns a null module list;
   * setVisible then shows the warning each time it is called and never builds the frame.
   */
  private static boolean noModules = false;

  // private member variables
  private Module modList[];
  private JComboBox modCombo; // combobox of all modules
  private JPanel detail;

  // gui componets
  private JButton closeBtn;
  private JButton integrateBtn;
  private JButton helpBtn;

  private JPIDEMain() {
    super();
  }

  /**
   * Returns the cached frame if there is one, or null after an earlier failure. Otherwise it
   * resolves the "ide" folder under the install directory and runs init before returning the
   * frame.
   */
  public static JPIDEMain getInstance() {
    if (_instance != null) {
      return _instance;
    }
    if (badConstruct) {
      return null;
    }

    String install = JPApplication.getDrataFenInstallDirectory();
    if (install == null) {
      System.out.println(JPResourceManager.getInstance().getString("JPIEProdDir"));
      badConstruct = true;
      return null;
    }

    File installHome = new File(install);
    File ideInstallHome = new File(installHome, IDE_DIRECTORY);

    _instance = new JPIDEMain();
    _instance.init(ideInstallHome);

    return _instance;
  }

  private void init(File installHome) {
    File ideHome = null;
    File userHome = new File(JPApplication.getUserDirectory());
    File ideUserHome = new File(userHome, IDE_DIRECTORY);

    if (!ideUserHome.exists()) {
      ideUserHome.mkdirs();
    }

    // The homes are set before the manager is requested, and a manager that throws
    // IllegalStateException is treated like having no modules.
    IDEManage.setHomes(installHome, ideUserHome);
    IDEManage manage = null;
    try {
      manage = IDEManage.getManager();
    } catch (IllegalStateException ise) {
      noModules = true;
      return;
    }

    modList = manage.getInstalledModules();
    if (modList == null) {
      noModules = true;
      return;
    }
  }

  public void setVisible(boolean v) {
    if (badConstruct) {
      return;
    }
    if (noModules) {
      // produce warning box

      String noModules = JPResourceManager.getInstance().getString("JPIWNoModuleM");
      String noModList = JPResourceManager.getInstance().getString("JPIWIDET");
      JOptionPane.showMessageDialog(this, noModules, noModList, JOptionPane.WARNING_MESSAGE);
      return;
    }
    if (!frameCreated) {
      GUIStartIntegrate();
      frameCreated = true;
    }
    // Returning early when the state already matches skips a redundant show or hide.
    if (this.isVisible() == v) {
      return;
    }
    super.setVisible(v);
  } // end method setVisible

  private void GUIStartIntegrate() {
    // Closing from the title bar sends the same command as the Close button, so both paths hide
    // the frame through actionPerformed.
    WindowAdapter closeListener = new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        JPIDEMain.this.actionPerformed(new ActionEvent(this, 0, MAIN_CANCEL_CMD));
      }
    };
    addWindowListener(closeListener);

    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new BorderLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    GridBagLayout gbl = new GridBagLayout();

    Insets noInsets = new Insets(0, 0, 0, 0);

    // Module Name
    JPanel modulePanel = new JPanel(gbl);

    modulePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
        JPResourceManager.getInstance().getString("JPIIDEComboBox")));

    // modList is non-null here, because setVisible only reaches this builder when init found
    // modules.
    modCombo = new JComboBox(modList);
    modCombo.addItemListener(this);

    gbc.weightx = 1.0;
    gbc.fill = gbc.HORIZONTAL;
    gbc.anchor = gbc.WEST;
    gbc.gridx = 0;
    gbc.gridy = 1;
    modulePanel.add(modCombo, gbc);

    gbc.insets = noInsets;

    // Setup for the selected IDE
    _setup = new SetupDialog(SetupDialog.IDE_MODE);

    detail = new JPanel();
    detail.setLayout(new BorderLayout());
    JScrollPane detailScroll = new JScrollPane(detail);
    detail.add(_setup.getPanel(), "North");
    // Called by hand so the detail panel shows the module that starts out selected; it must follow
    // the creation of _setup and modCombo, which it reads.
    itemStateChanged(null);
    detailScroll.setBorder(BorderFactory.createEmptyBorder());

    JPanel buttons = new JPanel();
    integrateBtn = new JButton();
    integrateBtn.addActionListener(this);
    String integrate = JPResourceManager.getInstance().getString("JPIASIntegrate");
    integrate = JPUtil.removeMnemonic(integrate, integrateBtn);
    buttons.add(integrateBtn);
    integrateBtn.setText(integrate);
    // This command sends clicks to the setup branch of actionPerformed.
    integrateBtn.setActionCommand(SetupDialog.SETUP_ACTIVATE_CMD);

    closeBtn = new JButton();
    String accept = JPResourceManager.getInstance().getString("closeLabel");
    accept = JPUtil.removeMnemonic(accept, closeBtn);
    closeBtn.setText(accept);
    helpBtn = new JButton();
    String help = JPResourceManager.getInstance().getString("helpLabel");
    help = JPUtil.removeMnemonic(help, helpBtn);
    helpBtn.setText(help);

    closeBtn.setActionCommand(MAIN_CANCEL_CMD);
    closeBtn.addActionListener(this);
    buttons.add(closeBtn);
    buttons.add(helpBtn);

    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5));
    contentPanel.setLayout(new BorderLayout());
    contentPanel.add(modulePanel, "North");
    contentPanel.add(detailScroll, "Center");
    contentPanel.add(buttons, "South");

    getContentPane().add(contentPanel);

    // make close the default button
    getRootPane().setDefaultButton(closeBtn);
    setTitle(JPResourceManager.getInstance().getString("JPIIDETitle"));

    pack();

    // center a fixed-size frame on the screen
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension mine = this.getSize();

    // The size set here replaces the packed size. Centering example: a 450x400 frame on a
    // 1920x1080 screen gets x = 960 - 225 = 735 and y = 540 - 200 = 340.
    int frameWidth = OSUtilities.isUnix ? 500 : 450;
    Dimension frmSize = new Dimension(frameWidth, 400);
    setSize(frmSize);
    setBounds((screenSize.width / 2 - frmSize.width / 2), (screenSize.height / 2 - frmSize.height / 2), frmSize.width, frmSize.height);

    setIconImage(JPResourceManager.getInstance().getIcon("JPIIDE").getImage());
    setResizable(false);
    // Must run after helpBtn exists, because enableHelp also wires that button.
    enableHelp(this, "ideDrataFen");
  } // end method GUIStartIntegrate

  public void RefreshDetail() {
    detail.validate();
  }

  private void enableHelp(Component c, String topic) {
    String key = JPResourceManager.getInstance().getHelp(topic);
    JPApplication.appl.getHelp().enableHelp(c, key);
    JPApplication.appl.getHelp().enableButtonHelp(key, helpBtn);
  }

  /**
   * Ignores the event and reads the current selection, which is why it can be called with null. A
   * change in a combo box sends both a deselect and a select event, so this runs twice, each time
   * showing the current module.
   */
  public void itemStateChanged( // implementation of the ItemListener interface
      ItemEvent ie) {
    Module mod = (Module) modCombo.getSelectedItem();
    _setup.GUIDisplaySetup(mod, null, false);
    RefreshDetail();
  } // end method itemStateChanged

  public void actionPerformed( // implementation of the ActionListener interface
      ActionEvent ac) {
    String actionCommand = ac.getActionCommand();

    // Commands that match neither branch are ignored.
    if (actionCommand.compareTo(SetupDialog.SETUP_ACTIVATE_CMD) == 0) {
      JPRunner.UpdateJPL(null);
      _setup.Validate_Setup();
    } else if (actionCommand.compareTo(MAIN_CANCEL_CMD) == 0) {
      this.setVisible(false);
    }
  }

  /**
   * Menu or toolbar action that opens the frame; it does nothing when getInstance returns null.
   */
  public static class IDEVisibilityAction extends JPAction {
    public static final String ACTION_NAME = "JPIDEIntegrate";

    public IDEVisibilityAction() {
      super(ACTION_NAME, true);
    }

    public void actionPerformed(ActionEvent ac) {
      JPIDEMain main = JPIDEMain.getInstance();
      if (main == null) {
        return;
      }
      // When no modules were found, this shows the warning instead, and the frame stays hidden.
      main.setVisible(true);
      main.toFront();
    }
  }
}
