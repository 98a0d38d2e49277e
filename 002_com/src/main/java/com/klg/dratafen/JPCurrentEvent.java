/*
 * Immutable carrier for one change notification, holding whether the changed item is a class, its
 * numeric id, and whether a list is used; JPCurrent passes such events to each registered
 * listener.
 */
package com.klg.dratafen;

/**
 * JPCurrentEvent carries information about a currentChanged DratafenSuite event.
 */
public class JPCurrentEvent {
    private boolean isClass;
    private long changedObjectId;
    /**
     * Set only through the three-argument constructor.
     */
    private boolean isList;

    /**
     * Instantiate a new JPCurrentEvent
     */
    public JPCurrentEvent(boolean aIsClass, long aChangedObjectId) {
        // Defaults the list flag to false.
        this(aIsClass, aChangedObjectId, false);
    }

    /**
     * Instantiate a new JPCurrentEvent
     */
    public JPCurrentEvent(boolean aIsClass, long aChangedObjectId, boolean aUseList) {
        this.isClass = aIsClass;
        this.changedObjectId = aChangedObjectId;
        this.isList = aUseList;
    }

    public boolean getIsClass() {
        return this.isClass;
    }

    public long getChangedObjectId() {
        return this.changedObjectId;
    }

    public boolean isList() {
        return this.isList;
    }

}
