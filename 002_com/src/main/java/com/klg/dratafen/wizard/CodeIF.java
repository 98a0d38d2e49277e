/*
 * Names a piece of code by a spec string that can be read or replaced.
 */
package com.klg.dratafen.wizard;

public interface CodeIF {
	public String getSpec();

	public void setSpec(String spec);
}
