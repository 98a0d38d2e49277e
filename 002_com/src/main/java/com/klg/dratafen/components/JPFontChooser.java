/*
 * Shows a dialog with three combo boxes for font family, style and size, and previews the choice
 * on a sample label. Both item and action events from any box go to setLabelFont, which rebuilds
 * the label's font by replacing only the attribute that box controls. When the dialog is shown,
 * setVisible seeds the label and the boxes from the selected view manager's Listener. OK or Apply
 * hands the label's current font back to that same Listener before the inherited handling runs.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.layouts.JPGridLayout;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JPFontChooser extends JPDialog implements ItemListener {
	JLabel label;

	/**
	 * Parallel to font_style_names by index. setVisible uses a Font style int directly as an index
	 * into the names, which lines up only for PLAIN 0, BOLD 1 and ITALIC 2.
	 */
	static int[] font_style_values = { Font.PLAIN, Font.BOLD, Font.ITALIC };

	static String[] font_style_names = { "plain", "bold", "italic" };

	static String[] font_size_names =
		{ "8", "9", "10", "11", "12", "14", "15", "16", "20", "30", "40" };

	JPComboBox names, styles, sizes;

	public JPFontChooser() {
		super("fontChooser", true, false);
		JPanel contentPane = new JPanel();
		contentPane.setLayout(new JPGridLayout(2, 1));
		setDrawingArea(contentPane);
		JPanel fontPanel = new JPanel();
		fontPanel.setLayout(new JPGridLayout(1, 3, 10, 10));
		contentPane.add(fontPanel);

		// The family names are sorted in plain String order, and only the last entry is checked,
		// so "ZapfDingbats" is dropped only when it sorts to the end. An empty family list makes
		// elementAt(-1) throw.
		Vector nameVector = new java.util.Vector(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
		Collections.sort(nameVector, new FontComparator());
		if(((String)nameVector.elementAt(nameVector.size()-1)).equals("ZapfDingbats")){
			nameVector.setSize(nameVector.size()-1);
		}
		names = new JPComboBox(nameVector);
		names.setName("names");
		names.setColumns(10);
		names.addActionListener(this);
		names.addItemListener(this);
		
		JPGroupBox temp = new JPGroupBox(null, "FontChooserName");
		temp.add(names);

		fontPanel.add(temp);

		// The static array is overwritten with whatever getLabels returns, so the strings that
		// setVisible later selects in the styles box are these returned labels, not the original
		// keys.
		font_style_names = JPResourceManager.getInstance().getLabels(font_style_names);
		styles = new JPComboBox("styles", font_style_names, font_style_values);
		styles.getTextField().setColumns(10);

		styles.getTextField().setEditable(false);
		styles.getTextField().setBackground(Color.white);
		styles.addActionListener(this);
		styles.addItemListener(this);
		
			temp = new JPGroupBox(null, "FontChooserStyle");
		temp.add(styles);
		fontPanel.add(temp);

		// Unlike styles, the size text field is not made non-editable here. Typed text reaches
		// Integer.parseInt in setLabelFont, and a non-numeric entry throws NumberFormatException.
		sizes = new JPComboBox(font_size_names, "sizes");

		sizes.getTextField().setColumns(5);
		sizes.getTextField().setBackground(Color.white);
		sizes.addActionListener(this);
		sizes.addItemListener(this);
		
			temp = new JPGroupBox(null, "FontChooserSize");
		temp.add(sizes);
		fontPanel.add(temp);

		JPanel temp2 = new JPanel();
		temp2.setLayout(new FlowLayout(FlowLayout.CENTER));
		label = new JLabel(JPResourceManager.getInstance().getLabel("sampleText"));
		temp2.add(label);
		contentPane.add(temp2);
	}

	/**
	 * Passes the selected item and index: the families box uses the string, sizes parses it, and
	 * styles uses only the index.
	 */
	public void itemStateChanged(ItemEvent e) {
		JPComboBox cb = (JPComboBox) e.getSource();
		setLabelFont(cb, (String) cb.getSelectedItem(), cb.getSelectedIndex());
	}

	/**
	 * Dispatches on the component name, so each box must keep its name ("names", "styles" or
	 * "sizes"). For example, with the label at Dialog PLAIN 12, choosing "20" in sizes gives new
	 * Font("Dialog", PLAIN, 20). Any other name leaves the font unchanged.
	 */
	void setLabelFont(JPComboBox cb, String s, int index) {
		Font labelFont = label.getFont();
		Font tempFont;
		if (cb.getName().equals("names")) {
			tempFont = new Font(s, labelFont.getStyle(), labelFont.getSize());
		} else if (cb.getName().equals("styles"))
			tempFont = new Font(labelFont.getName(), font_style_values[index], labelFont.getSize());
		else if (cb.getName().equals("sizes"))
			tempFont = new Font(labelFont.getName(), labelFont.getStyle(), Integer.parseInt(s));
		else
			tempFont = labelFont;
		label.setFont(tempFont);
	}

	public void actionPerformed(ActionEvent e) {
	   // Combo events return early, so only button events reach the inherited handler.
	   if (e.getSource() instanceof JPComboBox) {
			JPComboBox cb = (JPComboBox) e.getSource();
			setLabelFont(cb, cb.getText(), cb.getValue());
			return;
		} else if (e.getSource() == okButton || e.getSource() == applyButton) {
   		// The font is sent only when the selected view manager provides a Listener; otherwise OK
   		// and Apply fall through to the inherited handling without applying anything.
   		Listener m = (Listener) JPConsole.instance.getSelectedViewManager().getListener(
            Listener.class);
   		if (m != null) {
   		   m.setFontFromFontChooser(label.getFont());
   		}
   	}
		super.actionPerformed(e);
	}

	/**
	 * Each invocation builds a new chooser, so the font families are enumerated and sorted again
	 * every time it opens.
	 */
	public static class Action extends JPAction {
		public static final String ACTION_NAME = "fontChooser";

		public Action() {
			super(ACTION_NAME, true);
		}

		public void actionPerformed(ActionEvent e) {
			(new JPFontChooser()).setVisible(true);
		}
	}

	public void setVisible(boolean b) {
		if (b) {
			// The dialog's own font is the fallback when no Listener is registered.
			Font f = getFont();
			Listener m = (Listener) JPConsole.instance.getSelectedViewManager().getListener(
				Listener.class);
			if (m != null) {
				f = m.getFontForFontChooser();
			}
			label.setFont(f);
			names.setSelectedItem(f.getName());
			sizes.setSelectedItem(f.getSize() + "");
			int style = f.getStyle();
			// Combined styles fail this guard: BOLD|ITALIC is 3, which is not below 3, so the
			// styles box keeps its previous selection while the label still shows the combined
			// style.
			if (style < font_style_names.length) {
				styles.setSelectedItem(font_style_names[style]);
			}
		}
		super.setVisible(b);
	}

	/**
	 * Compares toString values case-sensitively, so names beginning with uppercase letters sort
	 * before lowercase ones.
	 */
	static class FontComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			return o1.toString().compareTo(o2.toString());
		}
	}
	
	/**
	 * Contract with the view manager: getFontForFontChooser seeds the dialog when it is shown, and
	 * setFontFromFontChooser receives the previewed font on OK or Apply.
	 */
	public static interface Listener extends EventListener {
		public void setFontFromFontChooser(Font f);
		public Font getFontForFontChooser();
	}
}
