package com.klg.jclass.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An immutable chain of listeners. A null list is the empty list; add and remove return the new
 * list, which the caller stores back in its field.
 */
public class JCListenerList {

	protected final Object listener;
	protected final JCListenerList next;

	protected JCListenerList(Object listener, JCListenerList next) {
		this.listener = listener;
		this.next = next;
	}

	/**
	 * Returns the list with the listener appended, so listeners are told in the order they were
	 * added.
	 */
	public static JCListenerList add(JCListenerList list, Object listener) {
		if (list == null)
			return new JCListenerList(listener, null);
		return new JCListenerList(list.listener, add(list.next, listener));
	}

	/**
	 * Returns the list without the first occurrence of the listener.
	 */
	public static JCListenerList remove(JCListenerList list, Object listener) {
		if (list == null)
			return null;
		if (list.listener == listener)
			return list.next;
		JCListenerList rest = remove(list.next, listener);
		return (rest == list.next) ? list : new JCListenerList(list.listener, rest);
	}

	/**
	 * Enumerates the listeners of the list as it is now; later adds and removes do not change it.
	 */
	public static Enumeration elements(final JCListenerList list) {
		return new Enumeration() {
			JCListenerList current = list;

			public boolean hasMoreElements() {
				return current != null;
			}

			public Object nextElement() {
				if (current == null)
					throw new NoSuchElementException();
				Object o = current.listener;
				current = current.next;
				return o;
			}
		};
	}
}
