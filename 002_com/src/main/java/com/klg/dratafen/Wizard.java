/*
 * Runs a multi-page wizard inside a JDialog or JFrame. Each page is a WizardPanel created by
 * reflection from its class name and shown as a card in a CardLayout. Pages are kept in a map
 * keyed by ID, where a null value marks a page requested as a dependency but not yet built;
 * initializePanel builds these one after another. show calls exit on the old page and enter on the
 * new one, and push and pop keep a stack of earlier IDs for going back. Stopping, through stop or
 * closing the window, notifies the current page, the registered pages and the callback. A
 * caller-supplied variables map is shared with the pages.
 */
package com.klg.dratafen;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class Wizard {
	private JPanel panel;
	private Window parent;
	private WizardCallBackIF callback;
	private HashMap wizardPanels = new HashMap();
	private Stack stack = new Stack();
	private WizardPanel startPanel, currentPanel;
	private String className;
	private boolean terminatedNormally = false;
	/**
	 * The caller's map, read and written directly by getVariable and setVariable.
	 */
	private Map variables;

	public Wizard(Window parent, String startPanelClassName,
			WizardCallBackIF callback, Map variables) {
		this.callback = callback;
		this.variables = variables;

		// With no parent given, a modal, non-resizable dialog over the application frame is used.
		this.parent = (parent == null ? createDefaultParent() : parent);
		if (this.parent instanceof JDialog ||
			this.parent instanceof JFrame) {
		} else {
            throw new IllegalArgumentException("parent not dialog or frame : " + this.parent);
        }

		this.parent.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window counts as an abnormal stop, so terminatedNormally() reports
				// false.
				stopHelper(false);
			}
		});

		panel = new JPanel();
		panel.setLayout(new CardLayout());
		if (this.parent instanceof JFrame) {
            ((JFrame)this.parent).getContentPane().add(panel);
        } else if (this.parent instanceof JDialog) {
            ((JDialog)this.parent).getContentPane().add(panel);
        }

		className = startPanelClassName;
	}

	private void add(WizardPanel panel) {
		this.panel.add(panel, panel.getID());
		register(panel);
	}

	public Window createDefaultParent() {
		JDialog dialog = new JDialog(
			JPApplication.appl.getFrame(),
			JPResourceManager.getInstance().getString("WizardTitle"),
			true);
		dialog.setResizable(false);
		return dialog;
	}

	public Window getParent() {return parent;}

	public WizardPanel getPanel(String id) {
		return (WizardPanel)wizardPanels.get(id);
	}

	public Object getVariable(String name) {
		return variables.get(name);
	}

	/**
	 * Lookups here use the class name, so an existing page is found only when its getID returns
	 * that same class name. A new page is built with its no-argument constructor, initialized,
	 * added as a card, and its dependents are reserved. satisyRequestedPanels then builds one
	 * pending page, whose own initializePanel call repeats this until no pending entries are left.
	 */
	public WizardPanel initializePanel(String className) {
		WizardPanel panel = getPanel(className);
		if (panel != null) {
			return panel;
		}
		try {
			panel = (WizardPanel)Class.forName(className).newInstance();
		} catch (ClassNotFoundException ce) {
			throw new RuntimeException(
				"cant find wizard panel" + className);
		} catch (IllegalAccessException ce) {
			throw new RuntimeException(
				"cant get wizard panel" + className);
		} catch (InstantiationException ce) {
			throw new RuntimeException(
				"cant initialize wizard panel" + className);
		}
		panel.initialize(this);
		add(panel);
		request(panel.getDependentPanels());
		satisyRequestedPanels();
		return panel;
	}

	public void push(String className) {
		// Needs a current page, so it must only be called after the wizard has started.
		stack.push(currentPanel.getID());
		show(className);
	}

	public void pop() {
		if (stack.size() > 0) {
			show((String)stack.pop());
		} else {
			// When the stack is empty this only fails with assertions enabled; otherwise pop does
			// nothing.
			assert false : "no panel to pop!";
		}
	}

	public void request(String[] classNames) {
		if (classNames == null) {
			return;
		}
		String className;
		for (int x = 0; x < classNames.length; x++) {
			className = classNames[x];
			// Null names and pages that already exist are skipped, so a built page is never
			// replaced by a null reservation.
			if (className != null && getPanel(className) == null) {
				// reserve the id; the panel is created later
				wizardPanels.put(className, null);
			}
        }
	}

	void register(WizardPanel panel) {
		wizardPanels.put(panel.getID(), panel);
	}

	private void satisyRequestedPanels() {
		for (Iterator i = wizardPanels.keySet().iterator(); i.hasNext(); ) {
			String id = (String)i.next();
			if (getPanel(id) == null) {
				initializePanel(id);
                return;
            }
		}
	}

	public void setVariable(String name, Object value) {
		variables.put(name, value);
	}

	protected void show(WizardPanel newPanel) {
		if (currentPanel != null) currentPanel.exit(newPanel);
		((CardLayout)panel.getLayout()).show(panel, newPanel.getID());
		newPanel.enter(currentPanel);
		currentPanel = newPanel;
	}

	protected void show(String className) {
		WizardPanel panel = getPanel(className);
		if (panel == null) {
			panel = initializePanel(className);
			// Packs again after a new card is added, so the window can grow to fit it.
			parent.pack();
		}

		show(panel);
	}

	public void start() {
		startPanel = initializePanel(className);
		parent.pack();

		// center on screen:
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screen = kit.getScreenSize();
		Dimension size = getParent().getSize();
		// Clamped at zero so a window larger than the screen keeps its top left corner visible; a
		// 500-wide window on a 1280-wide screen sits at x 390.
		parent.setLocation(
			Math.max(0, (screen.width - size.width) / 2),
			Math.max(0, (screen.height - size.height) / 2));
		start(startPanel);
	}

	public void start(WizardPanel panel) {
		// Starting again discards any back history from an earlier run.
		stack.clear();
		show(panel.getID());
		parent.setVisible(true);
	}

	public void start(String className) {
		start(initializePanel(className));
	}

	public void stop() {
		stopHelper(true);
	}

	public void stopHelper(boolean normally) {
		terminatedNormally = normally;
		if (currentPanel != null) {
			// exit receives null because no next page follows.
			currentPanel.exit(null);
		}
		for (Iterator i = wizardPanels.values().iterator(); i.hasNext(); ) {
			((WizardPanel)i.next()).wizardStopped();
		}
		callback.wizardStopped(this);
		// Only an abnormal stop hides the window here; after stop() the window stays visible
		// unless something else hides it.
		if (!terminatedNormally)
			getParent().setVisible(false);
	}

	public boolean terminatedNormally() {
		return terminatedNormally;
	}
}
