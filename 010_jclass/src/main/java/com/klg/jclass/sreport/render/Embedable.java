package com.klg.jclass.sreport.render;

/**
 * Marks an item that can be embedded in a line of text.
 */
public interface Embedable {
}
