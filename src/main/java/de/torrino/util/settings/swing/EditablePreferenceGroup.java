package de.torrino.util.settings.swing;

import de.torrino.i18n.I18n;

import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A group of {@link EditablePreferenceProperty}s, read, stored and edited together.
 */
public class EditablePreferenceGroup implements EditablePreferenceProperty {
    /** Tag of the group's title. */
    private final String baseTag;

    /** Whether the group's editor shows its title. */
    private final boolean titled;

    /** The properties of the group, in the order shown. */
    private final EditablePreferenceProperty[] properties;

    /**
     * Creates a new {@link EditablePreferenceGroup}.
     *
     * @param baseTag    tag of the group's title
     * @param titled     whether the group's editor shows its title as a border
     * @param properties the properties of the group
     */
    public EditablePreferenceGroup(String baseTag, boolean titled, EditablePreferenceProperty[] properties) {
        this.baseTag = baseTag;
        this.titled = titled;
        this.properties = properties;
    }

    /**
     * Reads all properties of the group.
     *
     * @param preferences a {@link Preferences} store
     */
    public void readFrom(Preferences preferences) {
        for (EditablePreferenceProperty property : properties)
            property.readFrom(preferences);
    }

    /**
     * Stores all properties of the group.
     *
     * @param preferences a {@link Preferences} store
     */
    public void storeTo(Preferences preferences) {
        for (EditablePreferenceProperty property : properties)
            property.storeTo(preferences);
    }

    /**
     * Returns the editors of the group's properties, one below the other.
     *
     * @param l the preferred {@link Locale}
     * @return an {@link EditorProvider} that applies all of them
     */
    public EditorProvider getEditorProvider(Locale l) {
        final EditorProvider[] editors = new EditorProvider[properties.length];
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        if (titled)
            panel.setBorder(BorderFactory.createTitledBorder(I18n.getString(baseTag, l)));
        for (int i = 0; i < properties.length; i++) {
            editors[i] = properties[i].getEditorProvider(l);
            panel.add(editors[i].getEditor());
        }
        return new EditorProvider() {
            public JComponent getEditor() {
                return panel;
            }

            public void apply() {
                for (EditorProvider editor : editors)
                    editor.apply();
            }
        };
    }
}
