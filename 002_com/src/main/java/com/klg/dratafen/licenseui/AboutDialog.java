/*
 * Builds the modal, non-resizable About dialog over the application's top frame. An AboutPanel
 * paints the welcome image behind a transparent GridBagLayout grid of bold captions and plain
 * values: version, serial number, web site, two sales-contact entries and sales inquiries,
 * followed by a third-party button and an OK button. The three blue value labels share one
 * LinkListener, which shows a hand cursor on hover and opens a browser page on click.
 * actionPerformed opens ThirdPartyDialog or closes this dialog. The preferred size comes from the
 * image, so pack() fits the dialog to the picture.
 */
package com.klg.dratafen.licenseui;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.util.webbrowser.WebBrowserManager;
import com.raldaro.commonui.panel.PreferredHeightPanel;
import com.obnero.dratafen.licensing.LicenseValidator;
import com.obnero.licensing.LicenseProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AboutDialog extends JDialog implements ActionListener {
	
	/**
	 * Painted by AboutPanel and also sets the dialog's preferred size; it must be loaded before
	 * the dialog is packed.
	 */
	private ImageIcon   aboutImage;
	
	private Font          labelFont;
	private Font          infoFont;
	private JButton       okButton;
	private JButton       thirdPartyButton;
	
	private JPanel        infoPanel;
	/**
	 * label and info are reused for many rows: each row overwrites them, and addInfo refills them
	 * for its caller to place.
	 */
	private JLabel        label;
	private JLabel        info;
	/**
	 * These three are kept as fields because LinkListener matches the clicked label against them
	 * to choose what to open.
	 */
	private JLabel        webSiteLabel;
	private JLabel        naSalesContactsLabel;
	private JLabel        eandaSalesContactsLabel;
	
	private LinkListener  mouseListener;
	
	/**
	 * Fonts, image and listener are assigned before getAboutContents runs, because that method
	 * reads all of them.
	 */
	public AboutDialog() {
		super(JPApplication.appl.getTopFrame());
		
		setTitle(JPResourceManager.getInstance().getTitle("about"));
		
		setModal(true);
		aboutImage    = JPResourceManager.getInstance().getIcon("welcome");
		labelFont     = new Font("Serif", Font.BOLD, 14);
		infoFont      = new Font("Serif", Font.PLAIN, 12);
		mouseListener = new LinkListener();
		
		setResizable(false);
		
		JPanel contentPanel = getAboutContents();
		getContentPane().add(contentPanel);
	}
	
	private JPanel getAboutContents() {
		JPResourceManager rm = JPResourceManager.getInstance();
		
		// The children are made non-opaque so the image painted by AboutPanel shows through behind
		// them.
		JPanel contentPanel = new AboutPanel();
		contentPanel.setLayout(new BorderLayout(5, 5));
		contentPanel.setOpaque(false);
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		infoPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		infoPanel.setLayout(gbl);
		infoPanel.setOpaque(false);
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		label  = new JLabel(rm.getString("AboutProductVersion"));
		label.setFont(labelFont);
		label.setOpaque(false);
		info   = new JLabel(rm.getMessage("AboutProductInfo",LicenseValidator.DRATAFEN_VERSION_PRINTABLE));
		info.setFont(infoFont);
		info.setOpaque(false);
		
		// One GridBagConstraints object is changed between adds, and GridBagLayout.setConstraints
		// stores a copy. Each setConstraints call therefore records the values current at that
		// moment.
		gbc.fill      = GridBagConstraints.BOTH;
		gbc.weightx   = 1.0;
		gbc.gridwidth = 1;
		gbc.ipady     = 8;
		gbl.setConstraints(label, gbc);
		infoPanel.add(label);
		// REMAINDER makes the value the last cell in its row, so the next caption starts a new
		// row. Each caption uses gridwidth 1 and each value uses REMAINDER.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(info, gbc);
		infoPanel.add(info);
		
		label  = new JLabel(rm.getString("AboutLicense"));
		label.setFont(labelFont);
		label.setOpaque(false);
		gbc.gridwidth = 1;
		gbl.setConstraints(label, gbc);
		infoPanel.add(label);
		
		LicenseProperties props = DrataFen.app.getCurrentLicense();
		JLabel jLabel = new JLabel(props.getProperty("serial_number"));
		jLabel.setFont(infoFont);
		jLabel.setOpaque(false);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(jLabel, gbc);
		infoPanel.add(jLabel);
		
		label = new JLabel(rm.getString("AboutProductWebSite"));
		label.setFont(labelFont);
		label.setOpaque(false);
		webSiteLabel = new JLabel(rm.getString("AboutWebSiteInfo"));
		webSiteLabel.setFont(infoFont);
		webSiteLabel.setOpaque(false);
		webSiteLabel.setForeground(Color.BLUE);
		webSiteLabel.addMouseListener(mouseListener);
		gbc.weightx   = 1.0;
		gbc.gridwidth = 1;
		gbl.setConstraints(label, gbc);
		infoPanel.add(label);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(webSiteLabel, gbc);
		infoPanel.add(webSiteLabel);
		
		// A non-editable, non-focusable JTextArea serves as the caption, so caption text with line
		// breaks is shown over several lines.
		JTextArea textArea = new JTextArea(rm.getString("AboutNASalesContacts"));
		textArea.setFont(labelFont);
		textArea.setOpaque(false);
		textArea.setEditable(false);
		textArea.setFocusable(false);
		naSalesContactsLabel = new JLabel(rm.getString("AboutNASalesContactsInfo"));
		naSalesContactsLabel.setFont(infoFont);
		naSalesContactsLabel.setOpaque(false);
		naSalesContactsLabel.setForeground(Color.BLUE);
		naSalesContactsLabel.addMouseListener(mouseListener);
		gbc.weightx   = 1.0;
		gbc.gridwidth = 1;
		// From here on gridheight stays 2 for every later component, because gbc is never reset.
		gbc.gridheight = 2;
		gbl.setConstraints(textArea, gbc);
		infoPanel.add(textArea);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(naSalesContactsLabel, gbc);
		infoPanel.add(naSalesContactsLabel);
		
		textArea = new JTextArea(rm.getString("AboutEAndASalesContacts"));
		textArea.setFont(labelFont);
		textArea.setOpaque(false);
		textArea.setEditable(false);
		textArea.setFocusable(false);
		eandaSalesContactsLabel = new JLabel(rm.getString("AboutEAndASalesContactsInfo"));
		eandaSalesContactsLabel.setFont(infoFont);
		eandaSalesContactsLabel.setOpaque(false);
		eandaSalesContactsLabel.setForeground(Color.BLUE);
		eandaSalesContactsLabel.addMouseListener(mouseListener);
		gbc.weightx   = 1.0;
		gbc.gridwidth = 1;
		gbc.gridheight = 2;
		gbl.setConstraints(textArea, gbc);
		infoPanel.add(textArea);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(eandaSalesContactsLabel, gbc);
		infoPanel.add(eandaSalesContactsLabel);
		
		// addInfo only creates the new label and info pair; the following lines place them as one
		// caption/value row.
		addInfo("AboutSalesInquiries",          "AboutSalesInquiriesInfo");
		gbc.weightx   = 1.0;
		gbc.gridwidth = 1;
		gbl.setConstraints(label, gbc);
		infoPanel.add(label);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(info, gbc);
		infoPanel.add(info);
		
		{
			JPanel panel = new PreferredHeightPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT));
			panel.setOpaque(false);
			
			thirdPartyButton = new JButton();
			String label = rm.getLabel("AboutThirdPartyButton");
			label = JPUtil.removeMnemonic(label, thirdPartyButton);
			thirdPartyButton.setText(label);
			thirdPartyButton.addActionListener(this);
			panel.add(thirdPartyButton);
			
			// weightx 0 keeps this cell from taking extra horizontal space when the grid is wider
			// than it needs.
			gbc.weightx   = 0;
			gbc.gridwidth = 1;
			gbl.setConstraints(panel, gbc);
			infoPanel.add(panel);
		}
		
		{
			JPanel panel = new PreferredHeightPanel();
			panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			panel.setOpaque(false);
			
			okButton = new JButton();
			String label = rm.getLabel("OK");
			label = JPUtil.removeMnemonic(label, okButton);
			okButton.setText(label);
			okButton.addActionListener(this);
			panel.add(okButton);
			
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbl.setConstraints(panel, gbc);
			infoPanel.add(panel);
			
			// The OK button takes the third-party button's preferred size so the two buttons
			// match. This needs the block above to have created thirdPartyButton first.
			okButton.setPreferredSize(new Dimension(thirdPartyButton.getPreferredSize().width, thirdPartyButton.getPreferredSize().height));
		}
		
		// A 10-pixel strut at the top moves the grid down inside the image.
		contentPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
		contentPanel.add(infoPanel,                   BorderLayout.CENTER);
		
		return contentPanel;
	}
	
	/**
	 * cl is the resource key of the caption and pl the key of the value. The method does not add
	 * either label to the panel.
	 */
	private void addInfo(String cl, String pl) {
		JPResourceManager rm = JPResourceManager.getInstance();
		
		label  = new JLabel(rm.getString(cl));
		label.setFont(labelFont);
		label.setOpaque(false);
		info   = new JLabel(rm.getString(pl));
		info.setFont(infoFont);
		info.setOpaque(false);
	}
	
	/**
	 * The width is the image width, and the height is the image height plus the top inset. For
	 * example, a 400x300 image with a 25-pixel top inset gives 400x325.
	 */
	public Dimension getPreferredSize() {
		Insets insets = getInsets();
		int h = insets.top;
		
		return new Dimension(aboutImage.getIconWidth(),
                aboutImage.getIconHeight() + h);
	}
	
	/**
	 * Any source other than thirdPartyButton, in practice okButton, closes the dialog.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source == thirdPartyButton) {
			ThirdPartyDialog thirdPartyDialog = new ThirdPartyDialog();
			thirdPartyDialog.pack();
			// setSize after pack replaces the packed size with a fixed 500x500. On a 1920x1080
			// screen the centering below gives x = 960-250 = 710 and y = 540-250 = 290.
			thirdPartyDialog.setSize(500, 500);
			
			Dimension di = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension frameSize = thirdPartyDialog.getSize();
			
			thirdPartyDialog.setBounds(di.width/2-frameSize.width/2, di.height/2-frameSize.height/2,
					frameSize.width, frameSize.height);
			thirdPartyDialog.setVisible(true);
		} else {
			dispose();
		}
	}
	
	/**
	 * A modal dialog showing the legal notices text in a scrolling area that wraps at word
	 * boundaries. Its one button or the window close disposes it.
	 */
	public static class ThirdPartyDialog extends JDialog implements ActionListener
	{
		public ThirdPartyDialog() {
			super(JPApplication.appl.getTopFrame());
			
			JPResourceManager rm = JPResourceManager.getInstance();
			
			setTitle(JPResourceManager.getInstance().getTitle("ThirdParty"));
			
			setModal(true);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			
			JPanel contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());
			
			JTextArea licenseText = new JTextArea(rm.getString("LegalNoticesString"));
			licenseText.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			licenseText.setEditable(false);
			licenseText.setLineWrap(true);
			// Twenty columns keeps the area's preferred width small; the size set by the caller
			// decides the final width.
			licenseText.setColumns(20);
			licenseText.setWrapStyleWord(true);
			contentPanel.add(new JScrollPane(licenseText), BorderLayout.CENTER);
			
			JPanel buttons = new JPanel();
			buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
			
			JButton button = new JButton();
			button.setText(JPUtil.removeMnemonic(rm.getLabel("OK"), button));
			button.addActionListener(this);
			buttons.add(button);
			
			contentPanel.add(buttons, BorderLayout.SOUTH);
			
			getContentPane().add(contentPanel);
		}
		
		public void actionPerformed(ActionEvent evt) {
			dispose();
		}
	}
	
	/**
	 * Inner class, so getCursor and setCursor act on the enclosing dialog. The cursor saved before
	 * switching to the hand is restored when the pointer leaves.
	 */
	class LinkListener extends MouseAdapter {
		private Cursor cursor;
		
		public LinkListener() {
			cursor = getCursor();
		}
		
		public void mouseClicked(MouseEvent evt) {
			JPResourceManager rm = JPResourceManager.getInstance();
			
			Object source = evt.getSource();
			
			String url = "http://www.vendor.example";
			if (source == webSiteLabel) {
				url = "AboutWebSiteNoTags";
			} else if (source == naSalesContactsLabel) {
				url = "AboutNASalesContactsNoTags";
			} else if (source == eandaSalesContactsLabel) {
				url = "AboutEAndASalesContactsNoTags";
			}
			
			WebBrowserManager.getInstance().getLauncher().displayURL(JPApplication.appl.getFrame(), rm.getLabel(url));
		}
		
		public void mouseEntered(MouseEvent evt) {
			// The current dialog cursor is saved again on each entry, so mouseExited restores
			// whatever was in use before the hover.
			cursor = getCursor();
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		
		public void mouseExited(MouseEvent evt) {
			setCursor(cursor);
		}
	}
	
	/**
	 * super.paintComponent clears the background before the image is drawn at the origin. The
	 * child components are painted afterwards, on top of the image.
	 */
	class AboutPanel extends JPanel {
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			
			if (aboutImage != null) {
				g.drawImage(aboutImage.getImage(), 0, 0, this);
			}
		}
	}
}
