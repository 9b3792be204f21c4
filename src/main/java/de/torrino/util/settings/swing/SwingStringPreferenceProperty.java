package de.torrino.util.settings.swing;

import de.torrino.i18n.I18n;

import java.awt.FlowLayout;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * An {@link EditablePreferenceProperty} that holds a string, edited in a text field.
 */
public class SwingStringPreferenceProperty implements EditablePreferenceProperty {
    /** The basic name used for serialization. */
    private final String basicName;

    /** Tag of the label. */
    private final String baseTag;

    /** The value, {@code null} while unset. */
    private String value;

    /**
     * Creates a new {@link SwingStringPreferenceProperty} without a value.
     *
     * @param basicName basic name used for serialization
     * @param baseTag   tag to be localized
     */
    public SwingStringPreferenceProperty(String basicName, String baseTag) {
        this.basicName = basicName;
        this.baseTag = baseTag;
    }

    /**
     * Returns the value.
     *
     * @return the value, or {@code null} if unset
     */
    public String getValue() {
        return value;
    }

    public void readFrom(Preferences preferences) {
        value = preferences.get(basicName, value);
    }

    public void storeTo(Preferences preferences) {
        if (value != null)
            preferences.put(basicName, value);
    }

    /**
     * Returns a labelled text field that edits the value.
     *
     * @param l the preferred {@link Locale}
     * @return an {@link EditorProvider}
     */
    public EditorProvider getEditorProvider(Locale l) {
        final JTextField field = new JTextField(value, 20);
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        final JLabel label = new JLabel(I18n.getString(baseTag, l));
        label.setLabelFor(field);
        panel.add(label);
        panel.add(field);
        return new EditorProvider() {
            public JComponent getEditor() {
                return panel;
            }

            public void apply() {
                value = field.getText();
            }
        };
    }
}
