package com.klg.dratafen.components;

import com.klg.dratafen.SystemInterface;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * JPFlexComboBox is a combo box whose popup can be wider than the combo box itself.
 */
public class JPFlexComboBox extends JComboBox {

	/**
	 * BUFFERED recomputes the width only after contents change; ALWAYS recomputes on every show.
	 */
	public static final int POPUP_LAYOUT_BUFFERED  = 1;
	public static final int POPUP_LAYOUT_ALWAYS    = 2;

	/**
	 * Maximum width of popup layout in pixels.
	 */
	private int _maxPopupWidth = 0;
	
	private int popupWidth = 0;
	private int popupLayoutMode = POPUP_LAYOUT_BUFFERED;
	private boolean popupWidthValid = false;
	private boolean popupEnabled = true;

	public JPFlexComboBox() {}

	/**
	 *
	 */
	public int getPopupLayoutMode() {
		return popupLayoutMode;
	}

	/**
	 * Sets whether the popup window is visible.
	 * <p>
	 */
	public void setPopupEnabled(boolean b) {
		popupEnabled = b;
	}

	/**
	 * Returns whether the popup window is visible.
	 * <p>
	 * @return boolean
	 */
	public boolean isPopupEnabled() {
		return popupEnabled;
	}

	/**
	 * Returns pixel width of the popup.
	 * <p>
	 * @return The PopupWidth value
	 */
	public int getPopupWidth() {
		// The popup is never narrower than the combo itself.
		return Math.max(popupWidth, getWidth());
	}

	/**
	 * Sets pixel width of the popup.
	 * <p>
	 * @param w The new PopupWidth value
	 */
	public void setPopupWidth(int w) {
		popupWidth = w;
		// A width set here counts as valid, so BUFFERED mode keeps it until contents change.
		popupWidthValid = true;
	}

	/**
	 * Sets maximum pixel width of the popup.
	 * <p>
	 * @param max int
	 */
	public void setMaxPopupWidth(int max) {
		_maxPopupWidth = max;
	}

	/**
	 * Forces computation of the popup width.
	 * <p>
	 * @param anEvent The new ContentsChanged value
	 */
	public void contentsChanged(ListDataEvent anEvent) {
		super.contentsChanged(anEvent);
		popupWidthValid = false;
	}

	public void intervalAdded(ListDataEvent anEvent) {
		super.intervalAdded(anEvent);
		popupWidthValid = false;
	}

	public void intervalRemoved(ListDataEvent anEvent) {
		super.intervalRemoved(anEvent);
		popupWidthValid = false;
	}

	/**
	 * Rebuilds popup horizontally.
	 * <p>
	 */
	public void updateUI() {
		// This UI is always installed, whatever the current look and feel.
		setUI(new JPFlexComboBoxUI());
	}

	/***********************************************************************************************
	*
	*     Subclass     			JPFlexComboBoxUI
	*
	***********************************************************************************************/


	protected class JPFlexComboBoxUI extends MetalComboBoxUI {

