package de.torrino.util.settings.swing;

import javax.swing.JComponent;

/**
 * Supplies the editor of a setting and applies what was edited in it.
 */
public interface EditorProvider {
    /**
     * Returns the component in which the setting is edited.
     *
     * @return the editor component
     */
    JComponent getEditor();

    /**
     * Applies the edited value to the setting.
     */
    void apply();
}
