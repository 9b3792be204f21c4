package de.torrino.asteroid.human;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.torrino.asteroid.Communication;
import de.torrino.asteroid.FrameDisplay;
import de.torrino.asteroid.FrameInfo;
import de.torrino.util.settings.swing.SettingsDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.GameServer;

/**
 * The human client's jobs, played against the game server stand-in. The client talks to it
 * through a relay on 127.0.0.2 that records what the client sends and the frames it gets.
 */
public class HumanClientTest {
	/** Turns System.exit into an exception that tells the status. */
	static class NoExit extends SecurityManager {
		/**
		 * Allowing every other permission means installing this manager changes only how exit
		 * behaves.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			// The message carries the status, so tests compare against "exit 0".
			throw new SecurityException("exit " + status);
		}
	}

	/** Relays UDP between the client (on 127.0.0.2:1979) and the stand-in, keeping what passes. */
	static class Relay {
		final DatagramSocket front = new DatagramSocket(new InetSocketAddress("127.0.0.2", 1979));
		final DatagramSocket back = new DatagramSocket();
		/**
		 * Copy-on-write because the relay thread adds packets while test threads stream over them.
		 */
		final List<byte[]> sent = new CopyOnWriteArrayList<>();
		volatile FrameInfo lastFrame;
		volatile SocketAddress client;

		Relay() throws Exception {
			back.connect(new InetSocketAddress("127.0.0.1", 1979));
			// Forwards from client to server. The packet buffer is reused, so each payload is
			// copied before it is kept; packets longer than 64 bytes are truncated. The sender's
			// address is remembered so replies can go back to it.
			daemon(() -> {
				DatagramPacket p = new DatagramPacket(new byte[64], 64);
				while (true) {
					front.receive(p);
					client = p.getSocketAddress();
					sent.add(java.util.Arrays.copyOf(p.getData(), p.getLength()));
					back.send(new DatagramPacket(p.getData(), p.getLength()));
				}
			});
			daemon(() -> {
				// Forwards from server to client. Only 1026-byte packets are parsed as frames, and
				// the data is cloned because the next receive overwrites the buffer; shorter
				// packets are only passed on.
				DatagramPacket p = new DatagramPacket(new byte[1026], 1026);
				while (true) {
					back.receive(p);
					if (p.getLength() == 1026)
						lastFrame = new FrameInfo(0, 0, p.getData().clone());
					front.send(new DatagramPacket(p.getData(), p.getLength(), client));
				}
			});
		}

		boolean sentKeys(int button) {
			// A key packet here is 8 bytes with 'c' at index 0, 'm' at index 2 and the button mask
			// at index 6; any such packet with the given bit counts.
			return sent.stream().anyMatch(b -> b.length == 8 && b[0] == 'c' && b[2] == 'm' && (b[6] & button) != 0);
		}

		void close() {
			// Closing the sockets makes the blocked receive calls throw, which ends both relay
			// threads through daemon's catch.
			front.close();
			back.close();
		}
	}

	interface Action {
		void run() throws Exception;
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GameServer server;
	private Relay relay;
	private Thread client;
	private volatile Throwable clientEnd;

	@BeforeClass
	public static void noExit() {
		System.setSecurityManager(new NoExit());
	}

	@AfterClass
	public static void exitAgain() {
		System.setSecurityManager(null);
	}

	/**
	 * Any exception ends the thread quietly, and the daemon flag keeps leftover threads from
	 * holding the JVM open.
	 */
	static void daemon(Action action) {
		Thread t = new Thread(() -> {
			try {
				action.run();
			} catch (Exception e) {
				// closed
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Checks every 50 ms for up to 30 seconds, then fails naming what was awaited.
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
		}
	}

	public static Window showing(Class<? extends Window> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return w;
		return null;
	}

	/**
	 * Depth-first search that returns the first component of the type, or null.
	 */
	static <T extends Component> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Matches the button's text exactly, searching nested containers depth-first; a matching
	 * subtree is searched a second time to return the button.
	 */
	public static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container && button((Container) child, text) != null)
				return button((Container) child, text);
		}
		return null;
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private void startServer(int lives, int framesPerSecond) throws Exception {
		// newFolder gives each server its own dump directory, and the relay is started after the
		// server.
		server = new GameServer(1, lives, framesPerSecond, tmp.newFolder());
		server.start();
		relay = new Relay();
	}

