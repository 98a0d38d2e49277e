package com.klg.dratafen.wizard;

/**
 * Code filter interface
 */
public interface FilterIF extends CodeIF {
    /**
     * Action applied to code matched by this filter's spec.
     */
    FilterAction getAction();
}
