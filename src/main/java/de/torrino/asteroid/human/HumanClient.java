/*
 * Swing window through which a person plays against a game server. The constructor loads the
 * stored preferences and shows the window. It then asks for a player name in a modal settings
 * dialog and only afterwards starts a Communication on a thread of its own. Key events keep a
 * bitmask of held buttons, and that mask is sent to the server each time a frame arrives. Server
 * state changes are moved onto the event thread, where they show or hide the busy and new-game
 * dialogs; preferences are written back on exit.
 */
package de.torrino.asteroid.human;

import de.torrino.asteroid.Communication;
import de.torrino.asteroid.FrameDisplay;
import de.torrino.asteroid.FrameInfo;
import de.torrino.asteroid.FrameListener;
import de.torrino.asteroid.GameData;
import de.torrino.i18n.I18n;
import de.torrino.i18n.ResourcedException;
import de.torrino.util.EventQueueExceptionListener;
import de.torrino.util.Utility;
import de.torrino.util.settings.BoundsPreferenceProperty;
import de.torrino.util.settings.PreferenceProperty;
import de.torrino.util.settings.swing.EditablePreferenceGroup;
import de.torrino.util.settings.swing.EditablePreferenceProperty;
import de.torrino.util.settings.swing.SettingsDialog;
import de.torrino.util.settings.swing.SwingBooleanPreferenceProperty;
import de.torrino.util.settings.swing.SwingStringPreferenceProperty;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class HumanClient
		extends JFrame
		implements FrameListener, Communication.ServerStateListener, EventQueueExceptionListener, KeyListener, GameData {
	static {
		I18n.addAppResourceBase("de.torrino.asteroid.human.resources.HumanClient");
	}

	/**
	 * Prepended to a chosen player name before it is passed to Communication.
	 */
	private static final String NAME_PREFIX = "\u263b ";

	private static final BoundsPreferenceProperty PP_FRAME_BOUNDS = new BoundsPreferenceProperty("MAIN_FRAME_BOUNDS");
	private static final BoundsPreferenceProperty PP_DIA_SETTINGS_BOUNDS = new BoundsPreferenceProperty("DIA_SETTINGS_BOUNDS");
	private static final SwingStringPreferenceProperty PP_PLAYER_NAME = new SwingStringPreferenceProperty("PLAYER_NAME", "ppPlayerName");
	private static final SwingBooleanPreferenceProperty PP_MODIFIED_MAME = new SwingBooleanPreferenceProperty("MODIFIED_MAME", "ppModifiedMame", true);
	private static final EditablePreferenceGroup PREFERENCES_ALL = new EditablePreferenceGroup(
			"pgAll",
			false,
			new EditablePreferenceProperty[]{
					PP_MODIFIED_MAME,
					PP_PLAYER_NAME
			});

	/**
	 * Every entry is read in loadPrefs and written in savePrefs.
	 */
	private static final PreferenceProperty[] PREFERENCE_PROPERTIES = new PreferenceProperty[]{
			PP_FRAME_BOUNDS,
			PP_DIA_SETTINGS_BOUNDS,
			PREFERENCES_ALL
	};

	/**
	 * Maps each ServerState ordinal to 1, 2 or 3 for SERVER_BUSY, IN_GAME and GAME_OVER, with
	 * every other state left at 0; a constant missing at run time keeps its slot at 0 through the
	 * caught NoSuchFieldError.
	 */
	static final int[] SERVER_STATE_SWITCH_MAP = new int[Communication.ServerState.values().length];

	static {
		try {
			SERVER_STATE_SWITCH_MAP[Communication.ServerState.SERVER_BUSY.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_STATE_SWITCH_MAP[Communication.ServerState.IN_GAME.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_STATE_SWITCH_MAP[Communication.ServerState.GAME_OVER.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {}
	}

	private Communication com;
	/**
	 * Written only on the event thread (key listeners and the GAME_OVER runnable) and read in
	 * frameReceived, which Communication calls; volatile makes those writes visible to the reader.
	 */
	private volatile int keyMask;
	private FrameDisplay frameDisplay;
	private Preferences preferences;
	private final String hostname;
	private final ServerBusyDialog serverBusyDialog;
	private final NewGameDialog newGameDialog;
	/**
	 * Time of the last game over; key events stamped at or before it reset the mask, so keys held
	 * during the old game do not carry into the next one.
	 */
	private Long lastGameFinish;

	public HumanClient(String hostname) {
		super(I18n.getString("diaAppFrame"));
		Utility.addEventQueueExceptionListener(this);
		this.hostname = hostname;
		preferences = Preferences.userNodeForPackage(getClass());

		frameDisplay = new FrameDisplay(0);
		getContentPane().add(frameDisplay, BorderLayout.CENTER);

		// Preferences are loaded before the settings dialog, so it shows the stored name and
		// option.
		loadPrefs();

		// we don't let the window manager close the window...
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// ...but instead listen for the request
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit(0);
			}
		});

		addKeyListener(this);

		setVisible(true);

		// set up the dialogs
		serverBusyDialog = new ServerBusyDialog(this);
		newGameDialog = new NewGameDialog(this);

		// getPlayerName is modal and blocks here, so communication starts only after the dialog
		// closes.
		startCommunication(getPlayerName());
	}

	/**
	 * Starts the client. The constructor starts the communication on a thread of its own and
	 * returns; it runs here on the main thread, not on the event thread.
	 * @param args an optional host name of the game server, default localhost
	 */
	public static void main(String[] args) {
		new HumanClient(args.length > 0 ? args[0] : "localhost");
	}

	private void loadPrefs() {
		for (int p = 0; PREFERENCE_PROPERTIES.length > p; p++) {
			PREFERENCE_PROPERTIES[p].readFrom(preferences);
		}
		if (!PP_FRAME_BOUNDS.setWindowBounds(this)) {
			// if the saved bounds are not usable, fill the usable screen area
			Dimension screenSize = getToolkit().getScreenSize();
			Insets insets = getToolkit().getScreenInsets(getGraphicsConfiguration());
			setBounds(
					insets.left,
					insets.top,
					screenSize.width - insets.left - insets.right,
					screenSize.height - insets.top - insets.bottom
			);
		}
	}

	private void savePrefs() {
		PP_FRAME_BOUNDS.storeWindowBounds(preferences, this);
		for (int p = 0; PREFERENCE_PROPERTIES.length > p; p++) {
			PREFERENCE_PROPERTIES[p].storeTo(preferences);
		}
		try {
			preferences.flush();
		} catch (BackingStoreException e) { /* give up */ }
	}

	private void startCommunication(String playerName) {
		try {
			// A null name, meaning the name option is off, uses the constructor without a name.
			com = playerName == null
					? new Communication(hostname, false)
					: new Communication(hostname, false, NAME_PREFIX + playerName);
			com.addFrameListener(frameDisplay);
			com.addFrameListener(this);
			com.addServerStateListener(this);
			Thread comThread = new Thread(com, "Communication");
			// A failure on this thread reports the error and ends the process with code 2
			// directly, without saving preferences as exit does.
			comThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread t, Throwable e) {
					System.err.println("Communication thread passed out.");
					showError(e);
					System.exit(2);
				}
			});
			comThread.start();
		} catch (IOException e) {
			showError(e);
			exit(2);
		}
	}

	/**
	 * Returns null when the name option is off, and "" when it is on but no name is stored;
	 * cancelling calls exit(0), which inside an applet returns and lets the method continue.
	 */
	private String getPlayerName() {
		final SettingsDialog dialog;
		dialog = new SettingsDialog(
				frameDisplay,
				I18n.getString("diaSettings"),
				PP_DIA_SETTINGS_BOUNDS,
				PREFERENCES_ALL.getEditorProvider(I18n.getDefaultLocale())
		);
		dialog.setModal(true);
		dialog.setVisible(true);
		if (dialog.isUserCancelled()) {
			exit(0);
		}
		if (PP_MODIFIED_MAME.getValue()) {
			String playerName = PP_PLAYER_NAME.getValue();
			if (playerName == null) {
				playerName = "";
			}
			return playerName;
		} else {
			return null;
		}
	}

	void restart() {
		com.restart();
	}

	void exit(int code) {
		savePrefs();
		if (!Utility.areWeInAnApplet()) {
			System.exit(code);
		}
	}

	/**
	 * Sending the current mask with every frame keeps a held button set frame after frame until
	 * its key is released.
	 */
	public void frameReceived(FrameInfo frame) {
		com.setButtons(keyMask);
	}

	public void serverStateChanged(final Communication.ServerState oldState, final Communication.ServerState newState) {
		// The dialogs are touched only on the event thread; states other than the three cases
		// leave them unchanged.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				switch (newState) {
					case SERVER_BUSY:
						newGameDialog.setVisible(false);
						serverBusyDialog.setVisible(true);
						break;
					case IN_GAME:
						newGameDialog.setVisible(false);
						serverBusyDialog.setVisible(false);
						break;
					case GAME_OVER:
						// initialize keyboard
						keyMask = 0;
						// Key events queued before this moment are ignored by the key listeners.
						lastGameFinish = System.currentTimeMillis();
						serverBusyDialog.setVisible(false);
						newGameDialog.setVisible(true);
						break;
					default:
						break;
				}
			}
		});
	}

	public void framesToWaitUpdate(int framesToWait) {
		// Converts frames into groups of 60, rounding up: 61 frames give 2, 60 give 1, and 0 gives
		// 0.
		serverBusyDialog.refreshTimeToWait((framesToWait + 59) / 60);
	}

	public void exceptionOccured(AWTEvent event, Throwable exception) {
		showError(exception);
	}

	/**
	 * Prefers the message localized for this window's locale for a ResourcedException, otherwise
	 * getMessage, and falls back to toString when the message is null or empty.
	 */
	public void showError(Throwable x) {
		x.printStackTrace();
		repaint();
		// don't use getLocalizedMessage: here, we handle the localization by ourselves
		String msg;
		if (x instanceof ResourcedException) {
			ResourcedException rx = (ResourcedException) x;
			msg = rx.getMessage(getLocale());
		} else {
			msg = x.getMessage();
		}
		if (msg == null || msg.length() == 0) {
			msg = x.toString();
		}
		showError(msg);
	}

	public void showError(String msg) {
		JOptionPane.showMessageDialog(
				this,
				msg,
				I18n.getString("diaError"),
				JOptionPane.ERROR_MESSAGE
		);
	}

	public void keyTyped(KeyEvent e) {
		// do nothing
	}

	/**
	 * Each mapped key owns one distinct bit (space 1, O 2, I 4, W 8, Q 16, 1 32); unmapped keys
	 * give 0 and leave the mask unchanged.
	 */
	private static int keyCodeToMameButton(int keyCode) {
		switch (keyCode) {
			case KeyEvent.VK_SPACE:
				return 1;
			case KeyEvent.VK_W:
				return 8;
			case KeyEvent.VK_O:
				return 2;
			case KeyEvent.VK_I:
				return 4;
			case KeyEvent.VK_1:
				return 32;
			case KeyEvent.VK_Q: // Q for Quarter
				return 16;
		}
		return 0;
	}

	public void keyPressed(KeyEvent e) {
		// E.g. with a game over at time 1000, a queued key event stamped 990 clears the mask
		// instead of setting a bit.
		if (lastGameFinish != null && e.getWhen() <= lastGameFinish) {
			keyMask = 0;
		} else {
			keyMask |= keyCodeToMameButton(e.getKeyCode());
		}
	}

	public void keyReleased(KeyEvent e) {
		if (lastGameFinish != null && e.getWhen() <= lastGameFinish) {
			keyMask = 0;
		} else {
			// AND with the complement clears only this key's bit, so other held keys stay set.
			keyMask &= ~keyCodeToMameButton(e.getKeyCode());
		}
	}
}
