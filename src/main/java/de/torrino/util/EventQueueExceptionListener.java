package de.torrino.util;

import java.awt.AWTEvent;

/**
 * Is told of an exception that an event on the event dispatch thread threw.
 */
public interface EventQueueExceptionListener {
    /**
     * Called on the event dispatch thread after the dispatch of an event threw.
     *
     * @param event     the event being dispatched
     * @param exception what it threw
     */
    void exceptionOccured(AWTEvent event, Throwable exception);
}
