package com.klg.jclass.util.swing;

import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;
import com.klg.jclass.util.value.JCValueModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A field with up and down arrows that step its value. The value lives in a value model; the
 * editor shows it and takes typed values, and the renderer shows it when the box is not
 * editable. Subclasses say how to step the value and when the arrows are enabled.
 */
public abstract class AbstractSpinBox extends JComponent implements JCValueListener {

	/**
	 * Shows a value of a spin box that cannot be edited.
	 */
	public interface Renderer {
		public Component getComponent(AbstractSpinBox box, Object value);
	}

	protected JCSpinBoxEditor editor;
	protected Renderer renderer;
	protected JCValueModel valueModel;
	protected JButton upArrow;
	protected JButton downArrow;
	protected boolean editable = true;

	public AbstractSpinBox() {
		setLayout(new BorderLayout());
		renderer = new Renderer() {
			JLabel label = new JLabel();

			public Component getComponent(AbstractSpinBox box, Object value) {
				label.setText(value == null ? "" : value.toString());
				return label;
			}
		};
		upArrow = new BasicArrowButton(SwingConstants.NORTH);
		downArrow = new BasicArrowButton(SwingConstants.SOUTH);
		upArrow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setValue(spinUp());
			}
		});
		downArrow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setValue(spinDown());
			}
		});
		JPanel arrows = new JPanel(new GridLayout(2, 1));
		arrows.add(upArrow);
		arrows.add(downArrow);
		add(arrows, BorderLayout.EAST);
	}

	/** The value one step up from the current one. */
	protected abstract Object spinUp();

	/** The value one step down from the current one. */
	protected abstract Object spinDown();

	/** Enables each arrow according to whether its step stays in range. */
	protected abstract void checkArrowButtons();

	/** The width needed to show any value. */
	protected abstract int preferredWidthOfView();

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		showView();
	}

	public void setEditor(JCSpinBoxEditor newEditor) {
		editor = newEditor;
		Component c = editor.getEditorComponent();
		if (c instanceof JTextField) {
			((JTextField) c).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Object item = editor.getItem();
					if (item != null)
						setValue(item);
				}
			});
		}
		showView();
	}

	public void setValueModel(JCValueModel model) {
		if (valueModel != null)
			valueModel.removeValueListener(this);
		valueModel = model;
		valueModel.addValueListener(this);
		processValueChanged(new JCValueEvent(valueModel, null, valueModel.getValue()));
	}

	public void setValue(Object value) {
		valueModel.setValue(value);
	}

	public void valueChanged(JCValueEvent e) {
		processValueChanged(e);
	}

	/** Brings the view and the arrows up to date with a new value. */
	protected void processValueChanged(JCValueEvent e) {
		if (!editable || editor == null)
			showView();
		checkArrowButtons();
		repaint();
	}

	protected void setArrowEnabled(Component arrow, boolean enabled) {
		arrow.setEnabled(enabled);
	}

	protected void showView() {
		BorderLayout layout = (BorderLayout) getLayout();
		Component old = layout.getLayoutComponent(BorderLayout.CENTER);
		if (old != null)
			remove(old);
		Object value = valueModel == null ? null : valueModel.getValue();
		if (editable && editor != null)
			add(editor.getEditorComponent(), BorderLayout.CENTER);
		else
			add(renderer.getComponent(this, value), BorderLayout.CENTER);
		revalidate();
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet() || valueModel == null)
			return super.getPreferredSize();
		Dimension d = super.getPreferredSize();
		d.width = preferredWidthOfView() + upArrow.getPreferredSize().width;
		return d;
	}
}
