package com.klg.dratafen;

import com.klg.dratafen.components.JPDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JTabbedPane;

/** Manages Tabbed Panes. */
public class JPTabManager extends JTabbedPane implements JPJavaHelp.Listener {
	private boolean has_help = false;

	public JPTabManager() {
		this(null);
	}

	public JPTabManager(String name) {
		setName(name);
	}

	/** Add a tab and a page for the named component */
	public void addPage(String name, Component comp) {
		JPResourceManager mgr = JPResourceManager.getInstance();

		// Once true, has_help never reverts; only addPage changes it.
		if (!has_help && (mgr.getHelp(name) != null))
			has_help = true;

		addTab(mgr.getLabel(name), mgr.getIcon(name), comp, mgr.getTooltip(name));

		comp.setName(name);
		// addTab can fire a state change before comp has its name, so help for the first page is
		// set again once the name exists.
		if (getTabCount() == 1)
			setHelp(comp);
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		int n = getTabCount();
		// Only tabs present now are changed; tabs added later keep their own enabled state.
		for (int i = 0; i < n; i++) {
			setEnabledAt(i, b);
		}
	}

	/** Returns whether any of the managed pages have topic-specific help. */
	public boolean hasHelp() {
		return has_help;
	}

	/** Sets the current page. */
	public void setCurrentPage(Component c) {
		setSelectedComponent(c);
	}

	/** Updates the help topic to the page that is now current. */
	protected void fireStateChanged() {
		super.fireStateChanged();

		Component c = getSelectedComponent();
		if (c != null) {
			setHelp(c);
		}
	}

	void setHelp(Component comp) {
		// Help is passed on only when the enclosing window is a JPDialog; otherwise nothing
		// happens.
		Window w = JPUtil.getWindow(this);
		if (w instanceof JPDialog)
			((JPDialog) w).setHelp(comp.getName());
	}

	public void setPreferredSize(int width, int height) {
		setPreferredSize(new Dimension(width, height));
	}
}
