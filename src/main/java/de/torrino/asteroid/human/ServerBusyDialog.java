package de.torrino.asteroid.human;

import de.torrino.i18n.I18n;

import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Tells the player that the server is busy with another client and how long the wait is.
 */
class ServerBusyDialog extends JDialog {
	private final JLabel message = new JLabel();

	ServerBusyDialog(HumanClient client) {
		super(client, I18n.getString("diaServerBusy"), false);
		message.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		getContentPane().add(message);
		showTimeToWait(0);
		setLocationRelativeTo(client);
	}

	/**
	 * Shows the time still to wait; may be called on any thread.
	 * @param seconds the seconds to wait
	 */
	void refreshTimeToWait(final int seconds) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showTimeToWait(seconds);
			}
		});
	}

	private void showTimeToWait(int seconds) {
		message.setText(MessageFormat.format(I18n.getString("msgServerBusy"), seconds));
		pack();
	}
}
