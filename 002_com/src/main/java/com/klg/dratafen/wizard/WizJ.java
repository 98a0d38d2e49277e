/*
 * Collects the path of the JPL settings file in a wizard panel and shows the name of the active
 * configuration above it. The path field starts from the wizard variable "jplfile", and exit
 * writes the edited text back to that same variable. The field can be filled either by typing or
 * by the browse button, whose dialog adds a ".jpl" extension when one is missing. Pressing Next on
 * an existing file asks the user to confirm the overwrite first, and the wizard then moves on to
 * the panel named by getNext.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.BrowseCallbackAdapter;
import com.klg.dratafen.BrowseCallbackIF;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.WizardPanel;
import com.klg.dratafen.components.BrowseButton;
import com.klg.dratafen.components.JPFileDialog;
import com.klg.dratafen.components.JPTextArea;
import com.klg.dratafen.launchpad.ModifiedListener;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/** Collect the JPL file information */
public class WizJ extends SettingsWizardPanel {
    private JTextField filespecText;
    private JPTextArea nameLabel;
    /**
     * Create the panel's GUI components.
     */
    protected JComponent createBody() {
        JComponent body = super.createBody();
        body.add(createTextArea("settingsFile"),BorderLayout.NORTH);

        // Reads the key that exit writes, so coming back to this panel shows the last path
        // entered; if the variable is unset, the field starts empty.
        String file = (String) wizard.getVariable("jplfile");

        JPanel centerPanel = new PreferredHeightPanel();
        centerPanel.setLayout(new BorderLayout());
        // Name label
        JLabel label = new JLabel(JPResourceManager.getInstance().getString("ActiveConfiguration"));
        label.setBorder(BorderFactory.createEmptyBorder(0,0,3,0));
        centerPanel.add(label,BorderLayout.NORTH);
        // Left blank here; enter fills it from "configurationName" each time the panel is shown.
        nameLabel = new JPTextArea(true);
        nameLabel.setBorder(BorderFactory.createEmptyBorder(0,2,0,0));
        centerPanel.add(nameLabel,BorderLayout.CENTER);

        // Filespec area
        JPanel filespecPanel = new PreferredHeightPanel();
        filespecPanel.setLayout(new BorderLayout());
        // label
        label = new JLabel(JPResourceManager.getInstance().getString("SettingsFile"));
        label.setBorder(BorderFactory.createEmptyBorder(0,0,3,0));
        filespecPanel.add(label,BorderLayout.NORTH);

        // Display filespec
        JPanel specPanel = new PreferredHeightPanel();
        specPanel.setLayout(new FlowLayout(FlowLayout.LEFT,2,0));
        filespecText = new JTextField(35);
        filespecText.setText(file);
        filespecText.getDocument().addDocumentListener(new ModifiedListener());
        filespecText.setRequestFocusEnabled(true);
        specPanel.add(filespecText);

        // browse button
        specPanel.add(createBrowseButton(filespecText,0));

        filespecPanel.add(specPanel, BorderLayout.CENTER);

        // Stack both name and filespec panels vertically
        JPanel stackPanel = new JPanel();
        // The vertical BoxLayout places the name block, then a 10-pixel gap, then the file block.
        stackPanel.setLayout(new BoxLayout(stackPanel,BoxLayout.Y_AXIS));
        stackPanel.add(centerPanel);
        stackPanel.add(Box.createVerticalStrut(10));
        stackPanel.add(filespecPanel);

        body.add(stackPanel,BorderLayout.CENTER);
        return body;
    }

    /** Create the browse button for the JPL file field; subclasses may override */
    protected JButton createBrowseButton(JTextComponent txt,int kind) {
        BrowseCallbackAdapter bca = new BrowseCallbackAdapter(txt);
        // The adapter is given the text component, but JplFileBrowseButton.actionPerformed sets
        // filespecText itself.
        return new JplFileBrowseButton(bca);
    }

    private class JplFileBrowseButton extends BrowseButton {
        public JplFileBrowseButton(BrowseCallbackIF bca) {
            super(bca);
        }
        /**
         * Opens the save dialog and turns the chosen File into an absolute path; a cancelled
         * dialog returns null and leaves the field as it was.
         */
        public void actionPerformed(ActionEvent e) {

            JPFileDialog browser = new JPFileDialog(this,"jplDirectoryDialog",false);
            File f = browser.showDialog(100,"RDjplSaveAs",
                JPResourceManager.getInstance().getLabel("RDjplSaveExtensions"),
                JPResourceManager.getInstance().getLabel("RDjplDescriptions"));
            String fileName = f == null ? null : f.getAbsolutePath();

            // The check ignores case, so "C:\runs\app" becomes "C:\runs\app.jpl" while "app.JPL"
            // is kept unchanged.
            if (fileName != null && !fileName.toLowerCase().endsWith(".jpl")) {
                fileName = fileName+".jpl";
            }
            //Set the text into the filename field
            if (f != null) {
                filespecText.setText(fileName);
            }
        }
    }


    public final void actionPerformed(ActionEvent e) {
        // Only the Next button gets the overwrite check; every other source goes straight to the
        // superclass handler.
        if (e.getSource() == nextButton) {
            String value = filespecText.getText();
            // A File is built just to test whether the path already exists on disk.
            File f = new File(value);
            // if the filename has a value and it already exists as a file
            if (value != null && f.exists()) {
                // ask the user about overwriting the existing file
                int result = JOptionPane.showConfirmDialog(this,JPResourceManager.getInstance().getMessage("fileExists",f.getPath()),
                    JPResourceManager.getInstance().getString("jplFileExistsTitle"),JOptionPane.YES_NO_OPTION);
                // if user declines ...return
                if (result == JOptionPane.NO_OPTION) {
                    // Returning before super.actionPerformed keeps the wizard on this panel so the
                    // path can be edited. Only an explicit No stops here; any other dialog result
                    // falls through and advances.
                    filespecText.requestFocusInWindow();
                    return;
                }
            }
        }
        // Lets the superclass act on the event, including Next once the overwrite is confirmed or
        // no file exists.
        super.actionPerformed(e);
    }
    /**
     * Called when the wizard enters this panel.
     */
    protected void enter(WizardPanel from) {
        super.enter(from);
        // Refreshed on every entry so the label follows whatever configuration an earlier panel
        // stored.
        nameLabel.setText((String) wizard.getVariable("configurationName"));
    }

    protected void exit(WizardPanel to) {
        // Saves the field on every exit, whichever panel comes next, so the path is kept across
        // back and forward moves.
        wizard.setVariable("jplfile",filespecText.getText());
        super.exit(to);
    }

    /**
     * Gets the name of the help-topic for this panel.
     */
    public String getHelpText() {
        return "settingsfile_toc.html";
    }

    /**
      * Get the resource key of the title for this panel
      */
    public String getTitle() {
        return "SaveSettingsTitle";
    }

    public String getNext() {
        // The next panel is always WizC, whatever path was entered.
        return "com.klg.dratafen.wizard.WizC";
    }
}
