/*
 * A toolbar button split into two regions: pressing and releasing over the icon area fires a
 * separate default ActionListener, while pressing to the right of it opens a popup menu. The mouse
 * listener picks the region from the press x coordinate. The popup is filled from the item array
 * only when that array has been replaced since it was last shown. Painting draws the separator,
 * the pressed highlight and the down arrow by hand on top of the normal button painting. An
 * optional PopupEnableListener can enable items by console selection, and it is told to switch
 * rollover off while the popup is open.
 */
package com.klg.dratafen.components;

import com.raldaro.commonui.button.PopupEnableListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

/**
 * This component includes functionality for a ToolBarButton which shows
 * a JPopupMenu when its arrow part is pressed.
 *
 */
public class ConsoleToolBarButton extends JButton {
    // flag used to enable the popup if one item is selected
    private boolean mEnableBySelection = true;

    /**
     * Set on mouse enter only if rollover is allowed externally, and cleared on exit. A release
     * fires the default action only while this is true.
     */
    private boolean mRollOver = false;

    /**
     * Changed through enableRollover, and forced back to true whenever the popup closes.
     */
    private boolean mRollOverEnabledExternally = true;

    /**
     * When true, paint draws the outline and the arrow even when the button is not rolled over.
     */
    private boolean mPermanentOutlineEnabled = false;

    /**
     * True only after a press in the icon area while a default listener exists. Cleared on every
     * release.
     */
    private boolean mButtonDown = false;

    /**
     * Set on every press and cleared when the popup opens with a PopupEnableListener present.
     * Closing the popup uses it to decide whether to drop the rollover state.
     */
    private boolean mMousePressed = false;

    /**
     * False when every item was disabled through setPopupEnabled. This turns off selection-based
     * enabling on press.
     */
    private boolean mPopupEnabled = true;

    /**
     * Mirrors setEnabled. When false, the arrow is drawn gray, and only if the permanent outline
     * is on.
     */
    private boolean mDrawMenuArrow = true;

    private JMenuItem[] mMenuItems;
    /**
     * Starts true so that the first popup press adds the items to the menu.
     */
    private boolean mMenuItemsChanged = true;

    private ActionListener mDefaultListener;
    private JPopupMenu mPopup = new JPopupMenu();
    private PopupEnableListener mPopupEnableListener;

    /**
     * Each inner listener adds itself here in its constructor.
     */
    private List mDisposableCollection = new ArrayList();
    private Color mShadow;
    private Color mOutline;
    /**
     * Fill colour for the pressed icon area and for the open arrow area.
     */
    private Color mSelection = (Color)UIManager.getDefaults().get("Button.select");

    /**
         * Constructs a new ConsoleToolBarButton instance.
         * @param icon the Icon displayed on the button
         * @param enableBySelection Only works if a PopupEventListener is added.  Setting this to true will disable the popup
         * if no items are selected in the console.  Only one item needs to be selected to enable the popup.  For more control
         * of the individual menu items, use the addPopupEnableListener(PopupEnableListener) method to add a
         * PopupEnableListener.
         * @param menuLabels labels used on the popup menu items
         * @param menuIcons icons used on the popup menu items
         */
    public ConsoleToolBarButton(Icon icon, boolean enableBySelection,
        String[] menuLabels, Icon[] menuIcons) {
        // Items get labels and optional icons but no listeners; setPopupMenuActions attaches
        // those. menuIcons may be shorter than menuLabels, and a missing or null entry leaves that
        // item without an icon.
        init();
        setIcon(icon);

        mEnableBySelection = enableBySelection;

        mMenuItems = new JMenuItem[menuLabels.length];

        for (int i = 0; i < menuLabels.length; i++) {
            mMenuItems[i] = new JMenuItem(menuLabels[i]);

            if ((menuIcons.length > i) && (menuIcons[i] != null)) {
                mMenuItems[i].setIcon(menuIcons[i]);
            }
        }
    }

    /**
     * Each item takes its text, icon and handler from its Action. Selection-based enabling keeps
     * its default of true.
     */
    public ConsoleToolBarButton(Icon icon, Action[] menuActions) {
        init();
        setIcon(icon);

        mMenuItems = new JMenuItem[menuActions.length];

        for (int i = 0; i < menuActions.length; i++) {
            mMenuItems[i] = new JMenuItem();
            mMenuItems[i].setAction(menuActions[i]);
        }
    }

