// Stand-in for the maker's shared UI library (button package): only what the console calls.
package com.raldaro.commonui.button;

/**
 * Asked by a toolbar button with a popup whether its items apply, and told when rollover
 * should be switched on or off.
 */
public interface PopupEnableListener {

    boolean isAnythingSelected();

    void enableRollover(boolean enable);
}
