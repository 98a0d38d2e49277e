/*
 * Supplies the help page that fits a component and event.
 */
package com.klg.dratafen.heap.leakdoctor;

import java.awt.Component;
import java.util.EventObject;

public interface LeakHelper {
    public String getHelp(Component activeComponent, EventObject e);
}
