package de.torrino.util.settings;

import java.util.prefs.Preferences;

/**
 * A setting that is kept in a Java preferences store.
 */
public interface PreferenceProperty {
    /**
     * Reads the internal state of this property from a Java preferences store.
     * A value missing in the store leaves the current one.
     *
     * @param preferences a {@link Preferences} store
     * @see #storeTo
     */
    void readFrom(Preferences preferences);

    /**
     * Stores the internal state of this property to a Java preferences store.
     *
     * @param preferences a {@link Preferences} store
     * @see #readFrom
     */
    void storeTo(Preferences preferences);
}
