package de.torrino.util.settings.swing;

import de.torrino.util.settings.BoundsPreferenceProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * A modal dialog with an editor and OK and Cancel: OK applies the edits, Cancel and closing
 * the window drop them. The dialog keeps its bounds in a {@link BoundsPreferenceProperty}.
 */
public class SettingsDialog extends JDialog {
    /** Whether the user left the dialog without OK. */
    private boolean userCancelled = true;

    /**
     * Creates a new {@link SettingsDialog}.
     *
     * @param owner    a component in the owning window
     * @param title    the dialog's title
     * @param bounds   where the dialog's bounds are kept
     * @param provider the editor shown
     */
    public SettingsDialog(Component owner, String title, final BoundsPreferenceProperty bounds, final EditorProvider provider) {
        super(SwingUtilities.getWindowAncestor(owner), title, ModalityType.APPLICATION_MODAL);
        final JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText", getLocale()));
        final JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText", getLocale()));
        ok.addActionListener(e -> {
            provider.apply();
            userCancelled = false;
            close(bounds);
        });
        cancel.addActionListener(e -> close(bounds));
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(provider.getEditor(), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close(bounds);
            }
        });
        pack();
        if (!bounds.setWindowBounds(this))
            setLocationRelativeTo(owner);
    }

    /**
     * Keeps the bounds and closes the dialog.
     *
     * @param bounds where the bounds are kept
     */
    private void close(BoundsPreferenceProperty bounds) {
        bounds.readWindowBounds(this);
        dispose();
    }

    /**
     * Tells whether the user left the dialog without OK.
     *
     * @return {@code true} unless OK was pressed
     */
    public boolean isUserCancelled() {
        return userCancelled;
    }
}
