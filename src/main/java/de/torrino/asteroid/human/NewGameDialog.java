/*
 * A non-modal dialog, owned by and centred on the HumanClient window, shows a localized game-over
 * message above a single button. Pressing the button, or Enter since it is the default button,
 * hides the dialog and then calls client.restart().
 */
package de.torrino.asteroid.human;

import de.torrino.i18n.I18n;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Offers a new game after a game over; the button asks the client to restart.
 */
class NewGameDialog extends JDialog {
	NewGameDialog(final HumanClient client) {
		// Passing false makes the dialog non-modal, so the game window keeps taking input while it
		// is shown.
		super(client, I18n.getString("diaNewGame"), false);
		JLabel message = new JLabel(I18n.getString("msgNewGame"));
		message.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));
		JButton newGame = new JButton(I18n.getString("btnNewGame"));
		newGame.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				client.restart();
			}
		});
		getContentPane().add(message, BorderLayout.CENTER);
		getContentPane().add(newGame, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(newGame);
		// pack sizes the dialog to its label and button before setLocationRelativeTo centres it,
		// because centring uses the window's size.
		pack();
		setLocationRelativeTo(client);
	}
}
