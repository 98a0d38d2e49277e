/*
 * Carries a model event: an int type code and an optional payload, plus the source object held by
 * EventObject.
 */
package com.klg.dratafen;

import java.util.EventObject;

/**
 * <p> This represents models events that occur in the ProgramRunModel.</p>
 */
public class ProgramRunModelEvent extends EventObject
{
    int type;
    Object eventData;

    /**
     * Leaves eventData null, so getEventData returns null for events built this way.
     */
    public ProgramRunModelEvent(int type, Object source)
    {
        super(source);
        this.type = type;
    }

    public ProgramRunModelEvent(int type, Object source, Object eventData)
    {
        super(source);
        this.eventData = eventData;
        this.type = type;
    }

    public Object getEventData()
    {
        return eventData;
    }

    public int getType()
    {
        return type;
    }
}
