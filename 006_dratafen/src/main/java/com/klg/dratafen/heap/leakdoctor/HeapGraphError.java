/*
 * Unchecked Error subtype that adds no fields or behaviour.
 */
package com.klg.dratafen.heap.leakdoctor;

public class HeapGraphError extends Error {
}
