package com.klg.dratafen;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
* A dialog box which is used to display error, warning,
* and confirmation messages.
*
* The dialog shows a summary message which is always visible, an
* optional (initially hidden) detail message which can be displayed
* by pressing a toggle button, and the buttons matching the kind of
* dialog being displayed (OK for errors and warnings, Yes and No for
* confirmations). The Details button is only visible if the specified
* details text is not null.
*/
public class JPDetailsDialog extends JPanel
   implements ActionListener {

   /** Special flag to initialize dialogs. */
   private static final int UNINITIALIZED_DIALOG = -1;

   /** Type flag to display an error panel. */
   public static final int ERROR_DIALOG = 0;

   /** Type flag to display a warning panel. */
   public static final int WARNING_DIALOG = 1;

   /** Type flag to display a confirmation panel. */
   public static final int CONFIRM_DIALOG = 2;

   /** Dialog that contains this panel. */
   private JDialog _dialog;

   /** Text area to display the summary message. */
   private JTextArea _summaryTextArea;

   /** Text area to display the details to the message. */
   private JTextArea _detailsTextArea;

   /** Scroll pane holding the summary text. */
   private JScrollPane _summaryPane;

   /** Scroll pane holding the optional details text. */
   private JScrollPane _detailsPane;

   /** Panel to display the buttons. */
   private JPanel _buttonPanel;

   /** Label to display the dialog icon */
   private JLabel _dialogIconLabel;

   /** Button to hide (or see) the details. */
   private AbstractButton _detailButton;

   /** The Accept button, title varies (Yes, OK). */
   private JButton _acceptButton;

   /** The Reject button, title varies (No). */
   private JButton _rejectButton;

   /** The current dialog type. */
   private int _dialogType;

   /** If user clicked the accept button or not. */
   private boolean _confirmed;

   /**
    * Build a new dialog panel.
    *
    * @param owner Graphical component whose window owns this dialog.
    * @param modal Boolean indicating wether the dialog is modal or not.
    */
   public JPDetailsDialog(Component owner, boolean modal) {
      super();
      // Keep track of the current dialog type displayed.
      _dialogType = UNINITIALIZED_DIALOG;

      // Create the default buttons.
      _acceptButton = new JButton();
      _acceptButton.setDefaultCapable(true);
      _acceptButton.addActionListener(this);
      _rejectButton = new JButton();
      _rejectButton.addActionListener(this);

      // Keep details button outside for easy access.
      _detailButton = new JToggleButton();
      _detailButton.addActionListener(this);

      // Create the panel to contain the buttons, and keep it for reuse.
      _buttonPanel = new JPanel(new GridLayout(1, 0, 5, 5));

      // Create the text pane holding the message.
      _summaryTextArea = new NoFocusTextArea(0, 35);

      // Configure the text area.
      _summaryTextArea.setLineWrap(true);
      _summaryTextArea.setWrapStyleWord(true);
      _summaryTextArea.setEditable(false);

      // Give it the look of a plain panel.
      _summaryTextArea.setFont(UIManager.getFont("Panel.font"));
      _summaryTextArea.setBackground(UIManager.getColor("Panel.background"));

      // Create the text pane holding the details.
      _detailsTextArea = new NoFocusTextArea(5, 35);

      // Configure the text area.
      _detailsTextArea.setLineWrap(true);
      _detailsTextArea.setWrapStyleWord(true);
      _detailsTextArea.setEditable(false);

      // Give it the look of a plain panel.
      _detailsTextArea.setFont(UIManager.getFont("Panel.font"));
      _detailsTextArea.setBackground(UIManager.getColor("Panel.background"));

      // Create the scroll panes to contain the text areas (and borders).
      _summaryPane = new JScrollPane(_summaryTextArea);
      // No border, so the summary reads as plain panel text rather than a text field.
      _summaryPane.setBorder(BorderFactory.createEmptyBorder());

      _detailsPane = new JScrollPane(_detailsTextArea);
      _detailsPane.setBorder(BorderFactory.createLoweredBevelBorder());

      // Create a new label to display our icon
      _dialogIconLabel = new JLabel();

      // Now place all of these regions into our panel.
      JPanel mainPanel = new JPanel(new GridBagLayout());

      // Add the icon label.
      mainPanel.add(_dialogIconLabel,
                    new GridBagConstraints(
                          0, 0, // Column, Row
                          1, 1, // Num of cols & rows.
                          0.0, 0.0, // Weight.
                          GridBagConstraints.NORTHWEST, // Anchor.
                          GridBagConstraints.NONE, // Fill.
                          new Insets(3, 3, 3, 5), // External padding.
                          0, 0)); // Internal Padding.

      // Add summary text pane.
      mainPanel.add(_summaryPane,
                    new GridBagConstraints(
                          1, 0, // Column, Row
                          1, 1, // num of cols & rows.
                          1.0, 1.0, // Weight.
                          GridBagConstraints.EAST, // Anchor.
                          GridBagConstraints.BOTH, // fill.
                          new Insets(0, 0, 0, 0), // External padding.
                          0, 0)); // Internal padding.

      // Add the button panel.
      mainPanel.add(_buttonPanel,
                    new GridBagConstraints(
                          1, 1, // Column, Row
                          1, 1, // num of cols & rows.
                          0.0, 0.0, // Weight.
                          GridBagConstraints.EAST, // Anchor.
                          GridBagConstraints.NONE, // fill.
                          new Insets(0, 0, 5, 0), // External padding.
                          0, 0)); // Internal padding.

      // Place main panel as the upper panel of the messaging dialog.
      setLayout(new BorderLayout());

      // The centre panel takes all extra height while the SOUTH details pane keeps its preferred
      // height, so showing or hiding the details changes the dialog's preferred height by about
      // that pane's height.
      add(mainPanel, BorderLayout.CENTER);
      // And also add the details panel.
      add(_detailsPane, BorderLayout.SOUTH);

      // Find the real window to hold our new dialog.
      Window ownerWindow = SwingUtilities.getWindowAncestor(owner);

      if (ownerWindow instanceof Dialog) {
         _dialog = new JDialog((Dialog) ownerWindow, modal);
      }
      else if (ownerWindow instanceof Frame) {
         _dialog = new JDialog((Frame) ownerWindow, modal);
      }
      else {
         // With no Dialog or Frame ancestor the dialog has no owner and is made modal whatever the
         // modal argument says.
         _dialog = new JDialog();
         _dialog.setModal(true);
      }
      // Each time the dialog is shown this listener scrolls the summary back to its top.
      _dialog.addComponentListener(_dialogDisplayedListener);

      // Finally place into the dialog itself.
      _dialog.getContentPane().add(this);

      // Closing the dialog only hides it.
      _dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      // This first pack uses empty texts and no buttons; setVisible later sizes and centres the
      // dialog again.
      _dialog.pack();
   }

   /**
    * Set the type of dialog message. Currently the following
    * type of messages, as static variables within this class,
    * can be used:
    *
    * ERROR_DIALOG: Error messages.
    * WARNING_DIALOG: Warning messages.
    * CONFIRM_DIALOG: A confirmation message dialog; both YES and NO buttons
    * are required in this instance and replace the OK button during this mode.
    *
    * @param type Integer value representing one of the above modes.
    **/
   public void setType(int type) {

      // Setting the type already in use returns at once, so labels, icon and title are not
      // reloaded; the constructor always sets _dialog.
      if (_dialog == null || _dialogType == type) {
         return; // Null (not yet initialized), or already properly set.
      }

      JPResourceManager resourceManager;

      // Access our resources to pick up images and labels.
      resourceManager = JPResourceManager.getInstance();

      // First check if we must add / replace the the accept button.
      String acceptButtonTag = null;
      String rejectButtonTag = null;
      String iconTag = null;
      boolean updateButtons = false;

      // Only the three type constants are handled here.
      switch (type) {
      case ERROR_DIALOG:
         acceptButtonTag = "ok"; // Same as WARNING mode.
         iconTag = "JPRunError";

         // Redraw buttons if previously using a different mode.
         if (_dialogType == CONFIRM_DIALOG
            || _dialogType == UNINITIALIZED_DIALOG) {
            // Buttons are rebuilt only when switching between the OK layout and the Yes/No layout;
            // going from error to warning keeps the existing panel.
            updateButtons = true;
         }
         break;
      case WARNING_DIALOG:
         acceptButtonTag = "ok";
         iconTag = "JPRunWarning";

         // Redraw buttons if previously using a different mode.
         if (_dialogType == CONFIRM_DIALOG
            || _dialogType == UNINITIALIZED_DIALOG) {
            updateButtons = true;
         }
         break;
      case CONFIRM_DIALOG:
         acceptButtonTag = "yes";
         rejectButtonTag = "no";
         iconTag = "JPRunConfirm";

         // Redraw buttons if previously using a different mode.
         if (_dialogType == ERROR_DIALOG
            || _dialogType == WARNING_DIALOG
            || _dialogType == UNINITIALIZED_DIALOG) {
            updateButtons = true;
         }
         break;
      }

      // Save the new mode.
      _dialogType = type;

      // Adjust button labels.
      String shortLabel;

      // Get the Accept button text, and make sure it is used properly.
      shortLabel = resourceManager.getLabel(acceptButtonTag);
      shortLabel = JPUtil.removeMnemonic(shortLabel, _acceptButton);
      _acceptButton.setText(shortLabel);

      // Detail button always starts in its "show" state.
      _detailButton.setText(resourceManager.getLabel("JPRunDetailsShow"));
      // charAt(0) requires the shortcut resource to be a non-empty string.
      _detailButton.setMnemonic(resourceManager.getString("JPRunDetailsShowShortcut").charAt(0));
      // And it always de-activates the details box.
      _detailButton.setSelected(false);

      if (rejectButtonTag != null) {
         // Display reject button if available.
         shortLabel = resourceManager.getLabel(rejectButtonTag);
         shortLabel = JPUtil.removeMnemonic(shortLabel, _rejectButton);
         _rejectButton.setText(shortLabel);
      }

      // Must now redo the next focusable component for each button.
      if (rejectButtonTag != null) {
         _acceptButton.setNextFocusableComponent(_rejectButton);
      }
      else {
         // Without a reject button, Tab cycles accept, details, accept.
         _acceptButton.setNextFocusableComponent(_detailButton);
      }
      _detailButton.setNextFocusableComponent(_acceptButton);

      // Display the appropriate buttons.
      if (updateButtons == true) {
         // removeAll also takes the details button out of the panel, so setText must be called
         // after any setType that rebuilds the buttons, or the Details button stays missing.
         _buttonPanel.removeAll();
         _buttonPanel.add(_acceptButton);
         if (rejectButtonTag != null) {
            _buttonPanel.add(_rejectButton);
         }
         // Notice that the detail button is added in setText.
      }

      // Configure and display the appropriate icon.
      _dialogIconLabel.setIcon(resourceManager.getIcon(iconTag));

      // Configure the dialog's title as well.
      _dialog.setTitle(resourceManager.getTitle(iconTag));

      // As a convenience, make sure to also set the default button
      _dialog.getRootPane().setDefaultButton
         (rejectButtonTag == null ? _acceptButton : _rejectButton);
   }

   /**
    * Set the message to be displayed in the dialog box.
    *
    * @param summaryText Text used for the summary description of the
    * dialog box's message.
    *
    * @param detailsText Optional text used additionnal description
    * of the problem, or follow up information.
    */
   public void setText(String summaryText, String detailsText) {

      // Always fill in the summary (main view) of the message(s).
      _summaryTextArea.setText(summaryText);

      // Remove / add the details button as necessary.
      if (_detailButton.getParent() == _buttonPanel) {
         // The button is always removed first so it is never added twice and its position is
         // recomputed for the new text.
         _buttonPanel.remove(_detailButton);
      }
      if (detailsText != null) {
         // Allow details to the message.
         _buttonPanel.add(_detailButton);

         _detailButton.setVisible(true);
         // With null details the old details text is kept, but the pane stays hidden because the
         // button is hidden.
         _detailsTextArea.setText(detailsText);
      }
      else {
         // Without details the button is still added, first and hidden, so the next call finds it
         // in the panel and removes it.
         _buttonPanel.add(_detailButton, 0);
         _detailButton.setVisible(false);
      }
   }

   /**
    * Display the message in the dialog box.
    * @param displayed Show it if true, hide it otherwise.
    */
   public void setVisible(boolean displayed) {

      // Every display starts with details collapsed and _confirmed false, so wasConfirmed reflects
      // only the latest display; for a modal dialog the final setVisible(true) blocks until the
      // dialog is hidden.
      if (displayed) {
         // Update the Details button.
         _detailButton.setText(
             JPResourceManager.getInstance().getLabel("JPRunDetailsShow"));
         _detailButton.setMnemonic(JPResourceManager.getInstance()
             .getString("JPRunDetailsShowShortcut").charAt(0));
         _detailButton.setSelected(false);

         // No details ...
         _detailsPane.setVisible(false);
         // Validating with the details hidden lets the centring and sizing below use the collapsed
         // layout.
         _dialog.validate();

         // The dialog is deemed not confirmed unless explicitly accepted.
         _confirmed = false;

         // Center and size the dialog on the screen.
         JPApplication.centerAndSizeWindowOnScreen(_dialog, 1.0, 0.66, true);

         // Re-validate now that any new sizes are now changed.
         _dialog.validate();

         // Try to give the focus to the accept button.
         _acceptButton.requestFocusInWindow();
      }

      // And finally toggle it.
      _dialog.setVisible(displayed);
   }

   /**
    * Handle the activation of the accept, reject and details buttons.
    *
    * @param event Event that describes the button activation.
    */
   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();

      if (source == _acceptButton) {
         _confirmed = true;
         // Hiding the dialog is what returns control to a caller blocked in a modal
         // setVisible(true).
         _dialog.setVisible(false);
      }
      else if (source == _rejectButton) {
         _confirmed = false;
         _dialog.setVisible(false);
      }
      else if (source == _detailButton) {
         // Toggle the display of the details.

         JPResourceManager resourceManager;
         int previousHeight;
         int deltaHeight;

         // Access our resources.
         resourceManager = JPResourceManager.getInstance();

         // A JToggleButton has already flipped its selected state when the action fires, so false
         // here means the user just asked to hide the details.
         if (_detailButton.isSelected() == false) {
            // Deactivate the details.
            _detailButton.setText(resourceManager.getLabel("JPRunDetailsShow"));
            _detailButton.setMnemonic
               (resourceManager.getString("JPRunDetailsShowShortcut").charAt(0));

            // Get the previous dialog height, hide the details, check the
            // new dialog height, and use the difference (if any) to expand/shrink
            // the dialog.
            previousHeight = _dialog.getPreferredSize().height;
            _detailsPane.setVisible(false);
            deltaHeight = _dialog.getPreferredSize().height - previousHeight;
         }
         else {
            // Activate the details.
            _detailButton.setText(resourceManager.getLabel("JPRunDetailsHide"));
            _detailButton.setMnemonic
               (resourceManager.getString("JPRunDetailsHideShortcut").charAt(0));

            // Get the previous dialog height, show the details, check the
            // new dialog height, and use the difference (if any) to expand/shrink
            // the dialog.
            previousHeight = _dialog.getPreferredSize().height;
            _detailsPane.setVisible(true);
            // For example, if the preferred height goes from 100 to 180 when details are shown,
            // the delta is +80, and a dialog currently 400 by 300 becomes 400 by 380, keeping any
            // size the user set.
            deltaHeight = _dialog.getPreferredSize().height - previousHeight;
         }
         // Now alter the dialog's current size by that requirement.
         Dimension newDimension = _dialog.getSize();

         newDimension.height += deltaHeight;
         _dialog.setSize(newDimension);

         // Force again the dialog layout.
         _dialog.validate();
      }
   }

   /**
    * Check if the accept button was used.
    *
    * @return Boolean indicating if the accept button was used or not.
    */
   public boolean wasConfirmed() {
      // Closing the window with its close box hides it without touching this flag, so it stays
      // false from setVisible.
      return _confirmed;
   }

   /**
    * Listener which, once the dialog is shown, scrolls the summary
    * back to the top.
    */
   private ComponentListener _dialogDisplayedListener
      = new ComponentAdapter() {
            // invokeLater defers the scroll until the shown dialog has finished its layout,
            // otherwise the viewport position could be reset.
            public void componentShown(ComponentEvent event) {

               // Invoke the scroll after the dialog has been displayed.
               SwingUtilities.invokeLater(_scrollSummayRunnable);
            }
         };

   /**
    * Scroll the summary panel at the very top since it might not
    * be visible if the initial dialog was very small.
    */
   private Runnable _scrollSummayRunnable
      = new Runnable() {
            public void run() {
               _summaryPane.getViewport().setViewPosition(new Point(0, 0));
            }
         };

   /**
    * Private class used to make sure the text area
    * which displays the text is not focus traversable.
    **/
   private static class NoFocusTextArea extends JTextArea {

      /**
       * @see JTextArea#JTextArea(int,int)
       */
      public NoFocusTextArea(int rows, int columns) {
         super(rows, columns);
      }

      /**
       * @see JComponent#isFocusTraversable
       */
      public boolean isFocusTraversable() {
         // Keeps Tab moving between buttons only, never into the read-only text areas.
         return false;
      }

   }

}
