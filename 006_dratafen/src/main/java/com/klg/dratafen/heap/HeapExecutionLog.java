/*
 * Heap log type that hands its file name straight to JPExecutionLog.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.JPExecutionLog;

public class HeapExecutionLog extends JPExecutionLog {
	public HeapExecutionLog(String fileName) {
		super(fileName);
	}

}
