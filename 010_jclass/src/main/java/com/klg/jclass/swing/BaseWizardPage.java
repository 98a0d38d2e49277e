package com.klg.jclass.swing;

import com.klg.jclass.swing.resources.LocaleBundle;

import java.awt.Container;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The base of a wizard page: a panel with a box of the wizard's buttons, which subclasses place.
 */
public class BaseWizardPage extends JPanel
{
    /** Button definitions, to be or'ed together. */
    public static final int BACK = 1, NEXT = 2, FINISH = 4, CANCEL = 8, HELP = 16;

    protected static final String[] BUTTON_NAMES = { "Back", "Next", "Finish", "Cancel", "Help" };

    /** The box of buttons createButtonBox made. */
    protected Container buttonBox;

    /**
     * Creates the box of the defined buttons, in the order back, next, finish, cancel, help,
     * pushed to the right when rightAligned.
     */
    protected void createButtonBox(int buttonDefs, boolean rightAligned)
    {
	Box box = Box.createHorizontalBox();
	if (rightAligned)
	    box.add(Box.createHorizontalGlue());
	for (int i = 0; i < BUTTON_NAMES.length; i++) {
	    if ((buttonDefs & (1 << i)) != 0) {
		JButton b = new JButton(LocaleBundle.string(BUTTON_NAMES[i]));
		b.setName(BUTTON_NAMES[i]);
		box.add(b);
		box.add(Box.createHorizontalStrut(5));
	    }
	}
	buttonBox = box;
    }
}
