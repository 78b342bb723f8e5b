/*
 * An event marking that the search history grew; subscribers match it by its class.
 */
package com.norvonix.partner.event;

/**
 * Posted when a search word has been added to the search history.
 */
public class HistoryEvent {

    private final boolean changed;

    public HistoryEvent(boolean changed) {
        this.changed = changed;
    }
}
