package com.klg.dratafen.licenseui;

import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPString;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.Run;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPTextArea;
import com.klg.dratafen.integration.JPIntegrate;
import com.klg.dratafen.integration.TierOneModuleFilter;
import com.obnero.dratafen.licensing.DrataFenLicensingResource;
import com.obnero.dratafen.licensing.LicenseValidator;
import com.obnero.licensing.InvalidLicenseException;
import com.obnero.licensing.Licenses;
import com.obnero.licensing.client.LicenseManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class RegisterDialog extends JPDialog implements LicenseChangeListener {

    private static final int NO_TAB_SET = -1;
    private static final int NODE_TAB = 0;
    private static final int CONCURRENT_TAB = 1;

    private LicenseValidator licenseValidator;

    private DrataFenLicenseServerPanel licServerPanel;
    private JPPanel messagePanel;
    private JPanel aboutPanel;
    private JPLabel aboutLabel;
    private JTabbedPane tabbedPane;
    private MessageScrollPane messageScrollPane;

    // Is the dialog currently showing an OK button?
    private boolean showingOKButton;

    public RegisterDialog(String name, boolean hasOKButton,
                        LicenseValidator aValidator) {
        super(name, true, true);
        // The constructor dereferences this unconditionally, so it must not be null.
        licenseValidator = aValidator;
        showingOKButton = hasOKButton;
        JPResourceManager rm = JPResourceManager.getInstance();
        if (hasOKButton) {
            String okMsg = JPUtil.removeMnemonic(
                rm.getLabel("OK"), okButton);
            okButton.setText(okMsg);
            // OK stays disabled until licenseChanged() sees the current license validate.
            okButton.setEnabled(false);
            String cancelMsg = JPUtil.removeMnemonic(
                rm.getLabel("Cancel"), cancelButton);
            cancelButton.setText(cancelMsg);
        }
        else {
            String okMsg = JPUtil.removeMnemonic(
                rm.getLabel("close"), okButton);
            okButton.setText(rm.getLabel(okMsg));
            // Remove the cancel button.
            removeButton(2);
        }
        // Remove the help button.
        removeButton(1);
        setResizable(false);
        buttonArea.setLayout(new FlowLayout(FlowLayout.CENTER));

        // Use a borderlayout
        drawArea.setLayout(new BorderLayout());
        messagePanel = new JPPanel();
        messagePanel.setLayout(new BorderLayout());

        // Add a label that shows the about message.
        JPString msg = JPString.parse(JPConsole.instance.getFrame(),
            AboutAction.getAboutMessage(true));
        aboutLabel = new JPLabel(msg);
        aboutPanel = new JPanel();
        aboutPanel.add(aboutLabel);
        messagePanel.add(aboutPanel, BorderLayout.NORTH);

        // If licence validation failed, put message in scroll pane.
        if (licenseValidator.hasErrorMessage()) {
            getMessageScrollPane().getTextArea().setText(
                licenseValidator.getFullErrorMessage());
            // Clearing here keeps the startup error from reappearing in the message that
            // queryLicenseDB() produces next.
            licenseValidator.clearErrorMessages();
        }
        drawArea.add(messagePanel, BorderLayout.NORTH);

        // NODE_TAB and CONCURRENT_TAB are tab positions, so the node tab must be added before the
        // float tab.
        tabbedPane = new JTabbedPane();
        int currPanel = NO_TAB_SET;
        Licenses licences = null;
        try {
            licenseValidator.clearErrorMessages();
            licences = licenseValidator.queryLicenseDB();
            // With no licenses found, currPanel stays NO_TAB_SET, which lets a configured license
            // manager select the concurrent tab instead.
            if (licences.size() > 0) {
                currPanel = NODE_TAB;
            }
            // If there is a valid license, show it and go to info tab
            // In order to get the table with horizontal scroll bars, call
            // getTable ourselves and then set the preferredScrollableViewport
            // to null.
            ConsoleLicensingPanel consolePanel =
                new ConsoleLicensingPanel(licences, this);
            consolePanel.getTable().setPreferredScrollableViewportSize(null);
            tabbedPane.addTab(
                DrataFenLicensingResource.getString("licNodeTabTitle"),
                consolePanel);
        }
        catch (InvalidLicenseException ile) {
            // Show the validation error instead of the license table.
            String errorMsg = licenseValidator.getFullErrorMessage();
            JPLabel errorLabel = new JPLabel(errorMsg);
            drawArea.add(errorLabel, BorderLayout.CENTER);
        }
        // Clearing here means a message shown for a missing license manager comes only from
        // queryLicenseManager().
        licenseValidator.clearErrorMessages();

        // Without a license manager, show its error message on the
        // concurrent tab instead of the server panel.
        LicenseManager licMgr = licenseValidator.queryLicenseManager();
        if (licMgr != null) {
            licServerPanel = new DrataFenLicenseServerPanel(licMgr, this);
            // The value -1 is NO_TAB_SET, so a non-empty license list always takes precedence
            // here.
            if ((currPanel == -1) && (licMgr.isConfigured())) {
                currPanel = CONCURRENT_TAB;
            }
            JPanel client = licServerPanel.getStatusPanel();
            // The status panel is given seven rows, and the six empty panels take six of them as
            // spacers.
            client.setLayout(new GridLayout(7, 1));
            client.add(new JPanel());
            client.add(new JPanel());
            client.add(new JPanel());
            client.add(new JPanel());
            client.add(new JPanel());
            client.add(new JPanel());

            tabbedPane.addTab(
                DrataFenLicensingResource.getString("licFloatTabTitle"),
                licServerPanel);
        }
        else {
            JPanel cpnl = new JPanel();
            cpnl.add(new JLabel(licenseValidator.getFullErrorMessage()));
            tabbedPane.addTab(
                DrataFenLicensingResource.getString("licFloatTabTitle"),
                cpnl);
        }

        // If neither license source picked a tab, the dialog falls back to the node tab.
        if (currPanel == NO_TAB_SET) {
            currPanel = NODE_TAB;
        }
        tabbedPane.setSelectedIndex(currPanel);
        // If a desktop license is in use, the user can't use concurrent license
        // options
        if (JPConsole.instance.isUsingDesktopLicense()) {
            tabbedPane.setEnabledAt(CONCURRENT_TAB, false);
        }
        drawArea.add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Called when the license has changed. Revalidates the current license
     * and updates the dialog and the actions that depend on the kind of
     * license in use.
     */
    public void licenseChanged() {
        String errorMsg = JPConsole.instance.updateCurrentLicense(
            licenseValidator);

        // If license is validated, remove any existing error message.
        if (errorMsg == null) {
            // The message pane may not exist yet.
            if (messageScrollPane != null) {
                // The pane is hidden rather than removed, so getMessageScrollPane() can reuse it
                // and show it again.
                messageScrollPane.setVisible(false);
            }
            if (showingOKButton) {
                okButton.setEnabled(true);
            }
        }
        else {
            // Add error message to message scrollpane.
            MessageScrollPane sp = getMessageScrollPane();
            sp.getTextArea().setText(errorMsg);
            sp.setVisible(true);
            if (showingOKButton) {
                okButton.setEnabled(false);
            }
        }

        // Refresh the about panel.
        aboutPanel.remove(aboutLabel);
        JPString msg = JPString.parse(JPConsole.instance.getFrame(),
            AboutAction.getAboutMessage(true));
        aboutLabel = new JPLabel(msg);
        aboutPanel.add(aboutLabel);

        // If a desktop license is now registered, the user can't use concurrent
        // license options, attaching, exporting or importing.
        if (JPConsole.instance.isUsingDesktopLicense()) {
            tabbedPane.setEnabledAt(CONCURRENT_TAB, false);
            JPActionManager actMgr = JPApplication.getActionManager();
            if (actMgr != null) {
                actMgr.setEnabled("attachSession", false);
                actMgr.setEnabled("attachToJVM", false);
                actMgr.setEnabled("exportToCSV", false);
                actMgr.setEnabled("importIBMTextDump", false);
                actMgr.setEnabled("importIBMPhdDump", false);
            }

            // If the options have been created, rebuild them.
            if (JPConsole.instance.getOptions() != null) {
                JPConsole.instance.recreateOptions();
            }

            // Lets change module manager to only allow tierone modules.
            JPIntegrate.resetModuleManager(new TierOneModuleFilter());
        }

        // Otherwise, enable things that require concurrent licenses.
        else {
            tabbedPane.setEnabledAt(CONCURRENT_TAB, true);
            JPActionManager actMgr = JPApplication.getActionManager();
            if (actMgr != null) {
                // If a program is running, don't enable attaching.
                if (JPConsole.instance.getViewerAgent() == null
                        || !JPConsole.instance.getViewerAgent().isProgramRunning()) {
                    actMgr.setEnabled("attachSession", true);
                  actMgr.setEnabled(
                      "attachToJVM", Run.canAttachToJVM);
                }
                actMgr.setEnabled("exportToCSV", true);
                actMgr.setEnabled("importIBMTextDump", true);
                actMgr.setEnabled("importIBMPhdDump", true);
            }

            // If the options have been created, rebuild them.
            if (JPConsole.instance.getOptions() != null) {
                JPConsole.instance.recreateOptions();
            }

            // Change the module manager to allow tierone and tiertwo modules.
            JPIntegrate.resetModuleManager(null);
        }

        // Repack the dialog.
        validate();
        pack();

        // If the trial patch is currently being displayed, we need to make
        // sure we refresh it.
        if (JPConsole.instance != null) {
            JPConsole.instance.getTrialPatch().refresh();
        }
    }

    /**
     * Override that tests whether the dialog may be closed.
     */
    protected boolean disposeOnOK() {
        // If the server change has NOT been applied, ask the user what to
        // do.  He can close anyway, stay in the dialog, or apply the
        // change and close.
        JPResourceManager rm = JPResourceManager.getInstance();
        if (licServerPanel != null && !licServerPanel.isServerChangeApplied()) {
            // The position of each option is the answer index tested below: 0 means close, 1 means
            // stay, 2 means apply.
            Object[] ops = {
                rm.getString("YesLabel"),
                rm.getString("NoLabel"),
                rm.getString("regDialogWarnApply")
            };
            int ans = JOptionPane.showOptionDialog(
                this,
                rm.getLabel("regDialogWarnMsg"),
                rm.getTitle("regDialogWarn"),
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                ops,
                ops[0]);
            switch (ans) {
                // Yes closes without applying the change.
                case 0 :
                    // Returning true lets the dialog close, and returning false keeps it open.
                    return true;                    // dispose dialog.
                // Apply the change, then close.
                case 2 :
                    // The new server is set before revalidating, so licenseChanged() checks
                    // against it.
                    licServerPanel.setNewServer();
                    licenseChanged();
                    return true;
                // No, or closing the prompt, keeps the dialog open.
                default:
                    break;
            }
            return false;
        }

        // If things are validated, dispose.
        return true;
    }

    /**
     * When license validation fails we need to display messages.  We use
     * a text area in a scroll pane here to display them.
     * @return the scroll pane.  If it doesn't exist, create it.
     */
    private MessageScrollPane getMessageScrollPane() {
        // The pane is created lazily on the first error and then reused. It goes in the centre of
        // messagePanel, below the about panel.
        if (messageScrollPane != null) {
            return messageScrollPane;
        }
        JPTextArea textArea = new JPTextArea(null);
        textArea.setOpaque(true);
        messageScrollPane = new MessageScrollPane(
            textArea,
            JPResourceManager.getInstance().getString("licValidationFailed"));
        messagePanel.add(messageScrollPane, BorderLayout.CENTER);
        return messageScrollPane;
    }

    // The scroll pane & text area to display error messages.
    private static class MessageScrollPane extends JScrollPane {

        private JPTextArea textArea;

        public MessageScrollPane(JPTextArea textArea, String title) {
            super(textArea);
            this.textArea = textArea;
            setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            setPreferredSize(new Dimension(300, 100));
            // The titled, padded border wraps the scroll pane's existing border rather than
            // replacing it.
            setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(title),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)),
                getBorder()));
        }

        public JPTextArea getTextArea() {
            return textArea;
        }

    }
}
