// Stand-in for the maker's shared UI library (property-sheet editor views): only what the console calls.
package com.raldaro.commonui.editor.views;

import com.raldaro.commonui.editor.ValueView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A button editing a Color: it shows the colour as its background and opens a colour chooser
 * when pressed.
 */
public class ColorButtonView extends JButton implements ValueView, ActionListener {

    public ColorButtonView() {
        setPreferredSize(new Dimension(40, 20));
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        Color color = JColorChooser.showDialog(this, null, getBackground());
        if (color != null) {
            setBackground(color);
        }
    }

    public Object getValue() {
        return getBackground();
    }

    public void setValue(Object value) {
        if (value instanceof Color) {
            setBackground((Color) value);
        }
    }
}
