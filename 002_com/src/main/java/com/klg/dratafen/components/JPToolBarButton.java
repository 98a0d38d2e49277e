package com.klg.dratafen.components;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;

import java.awt.Insets;

import javax.swing.AbstractButton;

/**
 * Factory class for creating instances of a subclass of the AbstractButton class
 * Given a button title as string, it returns a button:
 *
 * + with properly set text, tooltip text, icon, and the correct action associated
 * + If the title ends with (M), this method creates a JPMenuButton
 * + If the action ends with (S), this method creates a JPToggleButton
 * + otherwise, this method creates a JPButton
 */
public class JPToolBarButton extends AbstractButton
{
	/**
	 * This is read once, when the class loads. Changing the large-icon option later does not
	 * affect buttons created afterwards.
	 */
	static String suffix = (DrataFen.app.getOptions().getAppearanceOptions().getUseLargeIconsOnToolbar()) ? "24" : "";

	/**
	 * Creates the button.
	 * @param name java.lang.String
	 * @return javax.swing.AbstractButton
	 */
	public static AbstractButton create(String name)
	{
		AbstractButton button;

		if(name.endsWith("(M)"))
		{
			// The three-character marker is stripped so that resource lookups use the bare name.
			// For example, "Run(M)" becomes "Run".
			name = name.substring(0, name.length() - 3);
			button = new JPMenuButton(name, name + suffix);
		}
		else if(name.endsWith("(S)"))
		{
			name = name.substring(0, name.length() - 3);
			button = new JPToggleButton(name, name + suffix);
		}
		else
		{
			button = new JPButton(name, name + suffix);
		}
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setToolTipText((JPResourceManager.getInstance().getTooltip(name)));
		// Menu buttons are not registered with the action manager. Only plain and toggle buttons
		// are.
		if(!(button instanceof JPMenuButton))
		{
			String action = JPResourceManager.getInstance().getAction(name);
			JPApplication.getActionManager().addComponent(button, action);
		}
		return button;
	}
}
