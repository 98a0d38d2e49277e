package com.klg.dratafen.proxy;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * This is a dialog which appears whenever files are being downloaded from the
 * server (proxy).  It presents information on the current snapshot and the
 * snapshots which are queued for download.  Use the methods described here to
 * update the progress as well as update the table with information regarding
 * snapshots which are available for download.
 * <br><br>
 * There is a <code>SnapshotDownloadTableModel</code> which is populated whenever
 * a snapshot is available.  A <code>SnapshotReceiveBroker</code> is used to
 * receive the resulting snapshot file from the server (proxy).
 * <br><br>
 * Use <code>updateDownloadStatus()</code> to update the progress bar.  This can
 * be done either in a percentage of kilobytes or bytes or whatever.  The accuracy
 * is limited only my the precision of the progress bar.
 * <br><br>
 * Use <code>setCurrent()</code> to update the statics associated with the current
 * snapshot being downloaded from the server
 * <br><br>
 * Use <code>currentIsDone()</code> to verify that the current snapshot has been
 * completed.  This can be done when the progress information is out of reach,
 * <i>or</i> in order to clean up the <code>SnapshotDownloadDialog</code> GUI
 * features (buttons that should only be pressed at then end of a snapshot
 * download).
 */
public class SnapshotDownloadDialog extends JFrame {
    private static final Logger CM_LOG = Logger.getLogger(JPLogger.CM.getName());
    private final SnapshotDownloadTableModel model;
    private final SnapshotReceiveBroker receiveBroker;
    private SnapshotDownloadPanel mainPanel;

