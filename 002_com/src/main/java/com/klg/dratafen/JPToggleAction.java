package com.klg.dratafen;

import com.klg.dratafen.components.JPToggleButton;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;

/**
 * Consolidates 2 mutually opposite actions into one. Allows setting and
 * toggling the state.
 */
public class JPToggleAction extends JPAction {
	/**
	 * Read once when the class loads, so JPConsole.instance must exist by then, and later changes
	 * to the large-icon option do not affect toolbar icons.
	 */
	static String suffix = JPConsole.instance.getOptions().getAppearanceOptions()
			.getUseLargeIconsOnToolbar() ? "24" : "";

	private JPAction selectAction;
	private JPAction deselectAction;
	private boolean isSelected;
	private Icon selectIcon;
	private Icon deselectIcon;
	private Icon selectIconToolbar;
	private Icon deselectIconToolbar;
	private String selectLabel;
	private String deselectLabel;

	/**
	 * Creates a toggle action that handles the behavior of the action named by
	 * name. The initial state of the toggle action is set to false (corresponding
	 * to the deselectAction).
	 * 
	 * @param name           the name of the action
	 * @param selectAction   the action to execute when this toggle action is turned
	 *                       on
	 * @param deselectAction the action to execute when this toggle action is turned
	 *                       off
	 */
	public JPToggleAction(String name, JPAction selectAction, JPAction deselectAction) {
		this(name, selectAction, deselectAction, false);
	}

	/**
	 * Creates a toggle action that handles the behavior of the action named by
	 * name. The initial state of the toggle action is set according to the value of
	 * isSelected
	 *
	 * @param name           the name of the action
	 * @param selectAction   the action to execute when this toggle action is turned
	 *                       on
	 * @param deselectAction the action to execute when this toggle action is turned
	 *                       off
	 * @param isSelected     the initial state of the toggle action
	 */
	public JPToggleAction(String name, JPAction selectAction, JPAction deselectAction, boolean isSelected) {
		super(name);

		this.selectAction = selectAction;
		this.deselectAction = deselectAction;
		this.isSelected = isSelected;

		JPResourceManager resMgr = JPResourceManager.getInstance();

		// Both actions must be non-null. Toolbar icons use name plus suffix, e.g. "run" looks up
		// "run24" when large icons are on.
		selectIcon = resMgr.getIcon(selectAction.getName());
		selectLabel = resMgr.getLabel(selectAction.getName());
		selectIconToolbar = resMgr.getIcon(selectAction.getName() + suffix);
		deselectIcon = resMgr.getIcon(deselectAction.getName());
		deselectLabel = resMgr.getLabel(deselectAction.getName());
		deselectIconToolbar = resMgr.getIcon(deselectAction.getName() + suffix);
	}

	/**
	 * Returns the toggle action that handles the behavior of the action named by
	 * name.
	 *
	 * @param name the name of the action
	 */
	public static JPToggleAction getAction(String name) {
		// Throws ClassCastException if the named action is not a JPToggleAction.
		return (JPToggleAction) DrataFen.app.getAction(name);
	}

	public void actionPerformed(ActionEvent e) {
		// The state flips before the action runs; if the action throws, the new state stays but
		// components are not refreshed.
		isSelected = !isSelected;
		if (isSelected) {
			selectAction.actionPerformed(e);
		} else {
			deselectAction.actionPerformed(e);
		}
		updateAllComponents();
	}

	/**
	 * Sets the state of the toggle component. Since the JPAction updates all
	 * components to match its state when its state changes, this can be used to
	 * programmatically change the state of the toggle without invoking the
	 * corresponding action.
	 *
	 * @param b the new state of the toggle component. True represents "on", false
	 *          "off".
	 */
	public void setSelected(boolean b) {
		isSelected = b;
		updateAllComponents();
	}

	public void updateComponent(Object component) {
		Icon i = (isSelected ? selectIcon : deselectIcon);

		// Toolbar toggles get the toolbar icon and a state-dependent tooltip; their text is left
		// unchanged.
		if (component instanceof JPToggleButton) {
			JPToggleButton b = (JPToggleButton) component;
			b.setIcon(isSelected ? selectIconToolbar : deselectIconToolbar);
			b.toggleToolTip(isSelected);
		} else if (component instanceof AbstractButton) {
			AbstractButton b = (AbstractButton) component;
			b.setIcon(i);
			b.setText(JPUtil.removeMnemonic((isSelected ? selectLabel : deselectLabel), b));
		} else {
			// Any other component type is rejected, also when it is first added.
			throw new IllegalStateException();
		}
	}

	public void newComponentAdded(Object component) {
		updateComponent(component);
	}
}
