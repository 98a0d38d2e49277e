/*
 * Lets a sort read and write elements by position in a container that is not a plain array.
 */
package com.klg.dratafen.util;

public interface SortSource
{
	public Object elementAt(int index);
	public void setElementAt(Object newElement, int index);
}
