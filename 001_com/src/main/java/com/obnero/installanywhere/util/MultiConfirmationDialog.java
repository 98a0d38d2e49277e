/*
 * Shows a modal warning dialog with Yes, Yes to all, No and No to all buttons, and returns the
 * button pressed as one of the four choice constants. The constructor builds the buttons and
 * layout once. A caller sets the title and message and then calls show(), which rebuilds the
 * message area only when a different message object is set. show() then sizes and centers the
 * dialog and blocks until actionPerformed records the choice and hides the window. One instance
 * can be reused for many prompts, as the file-deletion loop does.
 */
package com.obnero.installanywhere.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.text.AttributedString;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class MultiConfirmationDialog implements ActionListener {

   /**
    * The choice values also serve as indexes into _buttons, so they must stay 0 to 3 and distinct.
    */
   public static final int YES_CHOICE = 0;
   public static final int YES_TO_ALL_CHOICE = 1;
   public static final int NO_CHOICE = 2;
   public static final int NO_TO_ALL_CHOICE = 3;

   private JDialog _dialog;
   private JPanel _messagePanel;
   private JTextArea _messageArea;
   private JButton[] _buttons;

   /**
    * _previousMessage is the object the panel last rendered; show() compares by reference, so
    * passing the same object again skips the rebuild.
    */
   private Object _currentMessage;
   private Object _previousMessage;
   private String _title;

   private int _choice;

   /**
    * The message width is fixed at 300 pixels; 2 is the height used when the text is empty.
    */
   private static final int DEFAULT_MESSAGE_WIDTH = 300;
   private static final int DEFAULT_MESSAGE_HEIGHT = 2;

   /**
    * The first show() still rebuilds the panel, because the empty message is not the same
    * reference as the null previous message.
    */
   public MultiConfirmationDialog() {
      this(null, "", "");
      System.out.println("*** MultiConfirmationDialog() ***");
      _previousMessage = null;
   }

   /**
    * Parents the dialog to the window containing parent, picking the Dialog or Frame constructor
    * by its type; a null parent, or one in no window, gives an ownerless dialog.
    */
   public MultiConfirmationDialog(Component parent, Object message, String title) {
      _currentMessage = message;
      _title = title;

      // Create the dialog for this message box based on the parent being
      // a Dialog or a Frame.
      if (parent == null) {
         _dialog = new JDialog();
      } else {
         Window dialogParent = SwingUtilities.getWindowAncestor(parent);
         if (dialogParent == null) {
            _dialog = new JDialog();
         } else {
            if (dialogParent instanceof Dialog) {
               _dialog = new JDialog((Dialog)dialogParent);
            } else {
               _dialog = new JDialog((Frame)dialogParent);
            }
         }
      }

      // Create the buttons with the standard Yes/No type buttons.
      _buttons = new JButton[4];
      // Each button sits at the index of its choice constant, which actionPerformed relies on to
      // map a click to a result.
      _buttons[YES_CHOICE] = new JButton("Yes");
      _buttons[YES_TO_ALL_CHOICE] = new JButton("Yes to all");
      _buttons[NO_CHOICE] = new JButton("No");
      _buttons[NO_TO_ALL_CHOICE] = new JButton("No to all");

      // Setup the listener for each button.
      _buttons[YES_CHOICE].addActionListener(this);
      _buttons[YES_TO_ALL_CHOICE].addActionListener(this);
      _buttons[NO_CHOICE].addActionListener(this);
      // No is also made the root pane's default button below, so pressing Enter answers No.
      _buttons[NO_CHOICE].setDefaultCapable(true);
      _buttons[NO_TO_ALL_CHOICE].addActionListener(this);

      // Setup the button panel for auto-sizing.
      JPanel buttonPanel = new JPanel(new GridLayout(1, 4, 3, 3));
      // The one-row, four-column grid gives all four buttons the same width.
      buttonPanel.add(_buttons[YES_CHOICE]);
      buttonPanel.add(_buttons[YES_TO_ALL_CHOICE]);
      buttonPanel.add(_buttons[NO_CHOICE]);
      buttonPanel.add(_buttons[NO_TO_ALL_CHOICE]);

      // Setup the icon to display.
      Icon image = UIManager.getIcon("OptionPane.warningIcon");
      // Glue below the icon keeps it at the top when the message wraps onto several lines.
      JLabel iconLabel = new JLabel(image);
      iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
      iconLabel.setVerticalAlignment(SwingConstants.TOP);
      iconLabel.setBorder(BorderFactory.createEmptyBorder());

      Box iconBox = Box.createVerticalBox();
      iconBox.add(iconLabel);
      iconBox.add(Box.createVerticalGlue());

      // Left empty here; show() fills it with the message component or the text area.
      _messagePanel = new JPanel(new BorderLayout());
      Box messageBox = Box.createHorizontalBox();
      messageBox.add(Box.createHorizontalStrut(5));
      messageBox.add(iconBox);
      messageBox.add(Box.createHorizontalStrut(10));
      messageBox.add(_messagePanel);

      // Setup the main box container for the dialog box.
      Box box = Box.createVerticalBox();
      box.add(Box.createVerticalStrut(10));
      box.add(messageBox);
      box.add(Box.createVerticalStrut(15));
      box.add(buttonPanel);

      // Setup the root pane to contain all items.
      _dialog.getRootPane().setDefaultButton(_buttons[NO_CHOICE]);
      _dialog.getContentPane().add(box);

      // Make the dialog modal, non-resizable and not visible on creation.
      _dialog.setModal(true);
      _dialog.setResizable(false);
      // The title-bar close does nothing, so the window stays open until a button or hide() closes
      // it.
      _dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      _dialog.pack();
   }

   public int show() {
      int result;

      // If the dialog is closed without a button press, for example through hide(), the caller
      // gets NO_CHOICE.
      _choice = NO_CHOICE;

      // Check if we need to update the message to be displayed.
      if (_currentMessage != _previousMessage) {
         _messagePanel.removeAll();
         // A Component message is shown as it is; any other object is shown as its toString()
         // text, and null as empty text.
         if (_currentMessage instanceof Component) {
            _messagePanel.add((Component)_currentMessage, BorderLayout.CENTER);
         } else {
            // Created on first use and reused for later text messages.
            if (_messageArea == null) {
               createMessageArea();
            }

            String message = "";
            if (_currentMessage != null) {
               message = _currentMessage.toString();
            }
            _messageArea.setText(message);
            // The preferred size must be set before layout so the dialog grows to fit the wrapped
            // lines.
            calucatePreferredSize(_messageArea);
            _messagePanel.add(_messageArea, BorderLayout.CENTER);
         }
         _previousMessage = _currentMessage;
         _dialog.invalidate();
      }

      // The title is applied on every call, so a setTitle between calls takes effect.
      _dialog.setTitle(_title);
      _dialog.validate();

      // Position the dialog over the center of the screen
      Dimension dialogSize;
      Dimension screenSize;
      Toolkit toolkit;

      dialogSize = _dialog.getPreferredSize();
      toolkit = Toolkit.getDefaultToolkit();
      screenSize = toolkit.getScreenSize();

      // Centers on the screen at the preferred size: a 400x200 dialog on a 1280x1024 screen goes
      // to (440, 412).
      _dialog.setBounds((screenSize.width - dialogSize.width) / 2,
                        (screenSize.height - dialogSize.height) / 2,
                        dialogSize.width, dialogSize.height);

      // The dialog is modal, so this blocks until it is hidden, after which _choice holds the
      // answer.
      _dialog.show();

      return _choice;
   }

   public void hide() {
      _dialog.hide();
   }

   public Object getMessage() {
      return _currentMessage;
   }

   public void setMessage(Object message) {
      _currentMessage = message;
   }

   public String getTitle() {
      return _title;
   }

   public void setTitle(String title) {
      _title = title;
   }

   /**
     ActionListener method: records the chosen button and hides the dialog.
   */
   public void actionPerformed(ActionEvent ae) {
      // Matches the event source by identity; events from any other source change neither _choice
      // nor visibility.
      Object object = ae.getSource();
      if (object == _buttons[YES_CHOICE]) {
         _choice = YES_CHOICE;
         _dialog.hide();
      }
      else if (object == _buttons[YES_TO_ALL_CHOICE]) {
         _choice = YES_TO_ALL_CHOICE;
         _dialog.hide();
      }
      else if (object == _buttons[NO_CHOICE]) {
         _choice = NO_CHOICE;
         _dialog.hide();
      }
      else if (object == _buttons[NO_TO_ALL_CHOICE]) {
         _choice = NO_TO_ALL_CHOICE;
         _dialog.hide();
      }
   }

   private void createMessageArea() {
      // Uses the look and feel's label font and colors, and is read-only and word-wrapped, so it
      // reads as a multi-line label.
      _messageArea = new JTextArea();
      _messageArea.setFont(UIManager.getFont("Label.font"));
      _messageArea.setBackground(UIManager.getColor("Label.background"));
      _messageArea.setForeground(UIManager.getColor("Label.foreground"));
      _messageArea.setSelectedTextColor(_messageArea.getForeground());
      _messageArea.setEditable(false);
      _messageArea.setLineWrap(true);
      _messageArea.setWrapStyleWord(true);
      _messageArea.setBorder(BorderFactory.createEmptyBorder());
   }

   /**
    * Width stays at 300 pixels; the height is the number of wrapped lines times the height of one
    * label line.
    */
   private void calucatePreferredSize(JTextArea messageArea) {
      int availableWidth = DEFAULT_MESSAGE_WIDTH;
      int availableHeight = DEFAULT_MESSAGE_HEIGHT;

      String text = messageArea.getText();
      if ((text != null) && (text.length() != 0)) {
         AttributedString string = new AttributedString(text, messageArea.getFont().getAttributes());
         LineBreakMeasurer labeler = new LineBreakMeasurer(string.getIterator(), new FontRenderContext(null, false, false));

         int max = text.length();
         int count = 0;
         int newLineIndex = 0;
         int newLastPos = 0;
         // Each pass takes one paragraph ending at the next '\n' or at the end of the text, lays
         // out lines up to 300 pixels wide, counts them, and moves newLastPos to where the
         // measurer stopped.
         while (newLineIndex < max) {
            newLineIndex = text.indexOf('\n', newLastPos);

            // If we didn't find a linefeed, set the index to the end of the text.
            if (newLineIndex < 0) {
               newLineIndex = max;
            }

            while ((newLineIndex >= newLastPos) && labeler.nextLayout(availableWidth, newLineIndex + 1, false) != null) {
               count++;
               newLastPos = labeler.getPosition();
            }
         }

         JLabel defaultLabel = new JLabel(text);
         int singleLineHeight = defaultLabel.getPreferredSize().height;
         // For example, 3 wrapped lines at a 16-pixel line height give 48; if no line was counted,
         // one line's height is used.
         availableHeight = (count == 0) ? singleLineHeight : (count * singleLineHeight);

         System.out.println("*** MultiConfirmationDialog() - message height =" + availableHeight);
      }
      
      Dimension dim = new Dimension(availableWidth, availableHeight);
      messageArea.setPreferredSize(dim);
   }

   /**
    * Shows three dialogs, then reuses one instance with a new title and message, printing each
    * returned choice before exiting the JVM.
    */
   static public void main(String[] args) {
      MultiConfirmationDialog dialog;

      dialog = new MultiConfirmationDialog(null, "This is a test confirmation message.\nPlease select a choice from the options below.", "Test Confirmation");
      System.out.println("*** dialog returned: " + dialog.show());
      dialog = new MultiConfirmationDialog(null, "Do you wish to delete the following licensing\ninformation file:\n\nC:\\Program Files\\JProbe Profiler 6.0\\config\\jprobe.licenses", "This is test 2");
      System.out.println("*** dialog returned: " + dialog.show());
      dialog = new MultiConfirmationDialog(null, "This is a test confirmation message.\n\n\nfkjdslkjfdlsjfldfjldsjfldskflkdsjfldskjflkdsfjlkdsjflsdjflsflksdflkdslkfslkfjdsljflkjs\nPlease select a choice from the options below.\nThis is a longer message that needs to be tested.\n hopefully we see the bug here.", "This is test 2");
      System.out.println("*** dialog returned: " + dialog.show());

      dialog = new MultiConfirmationDialog();
      dialog.setTitle("This is test 2");
      dialog.setMessage("Do you wish to delete the following licensing\ninformation file:\n\nC:\\Program Files\\JProbe Profiler 6.0\\config\\jprobe.licenses");
      System.out.println("*** dialog returned: " + dialog.show());
      dialog.setTitle("This is test 3");
      dialog.setMessage("This is a test confirmation message.\n\n\nfkjdslkjfdlsjfldfjldsjfldskflkdsjfldskjflkdsfjlkdsjflsdjflsflksdflkdslkfslkfjdsljflkjs\nPlease select a choice from the options below.\nThis is a longer message that needs to be tested.\n hopefully we see the bug here.");
      System.out.println("*** dialog returned: " + dialog.show());

      System.exit(0);
   }

}
