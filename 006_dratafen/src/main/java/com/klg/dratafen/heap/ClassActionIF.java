package com.klg.dratafen.heap;

/**
 * Marker interface with no methods.
 */
public interface ClassActionIF {
}
