package de.torrino.asteroid;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The connection to the game server (UDP port 1979): each frame packet becomes a
 * {@link FrameInfo} that is prepared and handed to the frame listeners, and each is answered with
 * a key packet holding the buttons the listeners set.
 */
public class Communication implements Runnable {

    /** The state of the game server as this client sees it. */
    public enum ServerState { SERVER_BUSY, IN_GAME, GAME_OVER }

    /** Is told of changes of the server state. */
    public interface ServerStateListener {
        void serverStateChanged(ServerState oldState, ServerState newState);

        /**
         * Called for each busy packet.
         * @param framesToWait the frames until this client's turn
         */
        void framesToWaitUpdate(int framesToWait);
    }

    private static final int PORT = 1979;
    /** The number of recent frames handed to the preparer. */
    private static final int MAX_FRAMES = 256;
    private static final int START = 32;

    private final DatagramSocket socket;
    private final boolean autoStart;
    private final String playerName;
    private final List<FrameListener> frameListeners = new ArrayList<FrameListener>();
    private final List<ServerStateListener> stateListeners = new ArrayList<ServerStateListener>();
    private final LinkedList<FrameInfo> frames = new LinkedList<FrameInfo>();
    private FramePreparer framePreparer;
    private ServerState state = ServerState.GAME_OVER;
    private int buttons;
    private boolean startPressed;
    private volatile boolean restart;
    private byte ping;
    private int frameIndex;

    public Communication(String hostname, boolean autoStart) throws IOException {
        this(hostname, autoStart, null);
    }

    /**
     * Connects to the game server.
     * @param hostname the server's host
     * @param autoStart whether start is pressed while no game is running
     * @param playerName the name sent to the server, or {@code null} for none
     * @throws IOException if the host is unknown or no socket can be had
     */
    public Communication(String hostname, boolean autoStart, String playerName) throws IOException {
        this.autoStart = autoStart;
        this.playerName = playerName;
        socket = new DatagramSocket();
        socket.connect(InetAddress.getByName(hostname), PORT);
        socket.setSoTimeout(1000);
    }

    public void setFramePreparer(FramePreparer framePreparer) {
        this.framePreparer = framePreparer;
    }

    public void addFrameListener(FrameListener listener) {
        frameListeners.add(listener);
    }

    public void addServerStateListener(ServerStateListener listener) {
        stateListeners.add(listener);
    }

    /** Add a button to the answer of the current frame. */
    public void pushButton(int button) {
        buttons |= button;
    }

    /** Set or clear a button of the answer of the current frame. */
    public void setButton(int button, boolean pressed) {
        buttons = pressed ? buttons | button : buttons & ~button;
    }

    /** Set all buttons of the answer of the current frame. */
    public void setButtons(int buttons) {
        this.buttons = buttons;
    }

    /** Ask for a new game: start is pressed with the next answer, and again until a game runs. */
    public void restart() {
        restart = true;
    }

    /**
     * Receive and answer frames until the thread is interrupted.
     */
    public void run() {
        byte[] data = new byte[1026];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        try {
            if (playerName != null) {
                byte[] name = playerName.getBytes(StandardCharsets.UTF_8);
                byte[] namePacket = new byte[6 + Math.min(name.length, 32)];
                System.arraycopy("ctname".getBytes(StandardCharsets.US_ASCII), 0, namePacket, 0, 6);
                System.arraycopy(name, 0, namePacket, 6, namePacket.length - 6);
                socket.send(new DatagramPacket(namePacket, namePacket.length));
            }
            try {
                sendKeys(0);
            } catch (PortUnreachableException e) {
                // the name found no server: the loop waits for one
            }
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    // nothing came: make ourselves known again
                    sendKeys(0);
                    continue;
                } catch (PortUnreachableException e) {
                    // no server listens yet: wait as long as for silence, then make ourselves known again
                    Thread.sleep(1000);
                    sendKeys(0);
                    continue;
                }
                if (packet.getLength() == 8 && new String(data, 0, 6, StandardCharsets.US_ASCII).equals("ctbusy")) {
                    setState(ServerState.SERVER_BUSY);
                    int framesToWait = (data[6] & 0xFF) | (data[7] & 0xFF) << 8;
                    for (ServerStateListener listener : stateListeners) {
                        listener.framesToWaitUpdate(framesToWait);
                    }
                    Thread.sleep(100);
                    sendKeys(0);
                } else if (packet.getLength() == data.length) {
                    frameReceived(new FrameInfo(frameIndex++, System.currentTimeMillis(), data));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            socket.close();
        }
    }

    private void frameReceived(FrameInfo frame) throws IOException {
        frames.add(frame);
        if (frames.size() > MAX_FRAMES) {
            frames.removeFirst();
        }
        if (framePreparer != null) {
            framePreparer.prepareFrames(frames);
        }
        buttons = 0;
        for (FrameListener listener : frameListeners) {
            listener.frameReceived(frame);
        }
        setState(frame.isGameRunning() ? ServerState.IN_GAME : ServerState.GAME_OVER);
        // start acts when pressed down, so it is released in between; a restart presses it until
        // a game runs
        restart &= !frame.isGameRunning();
        boolean start = (restart || autoStart) && !frame.isGameRunning() && !startPressed;
        startPressed = start;
        sendKeys(start ? buttons | START : buttons);
    }

    private void setState(ServerState newState) {
        if (newState != state) {
            ServerState oldState = state;
            state = newState;
            for (ServerStateListener listener : stateListeners) {
                listener.serverStateChanged(oldState, newState);
            }
        }
    }

    private void sendKeys(int keys) throws IOException {
        if (++ping == 0) {
            ping = 1;
        }
        byte[] keyPacket = { 'c', 't', 'm', 'a', 'm', 'e', (byte) keys, ping };
        socket.send(new DatagramPacket(keyPacket, keyPacket.length));
    }

    /**
     * Start a player: {@code [-p starter] [host]}. The starter is a class name, or the simple name
     * of one of the project's starters; without it a {@link SamplePlayerStarter} plays.
     */
    public static void main(String[] args) throws Exception {
        String starter = SamplePlayerStarter.class.getName();
        int arg = 0;
        if (args.length >= 2 && "-p".equals(args[0])) {
            starter = args[1];
            arg = 2;
        }
        String host = args.length > arg ? args[arg] : "localhost";
        Class<?> starterClass = null;
        for (String prefix : new String[] { "", "de.torrino.asteroid.", "de.zendavex.asteroids." }) {
            try {
                starterClass = Class.forName(prefix + starter);
                break;
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        if (starterClass == null) {
            System.err.println("Unknown player starter: " + starter);
            System.exit(1);
        }
        Communication com = new Communication(host, true);
        ((PlayerStarter) starterClass.getDeclaredConstructor().newInstance()).startPlayer(com);
        com.addServerStateListener(new ServerStateListener() {
            public void serverStateChanged(ServerState oldState, ServerState newState) {
                System.out.println("New server state: " + newState);
            }

            public void framesToWaitUpdate(int framesToWait) {
            }
        });
        com.run();
    }
}
