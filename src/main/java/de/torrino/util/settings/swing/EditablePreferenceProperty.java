package de.torrino.util.settings.swing;

import de.torrino.util.settings.PreferenceProperty;

import java.util.Locale;

/**
 * A {@link PreferenceProperty} that the user can edit in a Swing editor.
 */
public interface EditablePreferenceProperty extends PreferenceProperty {
    /**
     * Returns a new editor of this property.
     *
     * @param l the preferred {@link Locale}
     * @return an {@link EditorProvider}
     */
    EditorProvider getEditorProvider(Locale l);
}