	/** Starts the client as its main does, on a thread of its own, and waits for the settings. */
	private SettingsDialog startClient() throws Exception {
		client = new Thread(() -> {
			try {
				HumanClient.main(new String[]{"127.0.0.2"});
			} catch (Throwable t) {
				// Catches Throwable so that the SecurityException from NoExit is kept for
				// cancelEndsTheProgram to check.
				clientEnd = t;
			}
		});
		client.start();
		await("the settings dialog", () -> showing(SettingsDialog.class) != null);
		return (SettingsDialog) showing(SettingsDialog.class);
	}

	/** Fills in the settings dialog and presses OK. */
	private HumanClient settle(String name, boolean modifiedMame) throws Exception {
		SettingsDialog dialog = startClient();
		onEdt(() -> {
			// The dialog's first text field takes the name and its first check box the
			// modified-MAME setting.
			find(dialog, JTextField.class).setText(name);
			find(dialog, JCheckBox.class).setSelected(modifiedMame);
			// The OK button is found by the look and feel's OptionPane text, so the lookup follows
			// the current locale.
			button(dialog, UIManager.getString("OptionPane.okButtonText")).doClick();
		});
		// The settings dialog's owner is the HumanClient window.
		return (HumanClient) dialog.getOwner();
	}

	private void key(HumanClient c, int id, int keyCode) throws Exception {
		// Dispatched on the event dispatch thread with no modifiers and no key character.
		onEdt(() -> c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	@After
	public void tearDown() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		if (server != null)
			server.close();
		if (relay != null)
			relay.close();
		// the client's communication runs on a thread of its own and ends when interrupted
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("Communication")) {
				t.interrupt();
				t.join(10000);
			}
		if (client != null)
			client.join(10000);
	}

	@Test
	public void showsFramesAndSendsHeldKeys() throws Exception {
		startServer(3, 60);
		HumanClient c = settle("Ann", false);
		FrameDisplay display = find(c.getContentPane(), FrameDisplay.class);
		await("a frame", () -> relay.lastFrame != null);
		await("a frame painted", () -> {
			// Paints the display into an off-screen image; masking off alpha, any pixel that is
			// not black counts as a drawn frame.
			BufferedImage image = new BufferedImage(display.getWidth(), display.getHeight(), BufferedImage.TYPE_INT_RGB);
			try {
				onEdt(() -> display.paint(image.getGraphics()));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			for (int x = 0; x < image.getWidth(); x++)
				for (int y = 0; y < image.getHeight(); y++)
					if ((image.getRGB(x, y) & 0xFFFFFF) != 0)
						return true;
			return false;
		});
		// Holding 1 must send the start bit 32, and releasing it lets the game run.
		key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_1);
		await("start (32) sent", () -> relay.sentKeys(32));
		key(c, KeyEvent.KEY_RELEASED, KeyEvent.VK_1);
		await("a running game", () -> relay.lastFrame.isGameRunning());
		key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_I);
		await("thrust (4) sent", () -> relay.sentKeys(4));
		// main has returned while the game goes on
		client.join(10000);
		assertFalse(client.isAlive());
	}

	@Test
	public void cancelEndsTheProgram() throws Exception {
		startServer(3, 60);
		SettingsDialog dialog = startClient();
		onEdt(() -> button(dialog, UIManager.getString("OptionPane.cancelButtonText")).doClick());
		client.join(10000);
		// Cancel must exit with status 0 before any packet is sent.
		assertEquals("exit 0", clientEnd.getMessage());
		assertTrue(relay.sent.isEmpty());
	}

