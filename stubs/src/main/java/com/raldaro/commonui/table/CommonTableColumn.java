// Stand-in for the maker's shared table library: only what the console calls.
package com.raldaro.commonui.table;

import com.klg.jclass.util.swing.JCTableColumn;

/**
 * A column that can be hidden (it stays in the column model with no width and remembers its
 * width for when it is shown again) and fitted to its contents.
 */
public class CommonTableColumn extends JCTableColumn {

    private static final int MIN_WIDTH = 15;

    private boolean mVisible = true;
    private int mVisibleWidth;
    private boolean mSupportAutoFit;
    private int mAutoFitWidth;

    public CommonTableColumn(int modelIndex, CommonTableSupport support) {
        super(modelIndex);
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        if (visible == mVisible) {
            return;
        }
        mVisible = visible;
        if (visible) {
            setMaxWidth(Integer.MAX_VALUE);
            setMinWidth(MIN_WIDTH);
            setResizable(true);
            setPreferredWidth(mVisibleWidth);
            setWidth(mVisibleWidth);
        } else {
            mVisibleWidth = getWidth();
            setMinWidth(0);
            setMaxWidth(0);
            setPreferredWidth(0);
            setWidth(0);
            setResizable(false);
        }
    }

    /** @return the width, or for a hidden column the width it gets when shown. */
    public int getVisibleWidth() {
        return mVisible ? getWidth() : mVisibleWidth;
    }

    public void setSupportAutoFit(boolean supportAutoFit) {
        mSupportAutoFit = supportAutoFit;
    }

    public boolean isSupportAutoFit() {
        return mSupportAutoFit;
    }

    /** Makes the auto-fit give this column <code>width</code> whatever it holds (0: fit the contents). */
    public void setAutoFitWidth(int width) {
        mAutoFitWidth = width;
    }

    public int getAutoFitWidth() {
        return mAutoFitWidth;
    }
}
