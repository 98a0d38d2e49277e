package com.klg.dratafen.components;

import com.klg.dratafen.JPResourceManager;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class JPMessageDialog extends JPDialog implements ActionListener
{
    /**
     * Passing cancel as false removes the cancel button. A String msg and any other object go to
     * different JPLabel constructors.
     */
    public JPMessageDialog(String title, Object msg, String iconName, boolean cancel, boolean hasApply, boolean help)
    {
        super(title, true, hasApply, help);
        if (!cancel)
            removeButton(CANCEL);
        setResizable(false);
        buttonArea.setLayout(new FlowLayout(FlowLayout.CENTER));
        ImageIcon icon = JPResourceManager.getInstance().getIcon(iconName);
        drawArea.setLayout(new FlowLayout());
        if (icon != null)
            drawArea.add(new JLabel(icon));

        JPLabel label;
        if (msg instanceof String)
        {
            label = new JPLabel((String) msg);
        }
        else
        {
            label = new JPLabel(msg);
        }
        drawArea.add(label);
        Font dFont = JPResourceManager.getInstance().getFont("MessageDialog");
        if (dFont != null)
            label.setFont(dFont);

        // Registering here makes the apply button run this class's actionPerformed.
        if (applyButton != null)
            applyButton.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // The dialog is disposed only for APPLY; other buttons get only the superclass handling.
        if (getButtonIndex() == APPLY)
            dispose();
    }
}