    private void init() {
        setOpaque(false);
        setHorizontalAlignment(LEFT);
        setMargin(new Insets(0, 0, 0, 0));
        setBorder(new RolloverButtonBorder());
        setFocusPainted(false);
        addMouseListener(new ButtonMouseListener());
        mPopup.addPopupMenuListener(new ButtonPopupMenuListener());

        // A fresh DefaultMetalTheme supplies the outline and shadow colours, so they stay fixed
        // whatever look and feel is installed.
        MetalTheme theme = new DefaultMetalTheme();
        mOutline = theme.getControlDarkShadow();
        mShadow = theme.getControlHighlight();
    }

    /**
     * Replaces the items without listeners and flags the popup for a rebuild on the next press.
     */
    public void setPopupMenuItems(String[] labels, Icon[] icons) {
        mMenuItems = new JMenuItem[labels.length];

        for (int i = 0; i < labels.length; i++) {
            mMenuItems[i] = new JMenuItem(labels[i]);

            if ((icons.length > i) && (icons[i] != null)) {
                mMenuItems[i].setIcon(icons[i]);
            }
        }

        mMenuItemsChanged = true;
    }

    /**
     * The caller's array is kept as given and flagged for a rebuild.
     */
    public void setPopupMenuItems(JMenuItem[] menuItems) {
        mMenuItems = menuItems;
        mMenuItemsChanged = true;
    }

    /**
     * Listeners are added, not replaced, so repeated calls stack handlers on the same items.
     * Actions pair with items by index.
     */
    public void setPopupMenuActions(ActionListener[] actions) {
        assert actions.length == mMenuItems.length :
                "number of popupMenuActions does not equal number of menu actions";

        for (int i = 0; i < actions.length; i++) {
            mMenuItems[i].addActionListener(actions[i]);
        }
    }

    /**
     * Fits a button whose popup has exactly one item.
     */
    public void setPopupMenuAction(ActionListener action) {
        setPopupMenuActions(new ActionListener[] { action });
    }

    /**
     * While this is null, a press anywhere on the button opens the popup, and no separator line is
     * drawn.
     */
    public void setDefaultAction(ActionListener defaultListener) {
        mDefaultListener = defaultListener;
    }

    /**
     * Keeps only the most recent listener.
     */
    public void addPopupEnableListener(PopupEnableListener popupEnableListener) {
        mPopupEnableListener = popupEnableListener;
    }

    /**
     * Ignored while the popup is showing. When the popup closes, the value is reset to true
     * anyway.
     */
    public void enableRollover(boolean enable) {
        if (!mPopup.isShowing()) {
            mRollOverEnabledExternally = enable;
        }
    }

    public void enablePermanentOutline(boolean enable) {
        mPermanentOutlineEnabled = enable;
    }

    /**
     * Disabling the popup too means a press in the arrow area does not show it.
     */
    public void setEnabled(boolean enable) {
        mDrawMenuArrow = enable;
        mPopup.setEnabled(enable);
        super.setEnabled(enable);
    }

    public void paint(Graphics g) {
        Graphics2D g2d;

        super.paint(g);

        // Only the height is used; it vertically centres the repainted icon.
        Rectangle r = getBounds();

        // set x and y to 0
        r.x = 0;
        r.y = 0;

        Icon icon;

        if (isEnabled()) {
            icon = getIcon();
        } else {
            icon = getDisabledIcon();
        }

        // All x positions derive from the icon width. For a 16-pixel icon, the separator is at
        // x=21 (outline) and x=22 (shadow), and the arrow rows run 24–28, 25–27 and 26–26 at y=16,
        // 17 and 18, forming a downward triangle.
        int iconWidth = icon.getIconWidth();

        // draw outline of button if the button is rolled over
        // or the popup is showing or permantent outline is enabled
        boolean bShowing = mPopup.isShowing();

        if (mRollOver || bShowing || mPermanentOutlineEnabled) {
            // turn on anti-aliasing and bicubic interpolation
            g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);

            // draw the Popup Menu arrow button outline
            if (mDrawMenuArrow && (mDefaultListener != null)) {
                g.setColor(mShadow);
                g.drawLine(iconWidth + 6, 3, iconWidth + 6, r.height - 5);
                g.setColor(mOutline);
                g.drawLine(iconWidth + 5, 3, iconWidth + 5, r.height - 5);
            }
        }

