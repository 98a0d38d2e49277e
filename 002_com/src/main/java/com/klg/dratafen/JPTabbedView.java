package com.klg.dratafen;

import javax.swing.Icon;

/**
 * All global tabs must implement this interface. The interface is used for
 * storing and retrieving state.
 */
public interface JPTabbedView {
	/**
	 * Returns the name of the tabbed view, used to identify the tab in properties
	 * files.
	 *
	 * @return the name of the tabbed view, used to identify the tab in properties
	 *         files.
	 */
	public String getViewName();

	/**
	 * Returns the location of the tab.
	 *
	 * @return the location of the tab.
	 */
	public int getTabLocation();

	/**
	 * Returns the title.
	 *
	 * @return the title of the tabbed view.
	 */
	public String getTabTitle();

	/**
	 * Returns the icon.
	 *
	 * @return the icon of the tabbed view.
	 */
	public Icon getTabIcon();

	/**
	 * Returns the tooltip.
	 *
	 * @return a tooltip.
	 */
	public String getTabTooltip();

	/**
	 * Initialize the state of the view.
	 */
	public void initState();

	/**
	 * Stores the state of the view.
	 */
	public void storeState();

	/** Returns true, if the tabbed view contains snapshot data. */
	public boolean isSnapshotView();

	/** Returns true, if the tabbed view contains runtime data. */
	public boolean isRuntimeView();
}
