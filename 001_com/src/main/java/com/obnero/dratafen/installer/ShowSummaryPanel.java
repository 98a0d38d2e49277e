package com.obnero.dratafen.installer;

import com.obnero.installanywhere.ResourceManager;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

/**
 *  Loads custom summary info that may contain variable tokens, and performs token expansion
 *  on the custom summary.  Allows user to select whether to invoke the system default browser on the
 *  product readme file
 */
public class ShowSummaryPanel extends CustomCodePanel {

    private JEditorPane summaryArea;

    private JScrollPane summaryPane;

    private JCheckBox showReadmeCheckBox;

    /**
     * createPanel sets this, so repeated setupUI calls reuse the same components.
     */
    private boolean initUI = false;

    /**
     *  Builds the summary display and the readme check box.
     */
    public void createPanel() {
    	// set up a summary HTML display

	    summaryArea = new JEditorPane();
		summaryArea.setEditable(false);

		// Use the default label colors for the HTML summary.
		summaryArea.setBorder(BorderFactory.createEmptyBorder());
		// The editor, scroll pane and viewport are all non-opaque so the panel background shows
		// through and the HTML reads like a label.
		summaryArea.setOpaque(false);

		summaryArea.setForeground(UIManager.getColor("Label.foreground"));
		summaryArea.setFont(new Font("SansSerif", Font.PLAIN, 10));
		summaryArea.setContentType("text/html");
		summaryArea.setAutoscrolls(false);

		// Setup scroll pane
		summaryPane = new JScrollPane(summaryArea,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		summaryPane.setOpaque(false);
		summaryPane.setAutoscrolls(false);
		summaryPane.getViewport().setOpaque(false);

		this.setLayout(new BorderLayout());
		this.add(summaryPane, BorderLayout.CENTER);

		ResourceManager rm = ResourceManager.getInstance();
		showReadmeCheckBox = new JCheckBox(rm.getString("showsummarypanel.readme.label"));
		showReadmeCheckBox.setOpaque(false);
		showReadmeCheckBox.setSelected(true);

		JPanel readmePanel = new JPanel(new GridLayout(0, 1));
		readmePanel.setOpaque(false);
		this.add(readmePanel, BorderLayout.SOUTH);

		readmePanel.add(showReadmeCheckBox);

		initUI = true;

    }

    public boolean setupUI(CustomCodePanelProxy prx) {
        if (!initUI) {
			createPanel();
        }
		ResourceManager rm = ResourceManager.getInstance();
		String summaryInfo = rm.getString("showsummarypanel.summary");
		// The summary is substituted on every setupUI call, so it reflects the variable values at
		// the time the panel is shown.
		summaryArea.setText(prx.substitute(summaryInfo));

		// hide this on non-windows platforms
		String os = System.getProperty("os.name");
		// The os.name check is a case-insensitive prefix match, so "Windows XP" matches. The box
		// is unchecked before it is hidden, so okToContinue stores "false" on other platforms.
		if( !os.toLowerCase().startsWith( "windows" ) ) {
            	    // not windows, do not show readme check box
			showReadmeCheckBox.setSelected(false);
			showReadmeCheckBox.setVisible(false);
		}
        return true;
    }

    /**
     *  Makes sure that the first line is visible  in the edit box.
     */
    public void panelIsDisplayed() {
        // Moving the caret and the viewport back to the origin scrolls to the top, whatever
        // position setText left behind.
        summaryArea.setCaretPosition(0);
		summaryPane.getViewport().setViewPosition(new Point(0,0));
    }

    public boolean okToContinue() {
		// The choice is stored as the string "true" or "false" for later installer steps.
		customCodePanelProxy.setVariable(DrataFenConstants.INSTALLER_VARIABLE_LAUNCHER_README,
						(showReadmeCheckBox.isSelected())?"true":"false");
		return true;
	}

    public String getTitle() {
        ResourceManager rm = ResourceManager.getInstance();
        return rm.getString("showsummarypanel.title");
    }
    
}
