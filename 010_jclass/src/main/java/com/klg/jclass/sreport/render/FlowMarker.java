package com.klg.jclass.sreport.render;

/**
 * Marks a render that carries layout information (a location, a table, a rule) rather than
 * plain content.
 */
public interface FlowMarker {
}
