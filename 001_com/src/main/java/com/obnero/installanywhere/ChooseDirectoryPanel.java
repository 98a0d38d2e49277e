/*
 * Shows a Swing installer panel where the user types or browses for an install directory, keeps
 * the Next button in step with whether the text is acceptable, and on continue records the chosen
 * path as the install directory. setupUI builds the widgets once through createPanel and seeds the
 * field from the $USER_INSTALL_DIR$ substitution only on its first call. The DirectoryVerifier
 * attached to the field sets directoryValid, which setNextButtonState and panelIsDisplayed push to
 * the Next button. okToContinue runs the filesystem checks, creating missing directories as a
 * trial and then removing them.
 */
package com.obnero.installanywhere;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.InstallerResources;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ChooseDirectoryPanel extends CustomCodePanel implements ActionListener {

    private JTextField directoryField;
    private JButton resetButton;
    private JButton browseButton;
    private JFileChooser directoryChooser;

    private File defaultDirectory;
    /**
     * Written only by DirectoryVerifier and read only by setNextButtonState; it starts false, so
     * Next stays disabled until the verifier accepts a value.
     */
    private boolean directoryValid;
    /**
     * Guards the default seeding in setupUI, so text the user typed survives when the panel is
     * shown again.
     */
    private boolean initialized = false;
    private boolean initUI = false;

    public void createPanel() {
        ResourceManager rs = ResourceManager.getInstance();
        rs.loadResourceBundle("com.obnero.installanywhere.resources.InstallerResources");

        directoryField = new JTextField();
        directoryField.addActionListener(this);
        DocumentResourceBuilder.registerDocumentVerifier(directoryField, new DirectoryVerifier());

        JPanel directoryPanel = new JPanel(new GridBagLayout());
        directoryPanel.setOpaque(false);

        GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0);

        JLabel directoryLabel = new JLabel(rs.getString("choosedirectory.label.directory"));
        // Uses a bold label when the os.name property starts with "windows" and a plain one on
        // other systems.
        directoryLabel.setFont(new Font("Dialog", System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? Font.BOLD : Font.PLAIN, 12));
        directoryPanel.add(directoryLabel, constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        directoryPanel.add(directoryField, constraints);

        resetButton = new JButton(rs.getString("choosedirectory.label.reset"));
        resetButton.addActionListener(this);

        browseButton = new JButton(rs.getString("choosedirectory.label.browse"));
        browseButton.addActionListener(this);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setOpaque(false);
        buttonPanel.add(resetButton);
        buttonPanel.add(browseButton);

        // Reuses the constraints object from the inner panel, so weightx is still 1 from the field
        // row and only gridx, gridy and fill need resetting.
        setLayout(new GridBagLayout());
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(directoryPanel, constraints);

        constraints.gridy++;
        add(buttonPanel, constraints);

        // The glue in the third row takes all spare height, which keeps the directory and button
        // rows at the top.
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        add(Box.createVerticalGlue(), constraints);

        directoryChooser = new JFileChooser();
        directoryChooser.setControlButtonsAreShown(true);
        directoryChooser.setDialogTitle(rs.getString("choosedirectory.label.browse.title"));
        directoryChooser.setApproveButtonText(rs.getString("choosedirectory.label.browse.select"));
        directoryChooser.setApproveButtonToolTipText(rs.getString("choosedirectory.label.browse.tip"));
        directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        directoryChooser.setMultiSelectionEnabled(false);

        initUI = true;
    }

    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
        if (!initUI) {
            createPanel();
        }

        if (!initialized) {
            initialized = true;
            // Kept so the reset button can restore this path after the user edits the field.
            defaultDirectory = new File(customCodePanelProxy.substitute("$USER_INSTALL_DIR$"));
            directoryField.setText(defaultDirectory.getAbsolutePath());
            directoryChooser.setCurrentDirectory(defaultDirectory);
        }
        return true;
    }

    public void panelIsDisplayed() {
        setNextButtonState();
    }

    public boolean okToContinue() {
        boolean okToContinue = true;

        File installDir = new File(directoryField.getText());
        if(!installDir.exists()) {
            boolean badness = false;

            // Climbs to the nearest ancestor that exists. For /opt/a/b with only /opt present,
            // highestDir ends as /opt, or null if no ancestor exists.
            File highestDir = installDir;
            while(highestDir != null && highestDir.exists() == false) {
                //it doesn't exist.  Go back a level and check again.
                highestDir = highestDir.getParentFile();
            }

            // Trial creation proves the whole path can be made; the result is checked before the
            // new directories are removed below.
            badness = !(installDir.mkdirs() && installDir.exists());

            // Deletes each directory mkdirs may have made, deepest first, stopping before
            // highestDir. In the /opt/a/b example it removes /opt/a/b, then /opt/a, and leaves
            // /opt untouched.
            File tmpdirs = installDir;
            while(tmpdirs != null && !tmpdirs.equals(highestDir)) {
                tmpdirs.delete();
                tmpdirs = tmpdirs.getParentFile();
            }

            if(badness) {
                ResourceManager rs = ResourceManager.getInstance();
                String title =rs.getString("choosedirectory.exception.create.title");
                String alert =rs.getString("choosedirectory.exception.create.label");
                String bodyText = rs.getString("choosedirectory.exception.create.text");
                ZGStandardDialog dialog = new ZGStandardDialog(title, alert, bodyText);
                dialog.show();
                okToContinue = false;
            }
        } else if (!installDir.canWrite()) {
            ResourceManager rs = ResourceManager.getInstance();
            String title =rs.getString("choosedirectory.exception.create.title");
            String alert =rs.getString("choosedirectory.exception.notwriteable.label");
            String bodyText = rs.getString("choosedirectory.exception.notwriteable.text");

            ZGStandardDialog dialog = new ZGStandardDialog(title, alert, bodyText);
            dialog.show();
            okToContinue = false;
        }

        //get installer resources handle
        if(okToContinue){
            // The installer is told about the directory only after every check passed, and always
            // as an absolute path.
            InstallerResources installerResources = (InstallerResources)
                    customCodePanelProxy.getService(InstallerResources.class);
            installerResources.setInstallDirectory(installDir.getAbsolutePath());
        }
        return okToContinue;
    }

    public String getTitle() {
        ResourceManager rs = ResourceManager.getInstance();
        return rs.getString("choosedirectory.title");
    }

    public void actionPerformed(ActionEvent actionEvent) {
        Object source = actionEvent.getSource();

        // Pressing Enter in the field asks the installer to advance, as if Next were pressed.
        if (source == directoryField) {
            GUIAccess guiAccess = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
            guiAccess.goNext();
        } else if (source == resetButton) {
            directoryField.setText(defaultDirectory.getAbsolutePath());
        } else if (source == browseButton) {
            ResourceManager rs = ResourceManager.getInstance();
            // The field changes only when the user approves a selection; cancelling leaves the
            // typed text as it was.
            if (directoryChooser.showDialog(this, rs.getString("choosedirectory.label.browse.select")) == JFileChooser.APPROVE_OPTION) {
                File selectedDirectory = directoryChooser.getSelectedFile();
                directoryField.setText(selectedDirectory.getAbsolutePath());
            }
        }
    }

    private void setNextButtonState() {
        GUIAccess guiAccess = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
        guiAccess.setNextButtonEnabled(directoryValid);
    }

    /**
     * Checks the field text for an existing non-directory or a relative path; it does not require
     * the directory to exist yet.
     */
    private class DirectoryVerifier implements DocumentResourceBuilder.DocumentVerifier {
        public void verify(String str) throws DocumentResourceBuilder.DocumentVerifierException {
            DocumentResourceBuilder.DocumentVerifierException failureException = null;
            ResourceManager rs = ResourceManager.getInstance();
            // Cleared before the checks so that every rejecting path, including empty input,
            // leaves Next disabled.
            directoryValid = false;

            if (str != null && str.length() != 0) {
                File installDir = new File(str);
                if (installDir.exists() && !installDir.isDirectory()) {
                    failureException = new DocumentResourceBuilder.DocumentVerifierException(rs.getString("choosedirectory.exception.isfile"));
                }
                else if (!installDir.isAbsolute()) {
                    failureException = new DocumentResourceBuilder.DocumentVerifierException(rs.getString("choosedirectory.exception.relative"));
                }
                else {
                    directoryValid = true;
                }
                // Updates the button before throwing, so Next reflects the rejection even though
                // the exception ends the method.
                setNextButtonState();
                if (failureException != null) {
                    throw failureException;
                }
            } else {
                // Null or empty text is rejected without an exception, leaving directoryValid
                // false and Next disabled.
                setNextButtonState();
            }
        }
    }
}
