/*
 * Holds the currently selected heap instance id and class id; each setter posts a JPCurrentEvent
 * only when the value changes, flagged true for a class and false for an instance.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.JPCurrent;
import com.klg.dratafen.JPCurrentEvent;

public class HeapCurrent extends JPCurrent {
	protected long currentInstance;
	protected int currentHMClass;

	public long getInstance() {
		return currentInstance;
	}

	public void setInstance(long id) {
		if (currentInstance != id) {
			currentInstance = id;
			postCurrentChangedEvent(new JPCurrentEvent(false, id));
		}
	}

	public void setHMClass(int id) {
		if (currentHMClass != id) {
			currentHMClass = id;
			postCurrentChangedEvent(new JPCurrentEvent(true, id));
		}
	}
}
