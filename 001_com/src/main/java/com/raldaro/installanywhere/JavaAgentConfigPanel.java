package com.raldaro.installanywhere;

import com.obnero.installanywhere.ResourceManager;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * This class subclasses a CustomCodePanel to provide an agent configuration
 * panel. This sets installer variables according to the input values.
 * <p>
 * Used with GUI mode
 */
public class JavaAgentConfigPanel extends CustomCodePanel {

	// panel initialisation flag
	private boolean isSetup = false;

	// containers for components.
	private JTextField mJTFHost;

	// containers for components.
	private JTextField mJTFPort;

	// reference to UI classes
	private GUIAccess mGui;
	/**
	 * The frame supplies the font and colours used by every component on the panel.
	 */
	private Frame mFrame;
	private CustomCodePanelProxy mProxy;

	// storage for agent host port values
	protected static String sHost;
	/**
	 * These are static so the last entered values survive when the panel is rebuilt, for example
	 * when the user goes back to it.
	 */
	protected static String sPort;

	// default agent host value to display
	protected static String sHostDefault = JavaAgentConfigSilent.DEFAULT_AGENT_HOST;
	protected static String sPortDefault = JavaAgentConfigSilent.DEFAULT_AGENT_PORT;

	// to display in front panel
	protected static String sHostLabeText = "foglight.java.agent.host.textlabel";

	// panel description text
	protected static String sHostMessage = "foglight.java.agent.message.text";

	// used to store product name
	private static String sProduct;

	/**
	 * Setups up panel UI. Called when panel is displayed.
	 * 
	 * @param proxy
	 * @return true if setup OK else false.
	 */
	public boolean setupUI(CustomCodePanelProxy proxy) {

		// if previously setup, clean up before re-drawing
		if (this.isSetup) {
			// setupUI runs each time the panel is shown. Without removeAll the components would be
			// added a second time.
			this.removeAll();
		}

		// obtain reference to panel proxy
		this.mProxy = proxy;
		this.mGui = (GUIAccess) proxy.getService(classForName("com.zerog.ia.api.pub.GUIAccess"));

		this.mFrame = this.mGui.getFrame();
		sProduct = this.mProxy.substitute("$PRODUCT_NAME$");

		// setup panel layout, etc.
		if (!createPanel()) {
			return false;
		}

		// panel setup OK
		return true;
	}

	/**
	 * Creates the host panel, etc. for the installation.
	 */
	private boolean createPanel() {
		ResourceManager rm = ResourceManager.getInstance();
		rm.loadResourceBundle("com.raldaro.installanywhere.resources.InstallerResources");

		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridBag);

		// create a description field that has word wrapping.
		JTextArea descTA = new JTextArea();
		// Bold variant of the frame's own font and size.
		descTA.setFont(new Font(this.mFrame.getFont().getName(), Font.BOLD, this.mFrame.getFont().getSize()));
		descTA.setForeground(this.mFrame.getForeground());
		descTA.setEditable(false);
		descTA.setWrapStyleWord(true);
		descTA.setLineWrap(true);
		// One column and one row keep the preferred size minimal, so the text wraps to the width
		// given by fill BOTH instead of widening the panel.
		descTA.setColumns(1);
		descTA.setRows(1);
		// get description text and apply
		descTA.setText(rm.getStringFormatted(sHostMessage, sProduct));
		c.gridx = 0;
		c.gridy = 0;
		// The description spans the whole row and takes grid rows 0 to 4, which is why the host
		// and port rows sit at 6 and 8.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 5;
		c.fill = GridBagConstraints.BOTH;
		c.ipadx = 5;
		c.ipady = 5;
		c.weightx = 1.0D;
		c.insets = new Insets(20, 0, 30, 0);
		gridBag.setConstraints(descTA, c);
		add(descTA);

		// setup host text field and prompt label
		JLabel hrLabel = new JLabel(rm.getString(sHostLabeText));
		hrLabel.setFont(this.mFrame.getFont());
		hrLabel.setForeground(this.mFrame.getForeground());
		GridBagConstraints hc = new GridBagConstraints();
		hc.gridx = 0;
		hc.gridy = 6;
		hc.insets = new Insets(20, 5, 0, 0);
		// The label is left-aligned in its cell.
		hc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(hrLabel, hc);
		add(hrLabel);