        // Pressed feedback: the icon area is filled with the selection colour and the icon is
        // redrawn over it, centred vertically. A 23-pixel-high button with a 16-pixel icon draws
        // it at y=(23-16)/2=3.
        if (mButtonDown && mRollOver) {
            g.setColor(mSelection);
            g.fillRect(1, 1, iconWidth + 4, iconWidth + 5);
            icon.paintIcon(this, g, 3,
                (r.height - icon.getIconHeight()) / 2);
        }

        // highlight the arrow area and repaint the button icon
        if (bShowing) {
            // The 10-pixel-wide fill starts at the separator, so the arrow area looks pressed
            // while the menu is open.
            g.setColor(mSelection);
            g.fillRect(iconWidth + 6, 1, 10, iconWidth + 6);
            icon.paintIcon(this, g, 3,
                (r.height - icon.getIconHeight()) / 2);
        }

        // draw the down arrow; gray when disabled, otherwise black
        if (mDrawMenuArrow || mPermanentOutlineEnabled) {
            // use disabled colour if disabled
            if (!mDrawMenuArrow) {
                g.setColor(Color.GRAY);
            } else {
                g.setColor(Color.black);
            }

            // three lines, each one shorter and one pixel lower, form the triangle
            int startX = iconWidth + 8;
            int endX = startX + 4;
            int lineY = iconWidth;
            g.drawLine(startX, lineY, endX, lineY);
            startX += 1;
            endX -= 1;
            lineY += 1;
            g.drawLine(startX, lineY, endX, lineY);
            startX += 1;
            endX -= 1;
            lineY += 1;
            g.drawLine(startX, lineY, endX, lineY);
        }
    }

    /**
     * Minimum and maximum both equal the preferred size, so layouts never stretch or shrink the
     * button.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
         * Used to programmatically enable/disable popup menu items.
         */
    public void setPopupEnabled(boolean popupEnabled) {
        // Sets the aggregate flag and every item's enabled state together.
        mPopupEnabled = popupEnabled;

        for (int i = 0; i < mMenuItems.length; i++) {
            mMenuItems[i].setEnabled(popupEnabled);
        }
    }

    /**
     * Used to programmatically enable/disable popup menu items.
     */
    public void setPopupEnabled(boolean[] enabledFlags) {
        // The aggregate flag ends true if at least one flag is true. For example, {false, true}
        // gives true and enables only the second item.
        assert enabledFlags.length == mMenuItems.length :
            "number of enabledFlags does not equal number of menu items";

        mPopupEnabled = false;

        for (int i = 0; i < mMenuItems.length; i++) {
            if (enabledFlags[i]) {
                mPopupEnabled = true;
            }

            mMenuItems[i].setEnabled(enabledFlags[i]);
        }
    }

    /**
     * Size comes from the icon alone and ignores any text. A 16×16 icon gives 34×23, leaving 18
     * pixels for the separator and arrow.
     */
    public Dimension getPreferredSize() {
        int width = getIcon().getIconWidth() + 18;
        int height = getIcon().getIconHeight() + 7;

        return new Dimension(width, height);
    }

    /**
     * One-pixel rectangle: dark shadow when idle, black while rolled over or while the popup
     * shows. Insets are 3 on every side.
     */
    public class RolloverButtonBorder extends AbstractBorder {
        public RolloverButtonBorder() {
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width,
            int height) {
            if (!((AbstractButton)c).getModel().isRollover() &&
                    !mPopup.isShowing()) {
                g.translate(x, y);
                g.setColor(MetalLookAndFeel.getControlDarkShadow());
                g.drawLine(0, 0, width - 1, 0);
                g.drawLine(0, 0, 0, height - 1);
                g.setColor(MetalLookAndFeel.getControlDarkShadow());
                g.drawLine(width - 1, 0, width - 1, height - 1);
                g.drawLine(0, height - 1, width - 1, height - 1);
                g.translate(-x, -y);
            } else {
                g.translate(x, y);
                g.setColor(MetalLookAndFeel.getBlack());
                g.drawLine(0, 0, width - 1, 0);
                g.drawLine(0, 0, 0, height - 1);
                g.setColor(MetalLookAndFeel.getBlack());
                g.drawLine(width - 1, 0, width - 1, height - 1);
                g.drawLine(0, height - 1, width - 1, height - 1);
                g.translate(-x, -y);
            }
        }

        public Insets getBorderInsets(Component c) {
            return getBorderInsets(c, null);
        }

        /**
         * Reuses the supplied Insets when given, avoiding an allocation.
         */
        public Insets getBorderInsets(Component c, Insets i) {
            if (i == null) {
                i = new Insets(3, 3, 3, 3);
            } else {
                i.top = i.left = i.bottom = i.right = 3;
            }

            return i;
        }

        public boolean isBorderOpaque() {
            return false;
        }
    }

    private class ButtonMouseListener extends MouseAdapter {
        public ButtonMouseListener() {
            mDisposableCollection.add(this);
        }

        public void dispose() {
            removeMouseListener(this);
        }

        public void mouseEntered(MouseEvent e) {
            mRollOver = mRollOverEnabledExternally;
        }

        public void mouseExited(MouseEvent e) {
            mRollOver = false;
        }

        /**
         * The boundary is iconWidth+5. With a 16-pixel icon and a default listener, x≤21 arms the
         * default action and anything further right opens the popup.
         */
        public void mousePressed(MouseEvent e) {
            mRollOver = true;
            mMousePressed = true;

            int iconWidth = getIcon().getIconWidth();
            int measurementX = iconWidth + 5;

            if ((e.getX() <= measurementX) && (mDefaultListener != null)) {
                if ((e.getX() <= measurementX) && (mDefaultListener != null)) {
                    // enables ActionListener
                    mButtonDown = true;
                }
            } else {
                // Selection-based enabling overwrites each item's enabled state on every press,
                // replacing the result of any earlier setPopupEnabled(boolean[]) call.
                if ((mPopupEnableListener != null) && mPopupEnabled &&
                        mEnableBySelection) {
                    for (int i = 0; i < mMenuItems.length; i++) {
                        mMenuItems[i].setEnabled(mPopupEnableListener.isAnythingSelected());
                    }
                }

                // Removal runs from the last index down so the remaining indices stay valid while
                // removing.
                if (mPopup.isEnabled()) {
                    if (mMenuItemsChanged) {
                        // remove buttons
                        for (int i = mPopup.getSubElements().length - 1;
                                i >= 0; i--) {
                            mPopup.remove(i);
                        }

                        // loop through each menu item, adding it to the popup
                        for (int i = 0; i < mMenuItems.length; i++) {
                            mPopup.add(mMenuItems[i]);
                        }

                        mMenuItemsChanged = false;
                    }

                    // The popup opens at the button's left edge, iconWidth+5 pixels down: y=21 for
                    // a 16-pixel icon.
                    mPopup.show((JComponent)e.getSource(), 0, measurementX);
                }
            }
        }

        /**
         * Firing on release, and only while still rolled over, lets the user cancel by dragging
         * off the button.
         */
        public void mouseReleased(MouseEvent e) {
            if (mButtonDown) {
                // only fire if the pointer is still over the button
                if (mRollOver && isEnabled()) {
                    // perform the default action
                    ActionEvent sourceEvent = new ActionEvent(e.getSource(),
                            0, getActionCommand());
                    // The event carries id 0 and this button's action command.
                    mDefaultListener.actionPerformed(sourceEvent);
                }

                mButtonDown = false;
            }
        }
    }

    private class ButtonPopupMenuListener implements PopupMenuListener {
        public ButtonPopupMenuListener() {
            mDisposableCollection.add(this);
        }

        public void dispose() {
            mPopup.removePopupMenuListener(this);
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            if (mPopupEnableListener != null) {
                // disable rollovers of other ToolBarButtons
                mPopupEnableListener.enableRollover(false);
                // Clearing this lets the close handler tell whether a new press happened while the
                // menu was open.
                mMousePressed = false;
            }
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            if (mPopupEnableListener != null) {
                mPopupEnableListener.enableRollover(true);
            }

            // re-enable rollover events of the button
            mRollOverEnabledExternally = true;

            // If no press was recorded since the popup opened, rollover is dropped and the button
            // repainted so the outline disappears. Otherwise the rollover state is left for the
            // press to handle.
            if (!mMousePressed) {
                mRollOver = false;
                repaint();
            }
        }

        public void popupMenuCanceled(PopupMenuEvent e) {
        }
    }
}
