package com.klg.jclass.sreport.render;

/**
 * Marks an item that can be floated: placed by the frame where it fits instead of at the
 * insertion point.
 */
public interface Floatable {
}
