package com.obnero.licensing.swing;

import com.obnero.licensing.client.LicenseManager;
import com.obnero.licensing.common.ServerAddress;
import com.obnero.licensing.util.I18n;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This is a convenience class to create a License Server panel. This panel is
 * handy if your application has special needs such as embedding the License
 * Manager GUI into a larger GUI for your product. Simply construct this class,
 * grab the panel, and drop it on the GUI. This class extends
 * <code>JPanel</code> and automatically interacts with the
 * <code>LicenseManager</code> APIs.
 */
@SuppressWarnings("serial")
public class LicenseServerPanel extends JPanel implements ActionListener,
        DocumentListener {
  /**
   * Host text. Blank after trimming means no server, and getServerAddress then returns null.
   */
  protected JTextField serverField = new JTextField(20);

  /**
   * Port text. Left blank it is passed on as port -1; otherwise it must parse as an int.
   */
  protected JTextField portField = new JTextField(5);

  protected JTextField fileField = new JTextField(20);

  protected JButton testButton = new JButton();

  protected JButton applyButton = new JButton();

  protected JButton defaultsButton = new JButton();

  protected JButton adminButton = new JButton();

  protected JPanel statusPanel = new JPanel();

  protected JLabel statusLabel = new JLabel();

  /**
   * Starts true because the panel first shows the manager's current server. Any edit in the three
   * fields clears it, and only a completed setNewServer sets it again.
   */
  protected boolean serverChangeApplied = true;

  protected LicenseManager licenseMgr;

  /**
   * When true, setNewServer returns the license held from the old server before switching, and
   * fetches one from the new server afterwards.
   */
  protected boolean obtainLicense;

  /**
   * Create a License Server Panel. In order to pickup licenses properly from
   * the server, licenses will be obtained as soon as a new server is set on the
   * <code>LicenseManager</code> plus it will return the previous server's
   * license if any.
   * 
   * @param licenseMgr
   *          The <code>LicenseManager</code> reference that will interact
   *          with the License Server Panel
   * @throws IllegalArgumentException
   *           If the licenseMgr parameter is null
   */
  public LicenseServerPanel(LicenseManager licenseMgr)
      throws IllegalArgumentException {
    this(licenseMgr, true);
  }

  /**
   * Create a License Server Panel.
   * 
   * @param licenseMgr
   *          The <code>LicenseManager</code> reference that will interact
   *          with the License Server Panel
   * @param obtainLicense
   *          Do we automatically obtain and return licenses from the server. If
   *          set to true, Licenses will be obtained as soon as a new server is
   *          set on the <code>LicenseManager</code> plus it will return the
   *          previous server's license if any.
   * @throws IllegalArgumentException
   *           If the licenseMgr parameter is null
   */
  public LicenseServerPanel(LicenseManager licenseMgr, boolean obtainLicense)
      throws IllegalArgumentException {
    // Rejected up front because every button handler calls licenseMgr.
    if (licenseMgr == null) {
      throw new IllegalArgumentException("License Manager can not be null");
    }
    this.licenseMgr = licenseMgr;
    this.obtainLicense = obtainLicense;

    // build the panel
    buildGUI();

    // set fields
    ServerAddress address = licenseMgr.getLicensingServer();
    // A configured server fills the fields and is probed right away, so the status line shows
    // whether it is reachable. With no server, defaults are shown, but Test and View Usage stay
    // off until a host is typed or a server is applied.
    if (address != null) {
      serverField.setText(address.getHost());
      portField.setText(String.valueOf(address.getPort()));
      fileField.setText(address.getFile());
      testServer();
    } else {
      useDefaults();
      testButton.setEnabled(false);
      adminButton.setEnabled(false);
      statusLabel.setText(I18n.get("info.server.notSet"));
    }

    // Apply starts disabled because the fields match the manager, so nothing is pending. The
    // listeners are attached only below, so the setText calls above do not reach
    // handleDocumentEvent, which would clear serverChangeApplied and re-enable Apply.
    applyButton.setEnabled(false);

    // register as listeners to relevant GUI components
    serverField.getDocument().addDocumentListener(this);
    portField.getDocument().addDocumentListener(this);
    fileField.getDocument().addDocumentListener(this);
    testButton.addActionListener(this);
    applyButton.addActionListener(this);
    defaultsButton.addActionListener(this);
    adminButton.addActionListener(this);
  }

  /**
   * Return the status panel within this License Server Panel. The intent is to
   * use the status panel content to display error messages and/or informational
   * messages to end users about operations taking place in the License Server
   * Panel.
   * 
   * @return A <code>JPanel</code> reference to the status panel of this
   *         License Server Panel.
   */
  public JPanel getStatusPanel() {
    return statusPanel;
  }

  /**
   * Returns a ServerAddress object based on current GUI settings.
   * 
   * @return the ServerAddress object based on current GUI settings, or null
   *         if no host has been entered.
   */
  protected ServerAddress getServerAddress() throws IllegalStateException {
    // A blank host gives null. setNewServer passes that on to clear the server, and testServer
    // treats it as nothing to test.
    String host = serverField.getText().trim();
    if (host.length() == 0) {
      return null;
    }

    // NumberFormatException is a subclass of IllegalArgumentException, so its catch must stay
    // first. Otherwise a bad port would be reported as a bad file.
    try {
      String portStr = portField.getText().trim();
      String file = fileField.getText().trim();
      int port;
      if (portStr.length() == 0) {
        port = -1;
      } else {
        port = Integer.parseInt(portStr);
      }
      return new ServerAddress(host, port, file);
    } catch (NumberFormatException nfe) {
      // Each failure shows its own dialog here and then throws a bare IllegalStateException.
      // Callers swallow it because the user has already been told.
      JOptionPane.showMessageDialog(this, I18n.get("error.port.invalid"), 
                                    I18n.get("text.error"),JOptionPane.WARNING_MESSAGE);
      throw new IllegalStateException();
    } catch (IllegalArgumentException iae) {
      JOptionPane.showMessageDialog(this, I18n.get("error.file.invalid"), 
                                    I18n.get("text.error"),JOptionPane.WARNING_MESSAGE);
      throw new IllegalStateException();
    }
  }

  /**
   * Interface method from <code>ActionListener</code>. This is invoked when
   * the buttons on our panel are clicked.
   * 
   * @param event
   *          The <code>ActionEvent</code> received from the GUI
   */
  public void actionPerformed(ActionEvent event) {
    // Sources are compared by identity; events from any other source are ignored.
    if (event.getSource() == testButton) {
      testServer();
    } else if (event.getSource() == adminButton) {
      administerServer();
    } else if (event.getSource() == applyButton) {
      setNewServer();
    } else if (event.getSource() == defaultsButton) {
      useDefaults();
    }
  }

  /**
   * Interface method from <code>DocumentListener</code>. This is invoked when
   * entries are inserted into our panel text fields.
   * 
   * @param event
   *          The <code>DocumentEvent</code> received from the GUI
   */
  public void insertUpdate(DocumentEvent event) {
    handleDocumentEvent(event);
  }

  /**
   * Interface method from <code>DocumentListener</code>. This is invoked when
   * entries are removed from our panel text fields.
   * 
   * @param event
   *          The <code>DocumentEvent</code> received from the GUI
   */
  public void removeUpdate(DocumentEvent event) {
    handleDocumentEvent(event);
  }

  /**
   * Interface method from <code>DocumentListener</code>. This is invoked when
   * entries are modified in our panel text fields.
   * 
   * @param event
   *          The <code>DocumentEvent</code> received from the GUI
   */
  public void changedUpdate(DocumentEvent event) {
  }

  /**
   * Generic handler to process any modification made in the text fields of our
   * panel.
   * 
   * @param event The <code>DocumentEvent</code> received from the GUI
   */
  private void handleDocumentEvent(DocumentEvent event) {
    // Only the host field controls Test, which is enabled while the host text is non-empty.
    if (event.getDocument() == serverField.getDocument()) {
      String serverName = serverField.getText();
      testButton.setEnabled(serverName != null && serverName.length() > 0);
    }
    // Any edit in any of the three fields marks the change pending and enables Apply, even if the
    // text ends up equal to what was applied.
    serverChangeApplied = false;
    applyButton.setEnabled(true);
  }

  /**
   * Test connectivity to the License Server entered in the GUI.
   */
  protected void testServer() {
    try {
      ServerAddress address = getServerAddress();
      if (address == null) {
        return;
      }

      // if the server can be found, allow it to be applied
      if (licenseMgr.testServerConnection(address)) {
        // Apply is enabled only when the probe succeeds; a failed probe leaves it as it was.
        statusLabel.setText(I18n.get("info.server.available", address));
        applyButton.setEnabled(true);
      } else {
        statusLabel.setText(I18n.get("info.server.notAvailable", address));
      }
    } catch (IllegalStateException ignore) {
      // thrown if illegal server data has been entered. error dialogs have
      // already been displayed to user at this point.
    }
  }

  /**
   * Place default server settings in the GUI.
   */
  protected void useDefaults() {
    // The host is cleared, not defaulted, so the user must still enter one. Once listeners are
    // attached, these setText calls mark the change unapplied and enable Apply.
    serverField.requestFocus();
    serverField.setText(null);
    // 8133 and "/licensing" are the default port and file path placed in the fields.
    portField.setText(String.valueOf(8133));
    fileField.setText("/licensing");
  }

  /**
   * Launch a web browser to go to the administration portion of the License
   * Server.
   */
  protected void administerServer() {
    // Uses the server already applied to the manager, not the field text, so unapplied edits do
    // not change the admin URL.
    ServerAddress server = licenseMgr.getLicensingServer();
    if (server == null) {
      return;
    }
    statusLabel.setText(I18n.get("info.url.opening", server));
    String url = server.getAdminURL().toString();
    Util.displayURL(this, url);
  }

  /**
   * Set up the newly configured License Server as the default server.
   */
  public void setNewServer() {
    // This runs before the fields are parsed. It happens even when parsing then fails and the
    // manager's server stays unchanged.
    if (obtainLicense) {
      // return license from previous server
      licenseMgr.returnLicense();
    }

    try {
      // set new server
      ServerAddress address = getServerAddress();
      // A null address, from a blank host, is passed through to clear the server.
      licenseMgr.setLicensingServer(address);
      // Set only after setLicensingServer returns. If that throws, the generic catch shows the
      // save warning and the change stays pending.
      serverChangeApplied = true;

      applyButton.setEnabled(false);
      // The new license is requested even when address is null.
      if (obtainLicense) {
        // get license from new server
        licenseMgr.getNewServerLicense();
      }

      if (address == null) {
        adminButton.setEnabled(false);
        statusLabel.setText(I18n.get("info.server.notSet"));
      } else {
        adminButton.setEnabled(true);
        statusLabel.setText(I18n.get("info.server.changed", address));
      }
    } catch (IllegalStateException ignore) {
      // thrown if illegal server data has been entered. error dialogs have
      // already been displayed to user at this point.
    } catch (Exception e) {
      // Any other failure lands here, whether from setting the server or obtaining the license.
      JOptionPane.showMessageDialog(this, I18n.get("error.server.saving") + "\n\n", 
                                    I18n.get("text.warning"), JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * Check to see if the server change entered into the License Server Panel
   * has been properly set.
   * 
   * @return A boolean flag indicating whether the server change stored in the
   *         GUI has been properly set or not.
   */
  public boolean isServerChangeApplied() {
    return serverChangeApplied;
  }

  /**
   * Construct the panel.
   */
  private void buildGUI() {
    // Column 0 holds the fields and takes the extra width, column 1 holds the buttons, and row 1
    // is the status bar.
    setLayout(new GridBagLayout());

    // server panel
    final JPanel hostPanel = new JPanel(new GridBagLayout());
    GridBagConstraints labelConstraints = new GridBagConstraints();
    GridBagConstraints fieldConstraints = new GridBagConstraints();

    labelConstraints.anchor = GridBagConstraints.WEST;
    labelConstraints.insets.bottom = 6;

    fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
    fieldConstraints.anchor = GridBagConstraints.WEST;
    // REMAINDER ends the row after each field, so every label/field pair gets its own row.
    fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
    fieldConstraints.weightx = 1.0;
    fieldConstraints.insets.left = 6;
    fieldConstraints.insets.bottom = 6;

    hostPanel.add(new JLabel(I18n.get("label.hostname")),
        labelConstraints);
    hostPanel.add(serverField, fieldConstraints);
    hostPanel.add(new JLabel(I18n.get("label.port")), labelConstraints);
    hostPanel.add(portField, fieldConstraints);
    hostPanel.add(new JLabel(I18n.get("label.application")),
        labelConstraints);
    hostPanel.add(fileField, fieldConstraints);
    add(hostPanel, new GridBagConstraints(0, 0, 1,
        1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(2, 2, 2, 12), 0, 0));

    // button panel
    applyButton.setText(I18n.get("button.setServer"));
    testButton.setText(I18n.get("button.testServer"));
    defaultsButton.setText(I18n.get("button.defaults"));
    adminButton.setText(I18n.get("button.viewUsage"));

    // One row per button, so all four buttons share the same size.
    final JPanel buttonPanel = new JPanel(new GridLayout(4, 1));
    buttonPanel.add(applyButton);
    buttonPanel.add(testButton);
    buttonPanel.add(defaultsButton);
    buttonPanel.add(adminButton);

    add(buttonPanel, new GridBagConstraints(1, 0,
        1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

    // status bar
    statusPanel.setLayout(new GridLayout(1, 1));
    statusPanel.add(statusLabel);
    // gridwidth 2 stretches the status bar under both the fields and the buttons.
    add(statusPanel, new GridBagConstraints(0,
        1, 2, 1, 0.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
            2, 2, 2, 2), 0, 0));
  }

  /**
   * This is for internal testing purpose
   * 
   * @param argv
   *          the first argument is the license file
   */
  public static void main(String[] argv) {
    LicenseServerPanel serverPanel = null;
    LicenseManager licenseMgr = null;
    try {
      // Expects the license file path in argv[0]. obtainLicense is false, so the test neither
      // returns nor fetches licenses.
      licenseMgr = new LicenseManager("dratafen.suite", "4.0.0", new File(argv[0]), false, null);
      serverPanel = new LicenseServerPanel(licenseMgr, false);
    } catch (IOException e) {
      System.out.println("IOException occured");
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      System.out.println("IllegalArgumentException occured");
      e.printStackTrace();
    }
    JDialog testDialog = new JDialog((JFrame) null);
    testDialog.setModal(true);
    testDialog.setTitle("Test License Server Panel");
    testDialog.setResizable(true);
    testDialog.getContentPane().add(serverPanel);
    testDialog.pack();
    testDialog.setVisible(true);
    System.out.println("server set in mgr is: "
        + licenseMgr.getLicensingServer());
    System.out.println("changes applied: "
        + serverPanel.isServerChangeApplied());
    // setVisible on a modal dialog blocks until it closes, so the printouts above show the final
    // state before exit.
    System.exit(0);
  }
}
