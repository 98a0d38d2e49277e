/*
 * Defines a modal dialog base that puts a subclass-supplied body above a right-aligned row of OK,
 * Cancel and Help buttons. Both constructors call initUI, which builds the buttons, asks the
 * subclass for its body, packs the dialog, widens it to the alignment component and moves it up if
 * it would run past the bottom of the screen. Help is wired to the topic from getHelpLink. OK
 * calls saveSettings and then hides the dialog; Cancel only hides it.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPJavaHelp;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class OptionsSubDialog extends JDialog implements ActionListener {
    protected JButton okButton;
    protected JButton cancelButton;
    protected JButton helpButton;

    public OptionsSubDialog(JDialog parent, Component alignTo) {
        super(parent);
        initUI(alignTo);
    }

    public OptionsSubDialog(Frame parent, Component alignTo) {
        super(parent);
        initUI(alignTo);
    }

    /**
     * createBody runs from the superclass constructor, so a subclass's own field initializers have
     * not yet run when it is called.
     */
    private void initUI(Component c) {
        setModal(true);
        Utils.setLocationRelativeTo(this, c, 0, -32);
        getContentPane().setLayout(new BorderLayout());
        // The buttons must be created before the help wiring below, because helpButton is only
        // assigned inside createButtons.
        final JPanel buttons = createButtons();
        getContentPane().add("South", buttons);
        getContentPane().add("Center", createBody());

        pack();

        // If the size of the dialog is smaller than the parent component,
        // set the dialog size to be the component size.
        Dimension dlgSize = getSize();
        Dimension cSize = c.getSize();
        // Only the width is raised to match the component. The height stays the packed height,
        // which the screen check below relies on.
        if ( dlgSize.width < cSize.width ) {
            dlgSize.width = cSize.width;
            setSize( dlgSize );
        }

        //
        // Set the dialog lower-y, if needed
        //
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: with a screen 800 high, a dialog at y=600 and 300 high gives lowerY=900, so the
        // dialog is moved to y=500.
        final int lowerY = getLocation().y + dlgSize.height;
        if ( lowerY > screenSize.height ) {
            final int newDY = screenSize.height - dlgSize.height;
            setLocation(getLocation().x, newDY);
        }

        //
        // Make the help buttons work
        //
        JPJavaHelp jph = JPApplication.appl.getHelp();
        String topic = getHelpLink();
        // Any NullPointerException from these calls, such as when getHelp returns null, removes
        // the Help button from the row.
        try {
            jph.enableHelp(this, topic);
            jph.enableButtonHelp( topic, helpButton );
        } catch ( NullPointerException e ) {
            buttons.remove( helpButton ); // Help not enabled
        }
    }

    protected abstract JPanel createBody();

    /**
     * Only OK and Cancel get this dialog as a listener. The Help button's behaviour comes only
     * from enableButtonHelp in initUI.
     */
    private final JPanel createButtons() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        String title;
        helpButton = new JButton();
        title = JPUtil.removeMnemonic(JPResourceManager.getInstance().getLabel("help"), helpButton);
        helpButton.setText(title);
        okButton = new JButton();
        title = JPUtil.removeMnemonic(JPResourceManager.getInstance().getLabel("ok"), okButton);
        okButton.setText(title);
        okButton.addActionListener(this);
        cancelButton = new JButton();
        title = JPUtil.removeMnemonic(JPResourceManager.getInstance().getLabel("cancel"), cancelButton);
        cancelButton.setText(title);
        cancelButton.addActionListener(this);
        p.add(okButton);
        p.add(cancelButton);
        p.add(helpButton);
        return p;
    }

    public String getHelpLink() {
        return "LaunchPad_Application_Settings_Dialog";
    }

    protected abstract void saveSettings();

    /**
     * Hiding is posted with invokeLater so it runs after the current event has been handled. On
     * OK, saveSettings runs synchronously before the hide is queued. Events from any other source
     * are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        Runnable dismiss = new Runnable() {
            public void run() {
                setVisible(false);
            }
        };

        if (e.getSource() == okButton) {
            saveSettings();
            SwingUtilities.invokeLater(dismiss);
        } else if (e.getSource() == cancelButton) {
            SwingUtilities.invokeLater(dismiss);
        }
    }
}
