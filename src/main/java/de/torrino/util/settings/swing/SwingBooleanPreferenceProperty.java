package de.torrino.util.settings.swing;

import de.torrino.i18n.I18n;

import java.awt.FlowLayout;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * An {@link EditablePreferenceProperty} that holds a flag, edited in a check box.
 */
public class SwingBooleanPreferenceProperty implements EditablePreferenceProperty {
    /** The basic name used for serialization. */
    private final String basicName;

    /** Tag of the check box text. */
    private final String baseTag;

    /** The value. */
    private boolean value;

    /**
     * Creates a new {@link SwingBooleanPreferenceProperty}.
     *
     * @param basicName    basic name used for serialization
     * @param baseTag      tag to be localized
     * @param defaultValue the value until another is read or edited
     */
    public SwingBooleanPreferenceProperty(String basicName, String baseTag, boolean defaultValue) {
        this.basicName = basicName;
        this.baseTag = baseTag;
        this.value = defaultValue;
    }

    /**
     * Returns the value.
     *
     * @return the value
     */
    public boolean getValue() {
        return value;
    }

    public void readFrom(Preferences preferences) {
        value = preferences.getBoolean(basicName, value);
    }

    public void storeTo(Preferences preferences) {
        preferences.putBoolean(basicName, value);
    }

    /**
     * Returns a check box that edits the value.
     *
     * @param l the preferred {@link Locale}
     * @return an {@link EditorProvider}
     */
    public EditorProvider getEditorProvider(Locale l) {
        final JCheckBox box = new JCheckBox(I18n.getString(baseTag, l), value);
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(box);
        return new EditorProvider() {
            public JComponent getEditor() {
                return panel;
            }

            public void apply() {
                value = box.isSelected();
            }
        };
    }
}
