package com.obnero.licensing.swing;

import com.obnero.licensing.InvalidLicenseException;
import com.obnero.licensing.LicenseCollection;
import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.Licenses;
import com.obnero.licensing.LicensingException;
import com.obnero.licensing.util.HostUtils;
import com.obnero.licensing.util.I18n;
import com.obnero.licensing.util.Platform;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

/**
 * This is a convenience class to create a Licensing panel which allow end users
 * to view, add, or remove licenses for any particular product on their machine.
 * This panel class is handy if your application has special needs such as
 * embedding the Licensing GUI into a larger GUI for your product. Simply
 * construct this LicensingPanel class, grab the panel, and drop it on the GUI.
 * This class extends <code>JPanel</code>
 * 
 */
@SuppressWarnings("serial")
public class LicensingPanel extends JPanel implements ActionListener,
    ListSelectionListener {
  /**
   * Single selection, so the row from getSelectedRow maps directly to model.getLicense(row).
   */
  protected JTable table = new JTable();

  protected JButton addButton = new JButton();

  protected JButton removeButton = new JButton();

  protected JButton viewButton = new JButton();

  protected JButton buyButton = new JButton();

  protected JButton evalButton = new JButton();

  protected JButton productButton = new JButton();

  protected LicensingTableModel model;

  protected String buyURL;

  protected String evalURL;

  protected String productURL;

  /**
   * Defaults to true: buy() asks for approval and appends the query string unless this is turned
   * off.
   */
  private boolean parameterizeBuyURL = true;

  protected boolean buyAlways = false;

  /**
   * Created on the first addLicense and then reused, so it keeps the last folder browsed.
   */
  protected JFileChooser fileChooser = null;

  // initial directory of the file chooser
  protected File currentDirectory = null;

  /**
   * Both panels are built on first use by their getters and reused for every later dialog.
   */
  protected ViewPanel viewPanel = null;

  protected ComparePanel comparePanel = null;

  /**
   * Creates a LicensingPanel using the specified initial license collection and
   * hyperlink URLs. Initially the Buy button will be enabled only when a
   * license under evaluation is selected
   * 
   * @param licenses
   *          the initial collection of licenses.
   * @param buyURL
   *          the URL for the buy button
   * @param evalURL
   *          the URL for the eval button
   * @param productURL
   *          the URL for the product button
   */
  public LicensingPanel(LicenseCollection licenses, String buyURL,
      String evalURL, String productURL) {
    this(licenses, buyURL, evalURL, productURL, false);
  }

  /**
   * Creates a LicensingPanel using the specified settings.
   * 
   * @param licenses
   *          the initial collection of licenses.
   * @param buyURL
   *          the URL for the buy button
   * @param evalURL
   *          the URL for the eval button
   * @param productURL
   *          the URL for the product button
   * @param buyAlways
   *          whether the buy button should be enabled regardless of selection
   * @see #setBuyAlways(boolean)
   */
  public LicensingPanel(LicenseCollection licenses, String buyURL,
      String evalURL, String productURL, boolean buyAlways) {
    this.buyURL = buyURL;
    this.evalURL = evalURL;
    this.productURL = productURL;

    setLayout(new GridBagLayout());

    // handles the table
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getSelectionModel().addListSelectionListener(this);
    // The table starts disabled when the collection is empty. setupTable keeps this in step after
    // adds and removes.
    table.setEnabled(licenses.getSize() != 0);

    // button panel
    addButton.setText(I18n.get("button.addLicense"));
    addButton.addActionListener(this);
    removeButton.setText(I18n.get("button.removeLicense"));
    removeButton.addActionListener(this);
    // View and Remove start disabled because nothing is selected yet; valueChanged enables them.
    removeButton.setEnabled(false);
    viewButton.setText(I18n.get("button.view"));
    viewButton.addActionListener(this);
    viewButton.setEnabled(false);
    buyButton.setText(I18n.get("button.buy"));
    buyButton.addActionListener(this);
    evalButton.setText(I18n.get("button.evaluate"));
    evalButton.addActionListener(this);
    productButton.setText(I18n.get("button.product"));
    productButton.addActionListener(this);

    // Eight equal rows for six buttons: the two empty panels act as spacers, separating
    // add/remove, view and the three link buttons.
    Container buttonPanel = new JPanel(new GridLayout(8, 1));

    buttonPanel.add(addButton);
    buttonPanel.add(removeButton);
    buttonPanel.add(new JPanel());
    buttonPanel.add(viewButton);
    buttonPanel.add(new JPanel());
    buttonPanel.add(buyButton);
    buttonPanel.add(evalButton);
    buttonPanel.add(productButton);

    // The table spans two grid rows while the buttons fill only the first, so the table can grow
    // below the button column.
    add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2,
            12), 0, 0));
    add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2,
            2), 0, 0));

    // populate table
    Vector columns = new Vector();
    // Default columns: serial number first, then product.
    columns.add(new SerialNumberPropertyColumn());
    columns.add(new ProductPropertyColumn());
    model = new LicensingTableModel(licenses, columns);
    table.setModel(model);

    // Called last because it reads the table selection and the model, which exist only from the
    // lines above.
    setBuyAlways(buyAlways);
  }

  /**
   * Get the JTable displaying the license properties
   * 
   * @return the table displaying the license properties
   */
  public JTable getTable() {
    return table;
  }

  /**
   * Gets the panel used to view license properties.
   * 
   * @return the panel used to view license properties.
   */
  public ViewPanel getViewPanel() {
    if (viewPanel == null) {
      viewPanel = new ViewPanel();
    }
    return viewPanel;
  }

  /**
   * Gets the panel used to compare different license properties.
   * 
   * @return the panel used to compare different license properties.
   */
  public ComparePanel getComparePanel() {
    if (comparePanel == null) {
      comparePanel = new ComparePanel();
    }
    return comparePanel;
  }

  /**
   * Gets the collection of licenses currently being displayed.
   * 
   * @return the collection of licenses currently being displayed.
   */
  public LicenseCollection getLicenses() {
    return model.getLicenses();
  }

  /**
   * Sets the collection of licenses to display.
   * 
   * @param licenses
   *          the collection of licenses to display.
   */
  public void setLicenses(LicenseCollection licenses) {
    model.setLicenses(licenses);
  }

  /**
   * Gets the list of column info objects used to populate columns in the table
   * for each license. The default implementation uses a column defining the
   * serial number, in addition to a column displaying product information
   * based on the products contained in the license.
   * 
   * @return the list of column info objects used to populate the table.
   */
  public Vector getPropertyColumnList() {
    return model.getPropertyColumnList();
  }

  /**
   * Sets the list of column info objects used to populate columns in a table
   * for each license.
   * 
   * @param list
   *          the list of column info objects used to populate the table.
   */
  public void setPropertyColumnList(Vector list) {
    model.setPropertyColumnList(list);
  }

  /**
   * Gets the URL used when the Buy button is clicked.
   * 
   * @return the URL used when the Buy button is clicked.
   * @see #setParameterizedBuyURL(boolean)
   */
  public String getBuyURL() {
    return buyURL;
  }

  /**
   * Sets the URL used when the Buy button is clicked.
   * 
   * @param url
   *          the URL used when the Buy button is clicked.
   */
  public void setBuyURL(String url) {
    buyURL = url;
  }

  /**
   * Gets the URL used when the Eval button is clicked.
   * 
   * @return the URL used when the Eval button is clicked.
   */
  public String getEvalURL() {
    return evalURL;
  }

  /**
   * Sets the URL used when the Eval button is clicked.
   * 
   * @param url
   *          the URL used when the Eval button is clicked.
   */
  public void setEvalURL(String url) {
    evalURL = url;
  }

  /**
   * Gets the URL used when the Get Product button is clicked.
   * 
   * @return the URL used when the Get Product button is clicked.
   */
  public String getProductURL() {
    return productURL;
  }

  /**
   * Sets the URL used when the Get Product button is clicked.
   * 
   * @param url
   *          the URL used when the Get Product button is clicked.
   */
  public void setProductURL(String url) {
    productURL = url;
  }

  /**
   * Gets whether the buy button appends extra information to the requested
   * URL, as per the documentation of setParameterizedBuyURL(). If this setting
   * is disabled, the user will not be prompted and the URL will be used as
   * provided in <code>setBuyURL</code> or the constructor.
   * 
   * @return true if the buy button appends extra information to the URL.
   * @see #buy()
   */
  public boolean getParameterizedBuyURL() {
    return parameterizeBuyURL;
  }

  /**
   * Sets whether the buy button appends extra information to the requested
   * URL. If set to false, the user will not be prompted and the URL used will
   * be the one provided in <code>setBuyURL</code> or the constructor. If set to
   * true, the user is asked for approval and the buy button will append the
   * information below to the requested URL.
   * <p>
   * The appended information will include:
   * <ul>
   * <li>A serial number. The serial number will not be provided if this button
   * was selected with no license selected.
   * <li>A comma-separated list of host names that validate against this
   * machine. An attempt will be made to strip out "localhost" references, but
   * this may miss some implementations.
   * <li>The number of physical processors
   * </ul>
   * 
   * @param create
   *          whether the buy button appends extra information to the URL.
   * @see #buy()
   */
  public void setParameterizedBuyURL(boolean create) {
    this.parameterizeBuyURL = create;
  }

  /**
   * Sets whether the "Buy" button should always be enabled, rather than only
   * when an evaluation license is selected.
   * 
   * @param buyAlways
   *          whether the "Buy" button should always be enabled
   */
  public void setBuyAlways(boolean buyAlways) {
    this.buyAlways = buyAlways;
    // With buyAlways off, the button follows the selected row through isBuyButtonEnabled, the same
    // rule valueChanged applies.
    if (buyAlways) {
      buyButton.setEnabled(true);
    } else {
      int row = table.getSelectedRow();
      if (row >= 0) {
        LicenseProperties license = model.getLicense(row);
        if (isBuyButtonEnabled(license)) {
          buyButton.setEnabled(true);
        } else {
          buyButton.setEnabled(false);

        }
      } else {
        buyButton.setEnabled(false);
      }
    }
  }

  /**
   * Returns whether the "Buy" button should always be enabled, rather than only
   * when an evaluation license is selected.
   * 
   * @return whether the "Buy" button should always be enabled
   */
  public boolean isBuyAlways() {
    return buyAlways;
  }

  //
  // File Chooser properties
  //

  /**
   * set the current directory
   * 
   * @param directory
   *          the current directory
   */
  public void setCurrentDirectory(File directory) {
    // Applied only when the chooser is first created in addLicense. Later changes do not reach an
    // existing chooser.
    currentDirectory = directory;
  }

  /**
   * get the current directory
   * 
   * @return the current directory
   */
  public File getCurrentDirectory() {
    return currentDirectory;
  }

  //
  // Methods handling various buttons.
  //

  /**
   * Prompts for a license file.
   */
  public void addLicense() {
    // present a File Open dialog
    if (fileChooser == null) {
      fileChooser = new JFileChooser();
      fileChooser.addChoosableFileFilter(new LicenseFileFilter());
      if (currentDirectory != null) {
        fileChooser.setCurrentDirectory(currentDirectory);
      }
    }
    // Cancelling the dialog leaves everything unchanged.
    if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      File file = fileChooser.getSelectedFile();

      // permit validation on the implementing subclass
      LicenseProperties properties = new LicenseProperties();
      // Load and validation errors each show a message and return before the model is touched.
      try {
        // handle any problems with loading this license
        properties.loadFromFile(file);
        // call validator, which can thrown error that can be displayed to user
        validateLicense(properties);
      } catch (IOException ioe) {
        showErrorMessage(I18n.get("error.file.loading", file.getPath()));
        return;
      } catch (InvalidLicenseException ile) {
        showErrorMessage(I18n.get("error.license.notValid", ile
            .getLocalizedMessage()));
        return;
      }

      // now see if this needs to be added or do we need to compare
      try {
        // Licenses are matched by serial number. A duplicate is compared with the existing one and
        // added only if the user accepts it in the compare dialog.
        LicenseProperties existing = model.getLicense(properties.getSerialNumber());
        if (existing == null) {
          model.addLicense(properties);
        } else {
          // need to compare the two licenses
          ComparePanel compare = getComparePanel();
          compare.setExistingLicense(existing);
          compare.setNewLicense(properties);

          if (compare.showAsDialog(this)) {
            model.addLicense(properties);
          }
        }
        // Runs even when the user declines the replacement.
        setupTable();
      } catch (IOException ioe) {
        showErrorMessage(I18n.get("error.license.add.writing"));
      } catch (InvalidLicenseException ile) {
        showErrorMessage(I18n.get("error.license.notValid", ile.getLocalizedMessage()));
      } catch (LicensingException le) {
        showErrorMessage(I18n.get("error.unexpected", le.toString()));
      }
    }
  }

  /**
   * Removes the license currently selected in the table.
   */
  public void removeLicense() {
    int row = table.getSelectedRow();
    if (row == -1) {
      return;
    }
    // Removal needs an explicit Yes; No or closing the dialog keeps the license.
    int confirm = JOptionPane.showConfirmDialog(this, I18n
        .get("text.removeCheck"), I18n.get("button.removeLicense"),
        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (confirm == JOptionPane.YES_OPTION) {
      try {
        model.removeLicense(row);
        setupTable();
      } catch (IOException ioe) {
        showErrorMessage(I18n.get("error.license.remove.writing"));
      } catch (LicensingException le) {
        showErrorMessage(I18n.get("error.unexpected", le.toString()));
      }
    }
  }

  /**
   * Displays a properties panel with the currently selected license. This
   * method may be overridden. The default implementation creates a dialog.
   */
  public void view() {
    int row = table.getSelectedRow();
    if (row == -1) {
      return;
    }

    LicenseProperties license = model.getLicense(row);
    ViewPanel viewPanel = getViewPanel();
    viewPanel.setProperties(license);
    viewPanel.showAsDialog(this);
  }

  /**
   * Buys the products in the currently selected license. The default
   * implementation launches the browser on the page specified by
   * getBuyURL(). A subclass may override this method to perform other actions,
   * such as logic to interact with the user and/or server-side components.
   * 
   * @see #setParameterizedBuyURL(boolean)
   * @see #getBuyURL()
   */
  public void buy() {
    String url = buyURL;
    if (parameterizeBuyURL) {
      if (!getUserApproval()) {
        return;
      }
      url += getURLParameters(true);
    }
    Util.displayURL(this, url);
  }

  /**
   * Evaluates the products. The default implementation asks for the user's
   * approval and launches the browser on the page specified by getEvalURL().
   * A subclass may override this method to perform other actions, such as
   * logic to interact with the user and/or server-side components.
   * 
   * @see #getEvalURL()
   */
  public void eval() {
    if (!getUserApproval()) {
      return;
    }
    // Eval always asks approval and always appends parameters, never the serial number. The
    // parameterized-buy setting does not affect it.
    Util.displayURL(this, evalURL + getURLParameters(false));
  }

  /**
   * Shows the product page. The default implementation launches the browser
   * on the page specified by getProductURL(). A subclass may override this
   * method to perform other actions, such as logic to interact with the user
   * and/or server-side components.
   * 
   * @see #getProductURL()
   */
  public void product() {
    // The product page opens with no approval prompt and no parameters.
    Util.displayURL(this, productURL);
  }

  /**
   * Prompt the user for permission before sending product data to internet
   * urls.
   * 
   * @return boolean whether the user has approved product data
   */
  protected boolean getUserApproval() {
    return JOptionPane.showConfirmDialog(this, I18n.get("info.data.sending"),
        I18n.get("title.approve"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
  }

  /**
   * Builds a query string by details such as the number of processors, and
   * the host names that validate.
   * 
   * @param includeSerial
   *          whether to include the serial number
   * @return a string of the format "?foo=bar&hoo=haa"
   */
  protected String getURLParameters(boolean includeSerial) {
    // For example, 2 processors, hosts alpha and beta, and serial ABC123 give
    // "?cpuCount=2&hosts=alpha%2Cbeta&serialNumber=ABC123".
    StringBuffer uri = new StringBuffer(256);
    uri.append("?cpuCount=");
    uri.append(Platform.getPhysicalProcessors());
    uri.append("&");
    uri.append("hosts").append("=");
    appendHostsData(uri);

    if (includeSerial) {
      // The serial number is added only when a row is selected; otherwise the parameter is left
      // out entirely.
      int row = table.getSelectedRow();
      if (row != -1) {
        LicenseProperties license = model.getLicense(row);
        uri.append("&serialNumber=");
        uri.append(URLEncoder.encode(license.getSerialNumber()));
      }
    }
    return uri.toString();
  }

  /**
   * Appends a list of validating host data.
   */
  protected static void appendHostsData(StringBuffer string) {
    // The set's iteration order decides the order of names in the list.
    Set hosts = HostUtils.getValidHostNames();

    // appropriately encode them
    StringBuffer buffer = new StringBuffer(256);
    boolean firstTime = true;
    Iterator it = hosts.iterator();
    while (it.hasNext()) {
      if (firstTime) {
        firstTime = false;
      } else {
        buffer.append(",");
      }
      String host = (String) it.next();
      // Names containing "localhost" in any letter case are left out; the match is on a substring.
      if (host.toLowerCase().indexOf("localhost") == -1) {
        buffer.append(host);
      }
    }

    // The joined list is encoded as one value, so the separating commas become %2C.
    string.append(URLEncoder.encode(buffer.toString()));
  }

  /**
   * Overriden by subclasses to perform some other form of validation. It may
   * throw an <code>InvalidLicenseException</code> indicating that the error
   * should be displayed to the user.
   * 
   * @param properties
   *          the properties to validate.
   * @throws InvalidLicenseException
   *           if validation has failed. The message will be shown to the user.
   */
  protected void validateLicense(LicenseProperties properties)
      throws InvalidLicenseException {
  }

  /**
   * Indicates whether the buy button should be enabled when selecting the given
   * license. The implementation in LicensingPanel only allows buy buttons for
   * evaluation licenses.
   */
  protected boolean isBuyButtonEnabled(LicenseProperties list) {
    // Exact, case-sensitive match. A null type gives false rather than an exception.
    return "evaluation".equals(list.getType());
  }

  /**
   * Shows an error message with the specified message.
   */
  protected void showErrorMessage(String message) {
    JOptionPane.showMessageDialog(this, message, I18n.get("text.error"),
        JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Gives every column an equal share of the table width and enables the
   * table only when it has rows. This method should be called any time the
   * model changes.
   */
  private void setupTable() {
    TableColumnModel columns = table.getColumnModel();
    int count = columns.getColumnCount();
    // Splits the current width equally: 400 pixels over 2 columns gives 200 each.
    int width = Math.round(table.getWidth() / count);
    for (int x = 0; x < count; x++) {
      columns.getColumn(x).setWidth(width);
    }

    // Disabled when empty, so no row can be selected.
    table.setEnabled(table.getRowCount() != 0);
  }

  //
  // Event handlers
  //

  /**
   * Handler to handle ActionListener events.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == addButton) {
      addLicense();
    } else if (e.getSource() == removeButton) {
      removeLicense();
    } else if (e.getSource() == viewButton) {
      view();
    } else if (e.getSource() == buyButton) {
      buy();
    } else if (e.getSource() == evalButton) {
      eval();
    } else if (e.getSource() == productButton) {
      product();
    }
  }

  /**
   * Updates the button states when the table selection changes.
   */
  public void valueChanged(ListSelectionEvent e) {
    int row = table.getSelectedRow();
    // An index past the row count is treated as no selection, the same as -1.
    if (row < 0 || row >= table.getRowCount()) {
      // nothing is selected.
      viewButton.setEnabled(false);
      removeButton.setEnabled(false);
      if (buyAlways) {
        buyButton.setEnabled(true);
      } else {
        buyButton.setEnabled(false);
      }
    } else {
      // something is selected. buttons view/remove are only selectable when
      // something is selected.
      viewButton.setEnabled(true);
      removeButton.setEnabled(true);
      // buyAlways overrides the license type check.
      if (buyAlways || isBuyButtonEnabled(model.getLicense(row))) {
        buyButton.setEnabled(true);
      } else {
        buyButton.setEnabled(false);
      }
    }
  }

  /**
   * Test
   */
  public static void main(String[] args) {
    LicensingPanel panel = null;
    try {
      // Expects a license file path in args[0]; any failure while building the panel exits with
      // status 1.
      Licenses licenses = new Licenses(new File(args[0]));
      panel = new LicensingPanel(licenses,
          "http://buy.vendor.example",
          "http://rd.vendor.example/",
          "http://rd.vendor.example/");
    } catch (Exception ex) {
      ex.printStackTrace();
      System.exit(1);
    }

    panel.setBuyAlways(true);
    JDialog dialog = new JDialog((JFrame) null);
    dialog.getContentPane().setLayout(new GridLayout(1,1));
    dialog.setModal(true);
    dialog.setTitle("Test Licensing Panel");
    dialog.getContentPane().add(panel, 0);
    dialog.pack();
    dialog.setVisible(true);

    System.exit(0);
  }
}