    /**
     * The panel gets the same model and broker, so the close handler and the buttons act on shared
     * state.
     */
    public SnapshotDownloadDialog(SnapshotDownloadTableModel model, SnapshotReceiveBroker receiveBroker) {
        super(JPResourceManager.getInstance().getTitle("sdd"));
        this. model = model;
        this.receiveBroker = receiveBroker;

        mainPanel = new SnapshotDownloadPanel(model,receiveBroker);

        getContentPane().add(mainPanel);
        ImageIcon icon= JPResourceManager.getInstance().getIcon(DrataFen.app.getName());
        if (icon != null) {
          setIconImage(icon.getImage());  // set icon of the frame
        }
        // Closing is left to the windowClosing handler, so the frame stays up until the user
        // confirms.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                int choice = JOptionPane.showConfirmDialog(SnapshotDownloadDialog.this,
                        JPResourceManager.getInstance().getString("sddClose"),
                        JPResourceManager.getInstance().getTitle("sddClose"),
                        JOptionPane.YES_NO_OPTION);
                // Pending rows are cleared before the current download is cancelled. The frame is
                // only hidden, not disposed, so it can be shown again. Choosing No leaves
                // everything running.
                if (choice == JOptionPane.YES_OPTION) {
                    SnapshotDownloadDialog.this.model.removeAllPendingSnapshots();
                    SnapshotDownloadDialog.this.receiveBroker.cancelCurrentSnapshot();
                    SnapshotDownloadDialog.this.setVisible(false);
                }
            }
        });

        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.isActionKey() && e.getKeyCode() == KeyEvent.VK_F1) {
                    // Help opens only on a bare F1; F1 with Shift, Ctrl or other modifiers is
                    // ignored.
                    if (e.getModifiers() == 0)
                        mainPanel.showHelp();
                }
            }
        });
    }

    /**
     * updates the progress bar with the new status.  This can be done in a
     * percentage format.  As long as the maximum value of the progress bar has
     * been initialized and set, the accuracy of the display will be limited
     * only by the precision of the progress bar.
     *
     * @param current the current status of the progress bar (new value)
     *
     */
    public void updateDownloadStatus(int current) {
        // The value is relative to the maximum set in setCurrent, which is 100, so pass a
        // percentage. The bar's model clamps out-of-range values to its bounds.
        mainPanel.getProgressBar().setValue(current);
    }

    /**
     * updates the file name and maximum displayed size of the current
     * snapshot being downloaded.  Also initializes and enables used
     * controls in the dialog as hopefully the beginning of the download
     * process.
     *
     * @param current the current snapshot which is being downloaded
     *
     */
    public void setCurrent(DownloadableSnapshot current) {
        // This touches Swing components directly, so call it on the event dispatch thread.
        JLabel label = mainPanel.getCurrentSnapshotLabel();
        JProgressBar progressBar = mainPanel.getProgressBar();
        label.setText(current.getDisplayName());
        // The value is reset to 0 so a new file does not start with the previous file's progress.
        progressBar.setValue(0);
        progressBar.setMaximum(current.getDisplaySize().intValue());
        // Cancel is enabled once per download. It is disabled again by currentIsDone or when the
        // user presses it.
        mainPanel.getCancelButton().setEnabled(true);
    }

    /**
     * This clears the GUI features (buttons that should only be pressed at then
     * end of a snapshot download).  This is optional and need not necessarily
     * be used.
     *
     * @return this currently always returns true
     */
    public boolean currentIsDone() {
        // Always returns true.
        mainPanel.getCancelButton().setEnabled(false);
        return true;
    }

    /**
     * Listens to its own buttons, and to the model so the Remove buttons follow the row count and
     * checked state.
     */
    public static class SnapshotDownloadPanel extends JPanel implements ActionListener, TableModelListener {

        private SnapshotDownloadTableModel model;
        private SnapshotReceiveBroker receiveBroker;
        private JProgressBar progressBar;
        private JLabel fileNameLabel;
        private JButton cancelButton;
        private JButton removeButton;
        private JButton removeAllButton;
        private JButton helpButton;
        private JTable table;
        private static final String CANCEL_NAME = "cancel";
        private static final String REMOVE_NAME = "remove";
        private static final String REMOVE_ALL_NAME = "removeAll";
        private static final String HELP_NAME = "help";

        public SnapshotDownloadPanel(SnapshotDownloadTableModel model, SnapshotReceiveBroker receiveBroker) {
            this.model = model;
            this.receiveBroker = receiveBroker;

            JPanel currentPanel = createCurrentPanel();
            JPanel pendingPanel = createPendingPanel(model);

            setLayout(new BorderLayout());
            add(currentPanel, BorderLayout.NORTH);
            add(pendingPanel, BorderLayout.CENTER);
            setBorder(BorderFactory.createEmptyBorder(20, 10, 20, 10));
            // Registered last, so every button exists before the first tableChanged call.
            model.addTableModelListener(this);
        }

        private JPanel createCurrentPanel() {

            fileNameLabel = new JLabel();
            fileNameLabel.setText(JPResourceManager.getInstance().getString("sddNoCurrentFile"));
            progressBar = new JProgressBar();
            progressBar.setStringPainted(true);
            cancelButton = new JButton();
            String label = JPUtil.removeMnemonic(JPResourceManager.getInstance().getLabel("cancel"),cancelButton);
            cancelButton.setText(label);
            cancelButton.setActionCommand(CANCEL_NAME);
            // Stays disabled until setCurrent starts a download.
            cancelButton.setEnabled(false);
            cancelButton.addActionListener(this);
            GridBagLayout lo = new GridBagLayout();
            GridBagConstraints co = new GridBagConstraints();
            JPanel panel = new JPanel();
            panel.setLayout(lo);
            panel.setBorder(BorderFactory.createTitledBorder(JPResourceManager.getInstance().getTitle("sddCurrent")));
            co.anchor = GridBagConstraints.WEST;
            co.fill = GridBagConstraints.HORIZONTAL;
            lo.setConstraints(fileNameLabel, co);
            panel.add(fileNameLabel);
            co.insets = new Insets(0, 2, 7, 2);
            // Label on row 0. The progress bar and Cancel share row 1, and REMAINDER ends that row
            // after Cancel.
            co.gridy = 1;
            lo.setConstraints(progressBar, co);
            panel.add(progressBar);
            co.fill = GridBagConstraints.NONE;
            co.gridwidth = GridBagConstraints.REMAINDER;
            lo.setConstraints(cancelButton, co);
            panel.add(cancelButton);
            return panel;
        }

        private JPanel createPendingPanel(SnapshotDownloadTableModel model) {
            JPResourceManager rm = JPResourceManager.getInstance();
            table = new JTable(model);
            // Keeps the default width but caps the visible height at 100 pixels.
            table.setPreferredScrollableViewportSize(
                    new Dimension((int) table.getPreferredScrollableViewportSize().getWidth(), 100));
            configColumns(table);
            JScrollPane scrollPane = new JScrollPane(table);
            removeButton = new JButton();
            String label = JPUtil.removeMnemonic(rm.getLabel("sddRemove"),removeButton);
            removeButton.setText(label);
            removeButton.setActionCommand(REMOVE_NAME);
            // Both Remove buttons start disabled; only tableChanged enables them.
            removeButton.setEnabled(false);
            removeButton.addActionListener(this);
            removeAllButton = new JButton();
            String removeAllLabel = JPUtil.removeMnemonic(rm.getLabel("sddRemoveAll"),removeAllButton);
            removeAllButton.setText(removeAllLabel);
            removeAllButton.setActionCommand(REMOVE_ALL_NAME);
            removeAllButton.setEnabled(false);
            removeAllButton.addActionListener(this);
            helpButton = new JButton();
            String helpLabel = JPUtil.removeMnemonic(rm.getLabel("help"),helpButton);
            helpButton.setText(helpLabel);
            helpButton.setActionCommand(HELP_NAME);
            helpButton.addActionListener(this);
            JPanel buttonPanel = new JPanel();
            buttonPanel.add(removeButton);
            buttonPanel.add(removeAllButton);
            buttonPanel.add(helpButton);
            GridBagLayout lo = new GridBagLayout();
            GridBagConstraints co = new GridBagConstraints();
            JPanel panel = new JPanel();
            panel.setLayout(lo);
            panel.setBorder(BorderFactory.createTitledBorder(rm.getTitle("sddPending")));
            // The table takes all spare space. The button row below it keeps its natural size.
            co.gridwidth = GridBagConstraints.REMAINDER;
            co.fill = GridBagConstraints.BOTH;
            co.weightx = 1.0;
            co.weighty = 1.0;
            lo.setConstraints(scrollPane, co);
            panel.add(scrollPane);
            co.fill = GridBagConstraints.NONE;
            co.weightx = 0.0;
            co.weighty = 0.0;
            lo.setConstraints(buttonPanel, co);
            panel.add(buttonPanel);
            return panel;
        }

        /**
         * Column 0 is the narrow checkbox and column 1 is the name. The model must have at least
         * these two columns.
         */
        private void configColumns(JTable table) {
            TableColumn column = null;
            column = table.getColumnModel().getColumn(0);
            column.setMinWidth(25);
            column.setPreferredWidth(25);
            column = table.getColumnModel().getColumn(1);
            column.setPreferredWidth(200);
        }

        public JProgressBar getProgressBar() {
            return progressBar;
        }

        public JLabel getCurrentSnapshotLabel() {
            return fileNameLabel;
        }

        public JButton getCancelButton() {
            return cancelButton;
        }

        public void showHelp() {
            JPApplication.appl.getHelp().context("sdd");
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            if (CANCEL_NAME.equals(actionEvent.getActionCommand())) {
                CM_LOG.fine("User cancelled download of current snapshot");
                // Disabled at once so one download gets one cancel request.
                cancelButton.setEnabled(false);
                receiveBroker.cancelCurrentSnapshot();
            } else if (REMOVE_NAME.equals(actionEvent.getActionCommand())) {
                CM_LOG.fine("User removed all checked snapshots");
                model.removeSelections();
            } else if (REMOVE_ALL_NAME.equals(actionEvent.getActionCommand())) {
                CM_LOG.fine("User removed all snapshots");
                model.removeAllPendingSnapshots();
            } else if (HELP_NAME.equals(actionEvent.getActionCommand())) {
                showHelp();
            }
        }

        @Override
        public void tableChanged(TableModelEvent e) {
            // fireTableDataChanged and fireTableCellUpdated both arrive as UPDATE, so checking a
            // box and removing rows both re-evaluate the buttons. INSERT events leave the buttons
            // as they are.
            switch (e.getType()) {
                case TableModelEvent.DELETE:
                case TableModelEvent.UPDATE:
                    if (model.getRowCount() == 0) {
                        removeButton.setEnabled(false);
                        removeAllButton.setEnabled(false);
                    } else {
                        removeAllButton.setEnabled(true);
                        // Remove is enabled only while at least one row is checked.
                        if (model.areRowsChecked()) {
                            removeButton.setEnabled(true);
                        } else {
                            removeButton.setEnabled(false);
                        }
                    }
                    break;
            }
        }
    }
}
