/*
 * Gives access to the reference instance id held by a common-parent map.
 */
package com.klg.dratafen.heap.leakdoctor;

public interface IHeapCommonParentMap {
	public long getReferenceId();
}
