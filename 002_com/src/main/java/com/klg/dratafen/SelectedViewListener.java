package com.klg.dratafen;

/**
 *  Denotes a listener as interested in notification of a JPTabbedView being selected.
 */
public interface SelectedViewListener
{
    /**
     *  Notify the listener that a JPTabbedView entry has been selected.
     */
    public void selectedTabChanged(JPTabbedView pane);
}