	@Test
	public void modifiedMameSendsTheName() throws Exception {
		startServer(3, 60);
		settle("Ann", true);
		await("the name", () -> relay.sent.stream().anyMatch(
				b -> new String(b, StandardCharsets.UTF_8).equals("ctname\u263b Ann")));
	}

	@Test
	public void busyDialogShowsTheWait() throws Exception {
		startServer(3, 60);
		// A second player from localhost connects first, and the half-second sleep gives it time.
		// The client connects while that player holds the server, and the test expects a busy
		// dialog with a wait time.
		Thread other = new Thread(new Communication("localhost", true));
		other.start();
		try {
			Thread.sleep(500);
			settle("Ann", false);
			await("the busy dialog", () -> showing(ServerBusyDialog.class) != null);
			JLabel label = find((Container) showing(ServerBusyDialog.class), JLabel.class);
			// The label must name a wait with at least one digit from 1 to 9 before "seconds".
			await("seconds to wait", () -> label.getText().matches(".*[1-9].*seconds.*"));
			// Passes once the label is at least as wide as its preferred size, so the text is not
			// cut.
			await("the text fitting", () -> label.getWidth() >= label.getPreferredSize().width);
		} finally {
			// a player waits for a server that is gone
			other.interrupt();
		}
	}

	@Test
	public void newGameDialogStartsANewGame() throws Exception {
		// One life at 150 frames per second lets the held thrust end the game quickly.
		startServer(1, 150);
		HumanClient c = settle("Ann", false);
		key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_1);
		await("a running game", () -> relay.lastFrame != null && relay.lastFrame.isGameRunning());
		key(c, KeyEvent.KEY_RELEASED, KeyEvent.VK_1);
		// thrust on into the asteroids
		key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_I);
		await("the new game dialog", () -> showing(NewGameDialog.class) != null);
		Window dialog = showing(NewGameDialog.class);
		onEdt(() -> button(dialog, "New game").doClick());
		await("a new game", () -> relay.lastFrame.isGameRunning());
		await("the dialog gone", () -> !dialog.isShowing());
	}

	@Test
	public void settingsAndBoundsAreReadBack() throws Exception {
		Preferences prefs = Preferences.userNodeForPackage(HumanClient.class);
		startServer(3, 60);
		HumanClient c = settle("Ann", true);
		await("a frame", () -> relay.lastFrame != null);
		Rectangle bounds = c.getBounds();
		try {
			// The closing event is dispatched on the test thread, so the System.exit(0) it leads
			// to arrives here as NoExit's exception. The name and bounds must be stored in the
			// preferences before that.
			c.dispatchEvent(new WindowEvent(c, WindowEvent.WINDOW_CLOSING));
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		}
		assertEquals("Ann", prefs.get("PLAYER_NAME", null));
		assertEquals(bounds.width, prefs.getInt("MAIN_FRAME_BOUNDSW", 0));
		// Called by hand to clear windows, server, relay and threads before the second start; the
		// @After call later runs it again.
		tearDown();

		prefs.put("PLAYER_NAME", "Bob");
		prefs.putInt("MAIN_FRAME_BOUNDSX", 10);
		prefs.putInt("MAIN_FRAME_BOUNDSY", 20);
		prefs.putInt("MAIN_FRAME_BOUNDSW", 400);
		prefs.putInt("MAIN_FRAME_BOUNDSH", 300);
		// Flushed so the preferences are written before the new client reads them.
		prefs.flush();
		startServer(3, 60);
		SettingsDialog dialog = startClient();
		assertEquals("Bob", find(dialog, JTextField.class).getText());
		// The main window must take the stored bounds before the settings dialog is answered.
		assertEquals(new Rectangle(10, 20, 400, 300), dialog.getOwner().getBounds());
		assertNotNull(showing(HumanClient.class));
	}
}
