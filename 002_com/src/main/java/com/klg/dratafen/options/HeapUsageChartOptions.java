/*
 * Holds the two colors of the heap usage chart, one for allocated and one for free memory, as
 * key/value settings whose defaults are given to the base class. loadSettings reads both colors
 * from the ini category, storeSettings writes them back after the base store, and createView lays
 * out a label and a color button for each. The color buttons come from getEditable, which builds
 * both editable options on first use, bound to this object under the keys in KEYS. The constructor
 * must run first, because KEYS is assigned there.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.ColorButtonView;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class HeapUsageChartOptions extends BasicMutableSettings 
{
	protected static final String CATEGORY 	= "HeapUsageChartCategory";
	protected static final String DESCRIPTION = "HeapUsageChartDescription";
	
	protected static final String HELP_KEY    = "HeapUsageChart";
	
	protected static final String ALLOCATED_MEMORY_COLOR_KEY = "AllocatedMemoryColor";
	protected static final String FREE_MEMORY_COLOR_KEY      = "FreeMemoryColor";
	
 	protected Editable[]          mEditables;


	public HeapUsageChartOptions() 
	{
		// Alternating key, default pairs; the same two default colors are passed again in
		// loadSettings.
		super(getResource(CATEGORY), getResource(DESCRIPTION), new Object[] 
		{
			ALLOCATED_MEMORY_COLOR_KEY, new Color(195, 211, 236), 
			FREE_MEMORY_COLOR_KEY,      new Color(255, 255, 225) 	
		});
		
		// The order of KEYS fixes the editable indexes: 0 is the allocated color and 1 is the free
		// color, and createView and getEditable both rely on that order. KEYS is static, so each
		// construction reassigns it for the whole class.
		KEYS = new String[]
		{ 
		  ALLOCATED_MEMORY_COLOR_KEY, FREE_MEMORY_COLOR_KEY 
		};
		
		setHelpKey(HELP_KEY);
	}

	public Color getAllocatedMemoryColor() 
	{
		return (Color) get(ALLOCATED_MEMORY_COLOR_KEY);
	}

	public Color getFreeMemoryColor() 
	{
		return (Color) get(FREE_MEMORY_COLOR_KEY);
	}

	public boolean loadSettings(Object editor) 
	{
		loadColorSetting(CATEGORY, ALLOCATED_MEMORY_COLOR_KEY, new Color(195, 211, 236));
		loadColorSetting(CATEGORY, FREE_MEMORY_COLOR_KEY,      new Color(255, 255, 225));

		return true;
	}

	public void storeSettings(Object editor) 
	{
		super.storeSettings(editor);

		JPIniFileManager manager = JPIniFileManager.getInstance();

		manager.setIniValue(CATEGORY, ALLOCATED_MEMORY_COLOR_KEY, getAllocatedMemoryColor());
		manager.setIniValue(CATEGORY, FREE_MEMORY_COLOR_KEY,      getFreeMemoryColor());
	}

	protected Component createView() 
	{
		CompoundBorder border = new CompoundBorder(createTitledBorder("HeapUsageChartColorsTitle"), BasicMutableSettings.EMPTY_BORDER);
		JPanel panel  = new PreferredHeightPanel();

		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setBorder(border);
		// With 0 rows and 2 columns the grid adds a row for every two components, so each label
		// sits beside its color button.
		panel.setLayout(new GridLayout(0, 2, 5, 5));
		panel.add(new JLabel(JPResourceManager.getInstance().getString(KEYS[0])));
		panel.add(getEditable(0).getView());
		panel.add(new JLabel(JPResourceManager.getInstance().getString(KEYS[1])));
		panel.add(getEditable(1).getView());

		JPanel centeredPanel = new JPanel();
		
		centeredPanel.setLayout(new BoxLayout(centeredPanel, BoxLayout.Y_AXIS));
		centeredPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		centeredPanel.add(panel);
		
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BorderLayout());
		// Placing the content in the WEST of a BorderLayout keeps it at its preferred width,
		// pinned to the left, instead of stretching it across the page.
		wrapper.add(centeredPanel, BorderLayout.WEST);

		return wrapper;
	}

	public int getEditableCount() 
	{
		return KEYS.length;
	}

	public Editable getEditable(int index) 
	{
		if (mEditables == null) 
		{
			// Built only once, so createView and later callers share the same views.
			mEditables    = new Editable[getEditableCount()];
			mEditables[0] = new EditableOption(KEYS[0], "", new ColorButtonView(), this, KEYS[0], Color.class);
			mEditables[1] = new EditableOption(KEYS[1], "", new ColorButtonView(), this, KEYS[1], Color.class);
		}

		// The index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
		return mEditables[index];
	}
	
	protected static String[] KEYS;
}
