/*
 * A compact "..." button that, on click, asks its callback for a configured file chooser, shows it
 * as a dialog centred on the callback's text component, and passes both the chooser and the
 * dialog's return code back to the callback.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.BrowseCallbackIF;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

public class BrowseButton extends JButton implements ActionListener {
    protected BrowseCallbackIF callback;
    private JComponent parent;
    private static final String DEFAULT_BROWSE_LABEL = "...";

    public BrowseButton(BrowseCallbackIF cb) {
        super(DEFAULT_BROWSE_LABEL);
        // A 2-pixel margin on every side keeps the short three-dot label tight.
        Insets zeroInsets = new Insets(2, 2, 2, 2);
        this.setMargin(zeroInsets);

        parent = cb.getTextComponent();
        this.addActionListener(this);
        callback = cb;

        this.setToolTipText("Browse");
    }

    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = callback.browseStart();
        int ret = chooser.showDialog(parent, null);
        callback.browseEnd(chooser, ret);
    }
}
