package com.klg.dratafen;

import java.util.Enumeration;
import java.util.Vector;

/**
 * JPCurrent object give support generic "Current[Object]" capabilities to DrataFen Suite.
 */
public class JPCurrent {
    protected Vector currentListeners;

    /**
     * Instantiate new JPCurrent object
     */
    public JPCurrent() {
        // Listeners are notified in the order they were added.
        this.currentListeners = new Vector();
    }

    /**
     * Adds JPCurrentListener as a listener
     */
    public void addCurrentListener(JPCurrentListener l) {
        // Null listeners are ignored.
        if (l != null) {
            JPUtil.addUnique(this.currentListeners, l);
        }
    }

    /**
     * Removes JPCurrentListener as a listener
     */
    public void removeCurrentListener(JPCurrentListener l) {
        if (l != null) {
            this.currentListeners.removeElement(l);
        }
    }

    /**
     * Return a clone of the "currentListeners" Vector
     */
    protected Vector cloneCurrentListener() {
        Vector listeners = null;
        // The copy is taken under the Vector's lock, so concurrent adds or removes cannot corrupt
        // it.
        synchronized (this.currentListeners) {
            listeners = (Vector) this.currentListeners.clone();
        }
        return listeners;
    }

    /**
     * Post a current changed event to all the registered listeners
     */
    public void postCurrentChangedEvent(JPCurrentEvent evt) {
        // Iterating a copy lets listeners add or remove listeners during dispatch without
        // affecting this pass.
        Enumeration listeners = this.cloneCurrentListener().elements();
        while (listeners.hasMoreElements()) {
            ((JPCurrentListener) listeners.nextElement()).currentChanged(evt);
        }
    }
}
