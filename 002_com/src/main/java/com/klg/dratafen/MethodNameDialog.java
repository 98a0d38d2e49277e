/*
 * Edits how method names are displayed: the name form (package and class, class only, or method),
 * whether the signature is shown, and a maximum character count. The constructor fetches a
 * Listener from the selected view manager. Showing the dialog loads that listener's current values
 * into the controls, and OK or Apply send them back through setMethodNameValues. The nested Action
 * opens a new dialog each time it fires.
 */
package com.klg.dratafen;

import com.klg.dratafen.components.JPCheckbox;
import com.klg.dratafen.components.JPCheckboxGroup;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.layouts.JPVerticalFlowLayout;

import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.util.EventListener;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class MethodNameDialog extends JPDialog {
	JPCheckboxGroup names_group;

	SpinnerNumberModel maxCharsSpinModel;

	JSpinner max_chars_fld;

	JPCheckbox methodSignature;

	Listener listener;

	/**
	 * Passed to the checkbox group together with names_values; the two arrays line up by index, so
	 * "showClass" pairs with SHOW_CLASS, which is 1.
	 */
	static final String[] names_labels = { "showPackageAndClass", "showClass",
			"showMethod" };

	public static final int SHOW_PACKAGE_AND_CLASS = 0;

	public static final int SHOW_CLASS = 1;

	public static final int SHOW_METHOD = 2;

	static final int[] names_values = { SHOW_PACKAGE_AND_CLASS, SHOW_CLASS,
			SHOW_METHOD };

	public MethodNameDialog() {
		super("MethodName", true, true); //$NON-NLS-1$

		Panel drawing = new Panel();
		drawing.setLayout(new JPVerticalFlowLayout());

		setDrawingArea(drawing);

		names_group=new JPCheckboxGroup("methodNames",names_labels,names_values, true);
		drawing.add(names_group);

		Panel methodSignaturePanel = new Panel();
		drawing.add(methodSignaturePanel);
		methodSignaturePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		methodSignature = new JPCheckbox("showSignature");
		methodSignaturePanel.add(methodSignature);

		Panel max_chars_panel = new Panel();
		drawing.add(max_chars_panel);
		max_chars_panel.setLayout(new FlowLayout(FlowLayout.LEFT));

		max_chars_panel.add(new JPLabel("maxMethodChars")); //$NON-NLS-1$
		// Starts at 20 and stays within 1 to 100 in steps of 1; setVisible replaces the start
		// value with the listener's value.
		maxCharsSpinModel=new SpinnerNumberModel(20,1,100,1);
		max_chars_fld = new JSpinner(maxCharsSpinModel);
		max_chars_panel.add(max_chars_fld);

		// If no listener is found, setVisible keeps the default control values and OK or Apply
		// send nothing.
		listener = (Listener) JPConsole.instance.getSelectedViewManager()
				.getListener(Listener.class);
	}

	public void setVisible(boolean b) {
		if (b && listener != null) {
			this.setTitle(listener.getMethodNameTitle());
			// The model holds objects, so the int is boxed here and actionPerformed casts it back
			// to Integer.
			maxCharsSpinModel.setValue( new Integer(listener.getMethodNameShowMaxChars()));
			names_group.setValue(listener.getMethodNameShowOption());
			methodSignature.setSelected(listener.getMethodNameShowSignature());
		}
		super.setVisible(b);
	}

	public void actionPerformed(ActionEvent e) {
		// OK and Apply pass the chosen values on to the listener
		if (getButtonHit(e) == OK || getButtonHit(e) == APPLY) {
			if (listener != null) {
				listener.setMethodNameValues(names_group.getValue(),
						methodSignature.isSelected(),((Integer)maxCharsSpinModel.getValue()).intValue());
			}
		}
		// Runs for every button, after any values have been passed on.
		super.actionPerformed(e);
	}

	public static interface Listener extends EventListener {
		public void setMethodNameValues(int names_group, boolean methodSignature,
				int max_chars);

		public int getMethodNameShowOption();

		public boolean getMethodNameShowSignature();

		public int getMethodNameShowMaxChars();

		public String getMethodNameTitle();
	}

	public static class Action extends JPAction {
		public static final String ACTION_NAME = "methodName";

		public Action() {
			super(ACTION_NAME, true);
		}

		public void actionPerformed(ActionEvent e) {
			// A new dialog is built each time, so the listener lookup uses whichever view manager
			// is currently selected.
			new MethodNameDialog().setVisible(true);
		}
	}
}
