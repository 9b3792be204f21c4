/*
 * Runs player strategies against a local GameServer and checks the buttons they push and what the
 * server's frames show. play wraps a Communication whose pushButton ORs every button into mask,
 * and a frame listener stores mask beside each frame, clears it and wakes the test thread once the
 * condition holds. So pushed and frames grow in step, and pushed.get(i) holds the buttons pushed
 * since the frame before frame i. The last test runs the player in a second JVM through
 * Communication's main and reads its console output instead.
 */
package de.torrino.asteroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import de.torrino.asteroid.analysis.DumpFile;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import stubs.GameServer;

/**
 * The players against the game server stand-in on localhost.
 */
public class PlayerTest {
    /**
     * Gives each test's server a fresh dump directory, which the sample player test lists
     * afterwards.
     */
    @Rule
    public TemporaryFolder dumps = new TemporaryFolder();

    /**
     * Volatile because the first test creates the server on a Timer thread while closeServer reads
     * it on the test thread.
     */
    private volatile GameServer server;

    /** The buttons the players pushed for each frame, with the frame. */
    private final List<Integer> pushed = new ArrayList<Integer>();
    /**
     * Kept parallel to pushed: the same index names the same frame in both lists.
     */
    private final List<FrameInfo> frames = new ArrayList<FrameInfo>();
    /**
     * Collects the buttons pushed since the last frame; the frame listener copies it into pushed
     * and resets it to 0.
     */
    private int mask;

    private void startServer(int lives, int framesPerSecond) {
        // The dump directory is the rule's root, so the dump files land where the sample test
        // looks for them.
        server = new GameServer(1, lives, framesPerSecond, dumps.getRoot());
        server.start();
    }

    @After
    public void closeServer() {
        server.close();
    }

