/*
 * Draws a horizontal colour legend for the heap reference graph, one block per metric colour, with
 * hover highlighting, tooltips and a popup menu for picking the colour scheme. colorMetricUpdated
 * sizes the block array from the metric, paintComponent fills it, and the mouse handlers use those
 * rectangles to find the block under the pointer. A single MenuAgent, registered once through
 * registerMenuAgent, builds a matching menu elsewhere. ColorSelectListener serves both menus by
 * acting on whichever scale the top window's browser holds, so a choice in either renames the
 * metric, refreshes the graph and resyncs both radio selections.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.JPColorScheme;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.components.JPMenu;
import com.klg.dratafen.components.JPMenuItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;

public class HeapColorScaleComponent extends JComponent implements MouseListener, MouseMotionListener {
	private HMMetric colorMetric;
	/**
	 * Set by the MenuAgent constructor itself; while it is null the update methods skip the agent.
	 */
	static MenuAgent agentSingleton = null;

	/**
	 * Choice keys and their labels, read once from resources and shared by every scale and the
	 * agent; index i of one array matches index i of the other.
	 */
	private static String[] prePostChoicesList;
	private static String[] prePostChoicesLabels;
	private int ncolors;
	/**
	 * One rectangle per colour index, filled during painting; entries stay null until the first
	 * paint after colorMetricUpdated.
	 */
	private Rectangle[] rects;
	/**
	 * Colour index of the highlighted block, or -1 for none.
	 */
	private int hilite = -1;
	private Color hiliteColor;
	private JMenu prePostMenu;
	protected JMenuItem assignPackagePopupItem;// color from packages menu item
	private HMReferenceGraphBrowser browser;
	protected JPopupMenu menu;

	protected static void registerMenuAgent(HMMetric colorMetric) {
		// Creating the agent stores it in agentSingleton, so later calls do nothing and the metric
		// passed then is ignored.
		if (agentSingleton == null) {
			new MenuAgent(colorMetric);
		}

	}

	public HeapColorScaleComponent(HMReferenceGraphBrowser browser, HMMetric metric) {
		super();
		this.browser = browser;
		setName("heapColorScale");
		addMouseListener(this);
		addMouseMotionListener(this);
		colorMetricUpdated(metric);

		createPopupMenu();

		addMouseListener(new PopupListener());
	}

	protected void createPopupMenu () {
		JMenuItem item;
		menu = new JPopupMenu();
		ButtonGroup group = new ButtonGroup();

		// package color option menu item

		assignPackagePopupItem = new JPMenuItem("assignPackageColoursMenuItem");

		// pre post color option menu item

		JPResourceManager r = JPResourceManager.getInstance();
		String prePostMenuTxt = r.getLabel("inOutsideUseCaseColoursMenuItem");
		prePostMenu = new JMenu();
		prePostMenuTxt = JPUtil.removeMnemonic(prePostMenuTxt, prePostMenu);
		prePostMenu.setText(prePostMenuTxt);
		prePostMenu.setFont(UIManager.getFont("MenuItem"));

		// The choice arrays are static and read on first use, by whichever of this popup and the
		// agent's menu is built first.
		if (prePostChoicesList == null || prePostChoicesLabels == null) {
			readPrePostInfo();
		}

		// the listener works on the active scale, so the popup menu and the menu on the view
		// are effectively linked and any change to one's colour scheme is picked up by the other

		ColorSelectListener cl = new ColorSelectListener();

		for (int item_count=0; item_count<prePostChoicesList.length; ++item_count) {
			JMenuItem choiceItem = new JRadioButtonMenuItem(prePostChoicesLabels[item_count]);
			// The component name holds the choice key, which the listener and the update methods
			// compare with the metric name to pick the selected item.
			choiceItem.setName(prePostChoicesList[item_count]);
			choiceItem.setFont(UIManager.getFont("MenuItem"));

			choiceItem.addItemListener(cl);

			if (prePostChoicesList[item_count].equals(colorMetric.getName())) {
				choiceItem.setSelected(true);
			}

			group.add(choiceItem);
			prePostMenu.add(choiceItem);
		}

		menu.add(assignPackagePopupItem);
		menu.add(prePostMenu);

		// The Package metric enables the package item and disables the scheme submenu; any other
		// metric does the reverse.
		if (colorMetric.getName().equals("Package")) {
			assignPackagePopupItem.setEnabled(true);
			prePostMenu.setEnabled(false);
		}
		else {
			assignPackagePopupItem.setEnabled(false);
			prePostMenu.setEnabled(true);
		}

		menu.addSeparator();

		item = new JPMenuItem (browser.getHideColorScaleActionName());
		menu.add(item);
	}

	// Accessor to set the colour metric.
	public void setColourMetric(HMMetric metric) {
	  colorMetric = metric;
	}

	// Accessor to get the colour metric attribute.
	public HMMetric getColourMetric() {
	  return colorMetric;
	}

	private static void readPrePostInfo () {
		JPResourceManager r = JPResourceManager.getInstance();
		String choices = r.getString("inOutsideUseCaseColourChoices");

		// Pieces are used untrimmed as both keys and label lookups, so a string such as "A,B"
		// yields keys A and B with their resource labels.
		String[] choices_list = choices.split(",");

		prePostChoicesList = new String[choices_list.length];
		prePostChoicesLabels = new String[choices_list.length];

		for (int i=0; i<choices_list.length; ++i) {
			prePostChoicesList[i] = choices_list[i];
			prePostChoicesLabels[i] = JPResourceManager.getInstance().getLabel(prePostChoicesList[i]);
		}
	}

	/**
	 * Keeps the popup and the agent's menu in step: autoScale true enables the package item, false
	 * enables the scheme submenu.
	 */
	public void updateMenuColourItem(boolean autoScale) {
		assignPackagePopupItem.setEnabled(autoScale);
		prePostMenu.setEnabled(!autoScale);

		if (agentSingleton != null) {
		    agentSingleton.updateMenuColourItem(autoScale, this);
		}
	}

	// This updates the menu item that is selected for the pre post package menu
	protected void updatePopupMenu() {
		// Selecting the matching radio item deselects the others through the button group; if no
		// key matches, the previous selection stays.
		for (int item_count=0; item_count<prePostMenu.getItemCount(); ++item_count) {
			JMenuItem current_item = prePostMenu.getItem(item_count);

			if ((current_item instanceof JRadioButtonMenuItem) && (current_item.getName().equals(colorMetric.getName()))) {
				current_item.setSelected(true);
			}
		}
	}

	protected void updateMenu () {
		updatePopupMenu();

		if (agentSingleton != null) {
			agentSingleton.updateMenu(this);
		}
	}

	protected void colorMetricUpdated(HMMetric m) {
		if (m == null) {
			ncolors = 1;
		} else {
			ncolors = m.getNumColors();
		}

		colorMetric = m;
		if (agentSingleton != null) {
			agentSingleton.setColourMetric(colorMetric);
		}

		// A new array drops rectangles from the old scheme; setHilite and findRect check bounds
		// and null entries until the next paint refills it.
		rects = new Rectangle[ncolors];

		setHiliteColor(colorMetric.getColorScheme().getColor(JPColorScheme.COLOR_HIGHLIGHT));

		colorScaleChanged();
	}

	// Refresh the jgraph
	public void updateGraph() {
		browser.colorScaleChanged();
	}

	protected void setHiliteColor(Color hiliteColor) {
		this.hiliteColor = hiliteColor;
	}

	protected Color getHiliteColor() {
		return hiliteColor;
	}

	/**
	 * Get the maximum possible area available for drawing in this Viewer. May be overridden by subclasses to portray other
	 * behaviour (ie. to leave a border of space etc when drawing.
	 * 
	 */
	protected Rectangle getDrawingArea() {
		Rectangle r = new Rectangle();
		getDrawingArea(r);
		return r;
	}

	protected void getDrawingArea(Rectangle r) {
		int border = 0;// leave no border for drawing
		Insets insets = getInsets();
		Dimension d;

		d = getSize();

		r.setBounds(border + insets.left, border + insets.top, Math.max(0, d.width
		    - (2 * border + insets.left + insets.right)), Math.max(0, d.height
		    - (2 * border + insets.top + insets.bottom)));
	}

	protected void paintComponent(Graphics g) {
		Rectangle r = getDrawingArea();
		double x;
		int index;
		double wide;
		int i;

		x = 0;
		// Blocks are filled right to left by index, so the highest colour index is leftmost. For
		// example, width 200 and 4 colours give 50-pixel slots with gap 2, so index 3 covers x 2
		// to 48 and index 0 starts at x 152.
		wide = ((double) r.width) / ncolors;
		index = ncolors - 1;
		for (i = 0; i < ncolors; i++) {
			g.setColor(colorMetric.getColorByIndex(index));

			// leave a line of the background colour between each
			// color block so they are visually separated, unless
			// there is not seperation - in that case do nothing

			int add = 2;

			// The gap shrinks with the bar: under 40 pixels wide there is none, under 100 it is 1,
			// otherwise 2 on every side.
			if (r.width < 40) {
				add = 0;
			}
			else if (r.width < 100) {
				add = 1;
			}

			rects[index] = new Rectangle((int) x + add, r.y + add, (int) (wide - 2*add), r.height - 2*add);
			g.fillRect(rects[index].x, rects[index].y, rects[index].width, rects[index].height);
			index--;
			x += wide;
		}
		for (i = 0; i < ncolors; i++) {
			// hilite and i are colour indexes, so the outline lands on the block under the pointer
			// despite the reversed draw order.
			if (i==hilite) {
				g.setColor(getHiliteColor());
				int j;
				// Draws three nested outlines, each shifted one pixel inward and two pixels
				// smaller, then undoes the accumulated 3-pixel translation.
				for (j = 0; j < 3; j++) {
					g.drawRect(rects[i].x, rects[i].y, rects[i].width - 2*j - 1, rects[i].height - 2*j - 1);
					g.translate(1, 1);
				}
				g.translate(-j, -j);
			} else
				if (i != ncolors - 1) {
					g.setColor(Color.lightGray);
					g.drawRect(rects[i].x, rects[i].y, 0, rects[i].height);
				}
		}
	}

	public void setHilite(int newhilite) {
		if (newhilite != hilite) {
			// Only the old and new block areas are repainted, and only when they are valid indexes
			// with a painted rectangle.
			if (hilite >= 0 && hilite < ncolors && rects[hilite] != null) {
				repaint(rects[hilite]);
			}
			hilite = newhilite;
			if (hilite >= 0 && hilite < ncolors && rects[hilite] != null) {
				repaint(rects[hilite]);
			}
		}
	}

	public void clearHilite() {
		setHilite(-1);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * Returns the colour index whose block spans x, or -1 before painting, in a gap between blocks
	 * or outside the bar; only x is checked.
	 */
	private int findRect(int x) {
		int i;

		if (rects == null) {
			return -1;
		}
		for (i = 0; i < ncolors; i++) {
			if (rects[i] != null && x >= rects[i].x && x < rects[i].x + rects[i].width)
				return i;
		}
		return -1;
	}

	public String getToolTipText(MouseEvent e) {
		// Looked up fresh from the pointer position rather than taken from the hilite field it
		// shadows.
		int hilite = findRect(e.getX());
		if (hilite >= 0 && hilite < ncolors && colorMetric != null) {
			return JPUtil.getHtmlTooltip(colorMetric.getIndexTip(hilite));
		}
		return null;
	}

	public void mouseEntered(MouseEvent e) {
		setHilite(findRect(e.getX()));
	}

	/**
	 * Moving reuses the enter logic, so the highlight follows the pointer block by block.
	 */
	public void mouseMoved(MouseEvent e) {
		mouseEntered(e);
	}

	public void mouseExited(MouseEvent e) {
		clearHilite();
	}

	public void colorScaleChanged() {
		repaint();
	}

	class PopupListener extends MouseAdapter {

		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * Both press and release are checked because the platform decides which one is the popup
		 * trigger; the radio selection is resynced before showing.
		 */
		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {

				updatePopupMenu();
				menu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Returns the colour scale of the HMReferenceGraphBrowser found among the top window's
	 * children, or null when there is none.
	 */
	static HeapColorScaleComponent findActiveScale() {
		HeapColorScaleComponent cs = null;
		HMReferenceGraphBrowser b = (HMReferenceGraphBrowser) JPUtil
		    .getTopWindowChild(HMReferenceGraphBrowser.class);

		if (b != null) {
			cs = b.heapColorScaleComponent;
		}

		return cs;
	}

	static class ColorSelectListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			Component item = (Component) e.getItem();
			String item_name = item.getName();

			HeapColorScaleComponent activescale = findActiveScale();

			if (activescale != null) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// The name comparison stops loops: updateMenu selects the matching item in the
					// other menu, and that item's SELECTED event finds the name already set and
					// does nothing.
					if (activescale.getColourMetric() == null || !(activescale.getColourMetric().getName().equals(item_name))) {
						activescale.getColourMetric().setName(item_name);
						activescale.colorMetricUpdated(activescale.getColourMetric());
						activescale.updateGraph();
						activescale.updateMenu();
					}
				}

				// else ignore deselections since the scale will handle the new selection
			}

		}
	}

	static class MenuAgent implements JPMenu.MenuCreationAgent {
		private final String COLOR_SCALE_MENU = "heapColorScaleOption";
		protected JMenu displayMenu;
		protected JMenu subMenu = null;
		protected JMenuItem assignPackageItem;
		protected HMMetric metric;

		public MenuAgent (HMMetric colorMetric) {
			// Hands this agent to JPMenu for the "heapColorScaleOption" menu and publishes it as
			// the shared instance.
			JPMenu.registerMenuCreationAgent(COLOR_SCALE_MENU, this);
			HeapColorScaleComponent.agentSingleton = this;
			metric = colorMetric;
		}

		public void setColourMetric(HMMetric metric) {
			// The metric is replaced only while the selected console view is named
			// "ReferenceGraphBrowser"; other calls keep the agent's last metric.
			if (JPConsole.instance.getSelectedView().getViewName().equals("ReferenceGraphBrowser")) {
				this.metric = metric;
			}
		}

		/**
		 * Builds into the given menu the same package item and scheme radio items as the popup,
		 * set from the agent's metric, then asks the active scale, if any, to resync both menus.
		 */
		public void createMenu(JMenu m, String menuName) {
			ButtonGroup group = new ButtonGroup();
			JMenuItem item;
			ColorSelectListener cl = new ColorSelectListener();

			// store the menu passed to us

			displayMenu = m;

			// package color option menu item

			assignPackageItem = new JPMenuItem("assignPackageColoursMenuItem");

			// pre post color option menu item

			JPResourceManager r = JPResourceManager.getInstance();
			String prePostMenuTxt = r.getLabel("inOutsideUseCaseColoursMenuItem");
			subMenu = new JMenu();
			prePostMenuTxt = JPUtil.removeMnemonic(prePostMenuTxt, subMenu);
			subMenu.setText(prePostMenuTxt);
			subMenu.setFont(UIManager.getFont("MenuItem"));

			if (prePostChoicesList == null || prePostChoicesLabels == null) {
	  		readPrePostInfo();
			}

			// create prepost menu items

			for (int item_count=0; item_count<prePostChoicesList.length; ++item_count) {
				JMenuItem current_item = new JRadioButtonMenuItem(prePostChoicesLabels[item_count]);
				current_item.setName(prePostChoicesList[item_count]);
				current_item.setFont(UIManager.getFont("MenuItem"));

				current_item.addItemListener(cl);

				// select the color scheme according to the colour metric info

				if (prePostChoicesList[item_count].equals(metric.getName())) {
					current_item.setSelected(true);
				}

				group.add(current_item);

				subMenu.add(current_item);
			}

			displayMenu.add(assignPackageItem);
			displayMenu.add(subMenu);

			if (metric.getName().equals("Package")) {
				assignPackageItem.setEnabled(true);
				subMenu.setEnabled(false);
			}
			else {
				assignPackageItem.setEnabled(false);
				subMenu.setEnabled(true);
			}
			
			HeapColorScaleComponent activescale = findActiveScale();
			
			if (activescale != null) {
				activescale.updateMenu();
			}
		}

		public void createMenu(JMenuBar m, String menuName) {
		}

		/**
		 * Matches on the agent's own metric name, not the scale's, and does nothing until
		 * createMenu has built subMenu.
		 */
		protected void updateMenu(HeapColorScaleComponent activescale) { 
			if (activescale != null && subMenu != null) {
				for (int i=0; i<subMenu.getItemCount(); ++i) {
				  JMenuItem current_item = subMenu.getItem(i);
				  if ((current_item instanceof JRadioButtonMenuItem) && (current_item.getName().equals(metric.getName()))) {
				  	current_item.setSelected(true);
				  }
				}
			}
		}

		public void updateMenuColourItem(boolean autoScale, HeapColorScaleComponent activescale) {
			assignPackageItem.setEnabled(autoScale);
			subMenu.setEnabled(!autoScale);
			
			// The radio selection is resynced only when autoScale is false, which is when the
			// scheme submenu is enabled.
			if (!autoScale) {
			    updateMenu(activescale);
			}
		}
	}
}