		// add a text field.
		this.mJTFHost = new JTextField();
		this.mJTFHost.setMargin(new Insets(2, 3, 2, 3));
		// The field shows the previously entered value, or the default on first display.
		if (sHost == null)
			this.mJTFHost.setText(sHostDefault);
		else
			this.mJTFHost.setText(sHost);

		// defines host text field position
		GridBagConstraints htc = new GridBagConstraints();
		htc.gridx = 1;
		htc.gridy = 6;
		htc.gridwidth = GridBagConstraints.REMAINDER;
		htc.fill = GridBagConstraints.BOTH;
		htc.insets = new Insets(20, 5, 0, 5);
		htc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(this.mJTFHost, htc);
		add(this.mJTFHost);

		// add port field
		// setup port text field and prompt label
		JLabel prLabel = new JLabel(rm.getString("foglight.java.agent.port.textlabel"));
		prLabel.setFont(this.mFrame.getFont());
		prLabel.setForeground(this.mFrame.getForeground());
		GridBagConstraints pc = new GridBagConstraints();
		pc.gridx = 0;
		pc.gridy = 8;
		pc.insets = new Insets(20, 5, 0, 0);
		pc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(prLabel, pc);
		add(prLabel);

		// add a text field.
		this.mJTFPort = new JTextField();
		this.mJTFPort.setMargin(new Insets(2, 3, 2, 3));
		if (sPort == null)
			this.mJTFPort.setText(sPortDefault);
		else
			this.mJTFPort.setText(sPort);

		// defines port text field position
		GridBagConstraints ptc = new GridBagConstraints();
		ptc.gridx = 1;
		ptc.gridy = 8;
		ptc.gridwidth = GridBagConstraints.REMAINDER;
		ptc.fill = GridBagConstraints.BOTH;
		ptc.insets = new Insets(20, 5, 0, 5);
		ptc.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(this.mJTFPort, ptc);
		add(this.mJTFPort);

		// mark as having been setup.
		this.isSetup = true;
		return true;
	}

	/**
	 * Validates input, and assigns variable to host field.
	 */
	public boolean okToContinue() {
		// The statics are updated before validation, so a rejected value is shown again when the
		// panel is redrawn.
		ResourceManager rm = ResourceManager.getInstance();
		// obtain host from text field
		sHost = this.mJTFHost.getText().trim();

		// obtain port from text field
		sPort = this.mJTFPort.getText().trim();

		// verify host value
		if (sHost == null || sHost.equals("") || !validateHostName(sHost)) {
			JOptionPane.showMessageDialog(null, rm.getString("foglight.java.agent.message.invalid.hostname"),
					rm.getStringFormatted("foglight.java.agent.message.title", sProduct), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// verify port value
		if (sPort == null || sPort.equals("")) {
			JOptionPane.showMessageDialog(null, rm.getString("foglight.java.agent.message.no.portnumber"),
					rm.getStringFormatted("foglight.java.agent.message.title", sProduct), JOptionPane.ERROR_MESSAGE);
			return false;
		} else if (!AgentUtils.validatePort(sPort)) {
			JOptionPane.showMessageDialog(null, rm.getString("foglight.java.agent.message.invalid.portnumber"),
					rm.getStringFormatted("foglight.java.agent.message.title", sProduct), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// set variable
		this.mProxy.setVariable("AGENT_HOST", sHost);
		this.mProxy.setVariable("AGENT_PORT", sPort);

		return true;
	}

	/**
	 * verifies hostName against host naming rules
	 * 
	 * @param hostName
	 * @return boolean - true if hostname is valid otherwise false
	 */
	protected boolean validateHostName(String hostName){
		return AgentUtils.validateHostName(hostName);
	}

	/**
	 * Returns the title for the step.
	 */
	public String getTitle() {
		return ResourceManager.getInstance().getStringFormatted("foglight.java.agent.message.title", sProduct);
	}

	/**
	 * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError so that
	 * setupUI need not declare it.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
