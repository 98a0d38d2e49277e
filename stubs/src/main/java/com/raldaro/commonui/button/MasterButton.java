// Stand-in for the maker's shared UI library (button package): only what the console calls.
package com.raldaro.commonui.button;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

/**
 * Keeps slave components enabled only while a master button is selected. The wiring is done
 * by the constructor; the object need not be kept.
 */
public class MasterButton implements ItemListener {

    private final AbstractButton mMaster;
    private final Component[] mSlaves;

    public MasterButton(AbstractButton master, Component slave) {
        this(master, new Component[] {slave});
    }

    public MasterButton(AbstractButton master, Component[] slaves) {
        mMaster = master;
        mSlaves = slaves;
        master.addItemListener(this);
        update();
    }

    public void itemStateChanged(ItemEvent e) {
        update();
    }

    private void update() {
        boolean enabled = mMaster.isSelected();
        for (int i = 0; i < mSlaves.length; i++) {
            mSlaves[i].setEnabled(enabled);
        }
    }
}