    /** Plays with the starter's player until a frame meets the condition. */
    private void play(PlayerStarter starter, Predicate<FrameInfo> until) throws Exception {
        // The subclass only watches the buttons; super.pushButton still sends them, so the player
        // works as it would without the test.
        Communication com = new Communication("localhost", true) {
            @Override
            public void pushButton(int button) {
                mask |= button;
                super.pushButton(button);
            }
        };
        // The player is started before the recording listener is added.
        starter.startPlayer(com);
        // One array serves as both lock and flag, since the lambda can only capture an effectively
        // final variable.
        final boolean[] done = new boolean[1];
        com.addFrameListener(frame -> {
            // The listener and the waiting test thread share this lock, so the lists and done[0]
            // are changed and read under it.
            synchronized (done) {
                pushed.add(mask);
                frames.add(frame);
                mask = 0;
                if (until.test(frame)) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        Thread thread = new Thread(com);
        thread.start();
        synchronized (done) {
            // The loop rechecks the flag, so a spurious wakeup cannot end the wait early.
            while (!done[0]) {
                done.wait();
            }
        }
        // Interrupting ends the communication thread, and join makes sure it has finished before
        // the test reads the lists.
        thread.interrupt();
        thread.join();
    }

    /**
     * Matches substrings, so " XX " is found inside a longer text line.
     */
    private static boolean showsText(FrameInfo frame, String text) {
        for (Text t : frame.getTexts()) {
            if (t.getText().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test(timeout = 60000)
    public void stupidPlayerThrustsAlwaysAndFiresEverySecondFrame() throws Exception {
        // the player starts a moment before the server listens
        new java.util.Timer(true).schedule(new java.util.TimerTask() {
            // Runs on the daemon timer thread 1500 ms after scheduling, so the player has to cope
            // with no server answering at first.
            public void run() {
                startServer(3, 60);
            }
        }, 1500);
        final int[] shipFrames = new int[1];
        // Short-circuit evaluation means the counter only goes up for frames with a running game
        // and a ship, and playing stops at the 60th such frame.
        play(new StupidPlayerStarter(), frame -> frame.isGameRunning() && frame.getSpaceShip() != null && ++shipFrames[0] == 60);
        List<Integer> inGame = new ArrayList<Integer>();
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i).isGameRunning() && frames.get(i).getSpaceShip() != null) {
                inGame.add(pushed.get(i));
            }
        }
        for (int i = 0; i < inGame.size(); i++) {
            // The first in-game frame must carry 4 and the next 6, alternating from there: for
            // example in-game frames 0, 1, 2 expect 4, 6, 4.
            assertEquals("frame " + i, i % 2 == 0 ? 4 : 6, (int) inGame.get(i));
        }
        // thrust moved the ship away from the centre, the shots fly
        FrameInfo last = frames.get(frames.size() - 1);
        // A squared distance above 100 means the ship ended more than 10 units from (512, 512).
        assertTrue(last.getSpaceShip().getSquaredDistance(512.0, 512.0) > 100);
        assertTrue(last.getBullets().size() > 0);
    }

    @Test(timeout = 300000)
    public void samplePlayerAimsScoresAndEntersItsName() throws Exception {
        // One life at 480 frames per second lets the game end quickly.
        startServer(1, 480);
        // Playing stops only after the game has ended and some text contains " XX ".
        play(new SamplePlayerStarter(), frame -> !frame.isGameRunning() && showsText(frame, " XX "));
        int maxScore = 0;
        boolean turned = false;
        for (int i = 0; i < frames.size(); i++) {
            maxScore = Math.max(maxScore, frames.get(i).getScore());
            // The test counts bits 8 and 16 as turning, and at least one of them must have been
            // pushed in some frame.
            turned |= (pushed.get(i) & 24) != 0;
        }
        assertTrue(turned);
        assertTrue(maxScore > 0);
        // the stand-in recorded the game (a next one may have started), and the dump tools read it
        File[] dumpFiles = dumps.getRoot().listFiles();
        // listFiles gives no fixed order, so sorting by path makes the choice of the first dump
        // repeatable.
        java.util.Arrays.sort(dumpFiles);
        DumpFile dump = new DumpFile(dumpFiles[0].getPath());
        // Running ScoreFixer over the recorded frames must reproduce the highest score the live
        // frames showed.
        dump.runPreparerDirectly(new ScoreFixer());
        assertEquals(maxScore, dump.getLastInfo().getFrameInfo().getScore());
    }

    @Test(timeout = 300000)
    public void startRunsTheDknPlayerAndPrintsItsStatistics() throws Exception {
        startServer(1, 300);
        // Starts a separate JVM with the same java.home and class path, running Communication's
        // main with "-p DknPlayerStarter"; stderr is merged into the output read below.
        Process player = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Communication.class.getName(), "-p", "DknPlayerStarter")
                .redirectErrorStream(true).start();
        List<String> lines = new ArrayList<String>();
        try (BufferedReader output = new BufferedReader(new InputStreamReader(player.getInputStream()))) {
            String line;
            // Lines are read until one starts with the GAME_OVER state, and the test's timeout
            // bounds the wait.
            do {
                line = output.readLine();
                lines.add(line);
            } while (!line.startsWith("New server state: GAME_OVER"));
        } catch (IOException e) {
            throw e;
        } finally {
            // Destroying and waiting in finally keeps the child JVM from outliving the test, even
            // when reading fails.
            player.destroy();
            player.waitFor();
        }
        assertEquals("New server state: IN_GAME", lines.get(0));
        // The last element is the GAME_OVER line, so the statistics must be the line just before
        // it.
        String statistics = lines.get(lines.size() - 2);
        assertTrue(statistics, statistics.startsWith("Statistics: "));
        // For "Statistics: a=1 b=2 c=5" the split gives "Statistics: a", "1 b", "2 c", "5", so
        // element 3 must be the bare last value, and it must be positive.
        assertTrue(statistics, Integer.parseInt(statistics.split("=")[3]) > 0);
    }
}
