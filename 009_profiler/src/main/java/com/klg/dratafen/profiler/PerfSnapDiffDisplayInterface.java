package com.klg.dratafen.profiler;

import java.util.EventListener;

/**
 * Listens for perf snap diff events
 * 
 */
public interface PerfSnapDiffDisplayInterface extends EventListener {

	/**
	 * Listens for the "snap diff" event
	 * @param value true id "snap diff" display, false otherwise
	 */
	public void displayEqual(boolean value);
}
