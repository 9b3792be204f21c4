package de.torrino.util.settings;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.prefs.Preferences;

/**
 * A {@link PreferenceProperty} that keeps the bounds of a window.
 * They are stored under basic name + "X", "Y", "W" and "H".
 */
public class BoundsPreferenceProperty implements PreferenceProperty {
    /** The basic name used for serialization. */
    private final String basicName;

    /** The bounds, or {@code null} while none are known. */
    private Rectangle bounds;

    /**
     * Creates a new {@link BoundsPreferenceProperty}.
     *
     * @param basicName basic name used for serialization
     */
    public BoundsPreferenceProperty(String basicName) {
        this.basicName = basicName;
    }

    /**
     * Reads the bounds from a Java preferences store; missing bounds leave the current ones.
     *
     * @param preferences a {@link Preferences} store
     */
    public void readFrom(Preferences preferences) {
        final int w = preferences.getInt(basicName + "W", -1);
        final int h = preferences.getInt(basicName + "H", -1);
        if (w != -1 && h != -1)
            bounds = new Rectangle(preferences.getInt(basicName + "X", 0), preferences.getInt(basicName + "Y", 0), w, h);
    }

    /**
     * Stores the bounds to a Java preferences store, if any are known.
     *
     * @param preferences a {@link Preferences} store
     */
    public void storeTo(Preferences preferences) {
        if (bounds != null) {
            preferences.putInt(basicName + "X", bounds.x);
            preferences.putInt(basicName + "Y", bounds.y);
            preferences.putInt(basicName + "W", bounds.width);
            preferences.putInt(basicName + "H", bounds.height);
        }
    }

    /**
     * Gives a window the kept bounds, if they are usable: not empty and at least partly on the
     * screen.
     *
     * @param window the window to place
     * @return whether the bounds were usable and set
     */
    public boolean setWindowBounds(Window window) {
        final Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        if (bounds == null || bounds.isEmpty() || !bounds.intersects(screen))
            return false;
        window.setBounds(bounds);
        return true;
    }

    /**
     * Takes over the current bounds of a window.
     *
     * @param window the window whose bounds are kept
     */
    public void readWindowBounds(Window window) {
        bounds = window.getBounds();
    }

    /**
     * Takes over the current bounds of a window and stores them to a Java preferences store.
     *
     * @param preferences a {@link Preferences} store
     * @param window      the window whose bounds are kept
     */
    public void storeWindowBounds(Preferences preferences, Window window) {
        readWindowBounds(window);
        storeTo(preferences);
    }
}
