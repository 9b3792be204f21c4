package de.torrino.util;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Helpers for Swing applications.
 */
public class Utility {
    /** The listeners told of exceptions on the event dispatch thread. */
    private static final List<EventQueueExceptionListener> LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * Lets a listener know of every exception that an event on the event dispatch thread throws.
     * The first call replaces the system event queue with one that catches them.
     *
     * @param listener the listener to add
     */
    public static synchronized void addEventQueueExceptionListener(EventQueueExceptionListener listener) {
        if (LISTENERS.isEmpty()) {
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(new EventQueue() {
                protected void dispatchEvent(AWTEvent event) {
                    try {
                        super.dispatchEvent(event);
                    } catch (Throwable t) {
                        for (EventQueueExceptionListener l : LISTENERS) {
                            l.exceptionOccured(event, t);
                        }
                    }
                }
            });
        }
        LISTENERS.add(listener);
    }

    /**
     * Tells whether the program runs as an applet. Applets are gone from Java 17, so it never does.
     *
     * @return {@code false}
     */
    public static boolean areWeInAnApplet() {
        return false;
    }
}
