/*
 * A status bar with a main message label in the center. A second label can appear on the west, and
 * a third label appears either on the east or, in the progress-bar variant, inside a right-hand
 * panel next to the progress control. The extra labels are added only on their first setText2 or
 * setText3 call.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.JPResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * JPStatusBar
 * <p>Description: Status bar including custom status bar interface
 *
 */

public class JPStatusBar extends JPanel
{
    protected JLabel              label2;
    protected JLabel              label3;
    protected JPStatusLabel       label;
    public interface StatusInfo
    {
    }
    public JPStatusBar()
    {
        setLayout(new BorderLayout(2, 3));

        label2 = new JLabel("", JLabel.LEFT);
        label2.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        label3 = new JLabel("", JLabel.LEFT);
        label3.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

        // The main label is a JPStatusLabel, so text changes do not ask for a new layout. Its zero
        // preferred width lets it take the space left by the sides, at a height of 20.
        add("Center", label = new JPStatusLabel("", JLabel.LEFT));
        label.setPreferredSize(new Dimension(0, 20));
        label.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

    }
    public JPStatusBar(AbstractButton progressBar)
    {
        setLayout(new BorderLayout(2, 3));

        label2 = new JLabel("", JLabel.LEFT);
        label2.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        label3 = new JLabel("", JLabel.LEFT);
        // In this variant label3 has a fixed 125x20 size and is placed in panel p, so setText3
        // later finds a parent and does not add it again.
        label3.setPreferredSize(new Dimension(125, 20));
        progressBar.setPreferredSize(new Dimension(25, 20));

        add("Center", label = new JPStatusLabel("", JLabel.LEFT));
        label.setPreferredSize(new Dimension(0, 20));
        label.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

        // ProgressBar and 3rd status label on right
        JPanel p = new JPanel();        // intermediate
        p.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        p.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        p.add(label3);
        p.add(progressBar);
        // The panel background changes only if the resource defines "PanelBackground".
        Color color = JPResourceManager.getInstance().getColor("PanelBackground");
        if (color != null)
            p.setBackground(color);
        add(p, BorderLayout.EAST);
    }
    public void setText(String text)
    {
        label.setText(text);
    }
    public void setText2(String text)
    {
        // Added at West on the first call and laid out at once so that it shows.
        if (label2.getParent() == null)
        {
            add("West", label2);
            doLayout();
        }
        label2.setText(text);
    }
    public void setText3(String text)
    {
        // Passing null also clears any tooltip set earlier.
        setText3(text, null);
    }
    public void setText3(String text, String tooltip)
    {
        // In the default constructor label3 has no parent, so the first call puts it at East.
        if (label3.getParent() == null)
        {
            add("East", label3);
            doLayout();
        }
        label3.setText(text);
        label3.setToolTipText(tooltip);
    }
    /**
     * JPStatusLabel is a JLabel that does not revalidate itself.
     */
    static class JPStatusLabel extends JLabel
    {
        JPStatusLabel(String centerText, int align)
        {
            super(centerText, align);
        }
        public void revalidate()
        {}                                // I do not want this happening
    }
}