		/**
		 * Sets-up the popup UI.
		 * <p>
		 * @return The Popup value
		 */
		protected ComboPopup createPopup() {

			return new BasicComboPopup(comboBox) {

				public void show() {

					JPFlexComboBox comboBox = (JPFlexComboBox) this.comboBox;
					if (!(comboBox.isPopupEnabled() && comboBox.isVisible())) {
						return;
					}

					switch (comboBox.getPopupLayoutMode()) {
						case POPUP_LAYOUT_BUFFERED:
							if (!comboBox.popupWidthValid) {
								computePopupWidth();
							}
							break;
						case POPUP_LAYOUT_ALWAYS:
							computePopupWidth();
							break;
					} // End of switch block

					int popupWidth		= comboBox.getPopupWidth();
					int popupHeight	= 0;
					boolean doLimit	= false;

					// A maximum of 0 or less means no limit.
					if (JPFlexComboBox.this._maxPopupWidth > 0 && popupWidth > JPFlexComboBox.this._maxPopupWidth) {
						popupWidth = JPFlexComboBox.this._maxPopupWidth;
						doLimit = true;
					}

					popupHeight = getPopupHeightForRowCount(Math.min(comboBox.getModel().getSize(), comboBox.getMaximumRowCount()));
					// When the width is clipped, room is added for the horizontal scrollbar that
					// will appear.
					if (doLimit == true && scroller.getHorizontalScrollBar() != null) {
						popupHeight += scroller.getHorizontalScrollBar().getMaximumSize().height;
					}

					Rectangle popupBounds = computePopupBounds(popupWidth, popupHeight);
					Dimension newSize = popupBounds.getSize();

					// All three sizes are set so the layout uses exactly the computed bounds.
					scroller.setMaximumSize(newSize);
					scroller.setPreferredSize(newSize);
					scroller.setMinimumSize(newSize);
					list.invalidate();
					int selectedIndex = comboBox.getSelectedIndex();
					if (selectedIndex == -1) {
						list.clearSelection();
					}
					else{
						list.setSelectedIndex(selectedIndex);
					}
					list.ensureIndexIsVisible(list.getSelectedIndex());
					setLightWeightPopupEnabled(comboBox.isLightWeightPopupEnabled());
					show(comboBox, popupBounds.x, popupBounds.y);

				} // End of show() method

				/**
				 * Show horizontal scroller whem needed
				 */
				protected void configureScroller() {

					super.configureScroller();
					scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
					scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

				}

				/**
				 * Computes bounds of the popup window.
				 * <p>
				 * Si la popup ne peut pas etre contenue sans rallonger le comboBox, alors elle se met au dessus ou a gauche...
				 * <p>
				 * @param preferredWidth Description of Parameter
				 * @param preferredHeight Description of Parameter
				 * @return The PopupBounds value
				 */
				protected Rectangle computePopupBounds(int preferredWidth, int preferredHeight) {

					// Caclul de position
					Point p = new Point(0,0);
					// p becomes minus the combo's screen origin; negating it below gives screen
					// coordinates.
					SwingUtilities.convertPointFromScreen(p, this.comboBox);

					Rectangle parentBounds = this.comboBox.getBounds();
					parentBounds.x = -p.x;
					parentBounds.y = -p.y;

					Rectangle screenBounds = SystemInterface.getDesktopBounds();
					Rectangle popupBounds = new Rectangle();
					// Horizontal
					if (parentBounds.x + preferredWidth <= screenBounds.x + screenBounds.width) {
						// Align on Left
						popupBounds.x = 0;
						popupBounds.width = preferredWidth;
					}
					else if (parentBounds.x + parentBounds.width >= screenBounds.x + preferredWidth) {
						// Align on Right
						popupBounds.x = parentBounds.width - preferredWidth;
						popupBounds.width = preferredWidth;
					}
					else {
						// On the largest Side
						if (2*parentBounds.x + parentBounds.width > 2*screenBounds.x + screenBounds.width) {
							popupBounds.x = screenBounds.x - parentBounds.x;
							popupBounds.width = parentBounds.x + parentBounds.width - screenBounds.x;
						}
						else {
							popupBounds.x = 0;
							popupBounds.width = screenBounds.x + screenBounds.width - parentBounds.x;
						}
					}

					// Vertical
					if (parentBounds.y + parentBounds.height + preferredHeight <= screenBounds.y + screenBounds.height) {
						// Below the combo box
						popupBounds.y = parentBounds.height;
						popupBounds.height = preferredHeight;
					}
					else if (parentBounds.y - screenBounds.y >= preferredHeight) {
						// Above the combo box
						popupBounds.y = -preferredHeight;
						popupBounds.height = preferredHeight;
					}
					else {
						// On the largest Side
						if (2*parentBounds.y + parentBounds.height > 2*screenBounds.y + screenBounds.height) {
							popupBounds.y = screenBounds.y - parentBounds.y;
							popupBounds.height = parentBounds.y - screenBounds.y;
						}
						else {
							popupBounds.y = parentBounds.height;
							popupBounds.height = screenBounds.y + screenBounds.height - parentBounds.y - parentBounds.height;
						}
					}

					return popupBounds;

				}

				/**
				 * Computes preferred width of pop-up menu.
				 * <p>
				 */
				protected void computePopupWidth() {

					JPFlexComboBox comboBox = (JPFlexComboBox) this.comboBox;

					int popupWidth = 0;
					int cellWidth = 0;
					ListCellRenderer renderer = list.getCellRenderer();
					ListModel model = list.getModel();
					int modelSize = model.getSize();

					Object value;
					for (int i = 0; i < modelSize; i++) {
						value = model.getElementAt(i);
						Component cell = renderer.getListCellRendererComponent(list, value, i, false, false);
						cellWidth = cell.getPreferredSize().width;
						if (cellWidth > popupWidth) {
							popupWidth = cellWidth;
						}
					}

					// The vertical scrollbar's width is added only when more items exist than
					// visible rows.
					if (comboBox.getMaximumRowCount() < modelSize) {
						popupWidth += scroller.getVerticalScrollBar().getPreferredSize().width;
					}

					comboBox.setPopupWidth(popupWidth);

				}

			};

		}

	} // End of inner class JPFlexComboBoxUI

}
