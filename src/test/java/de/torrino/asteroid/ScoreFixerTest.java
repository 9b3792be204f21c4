/*
 * Feeds ScoreFixer a list that grows one frame at a time, the way frames arrive, and checks the
 * scores it writes back into the frames. The score text sits at the same coordinates in every
 * frame, and a second text can mark the game's end.
 */
package de.torrino.asteroid;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.junit.Test;

public class ScoreFixerTest {

    private static FrameInfo frame(int index, String score, String message) {
        FrameBuilder builder = new FrameBuilder().text(100, 876, score);
        if (message != null) {
            builder.text(400, 600, message);
        }
        return builder.frame(index);
    }

    /**
     * Uses a new fixer and a new list on every call, so the second pass in the test starts from
     * the scores the first pass left behind.
     */
    private static void run(List<FrameInfo> all) {
        ScoreFixer fixer = new ScoreFixer();
        LinkedList<FrameInfo> frames = new LinkedList<FrameInfo>();
        for (FrameInfo frame : all) {
            frames.add(frame);
            // Called after every add, so the fixer sees each growing prefix of the list.
            fixer.prepareFrames(frames);
        }
    }

    @Test
    public void addsTheRolloversOfAGameOnlyOnce() {
        List<FrameInfo> all = new ArrayList<FrameInfo>();
        all.add(frame(0, "99980", null));
        all.add(frame(1, "   20", null));
        all.add(frame(2, "  120", null));
        all.add(frame(3, "  120", "GAME 0VER"));
        all.add(frame(4, "  120", "PUSH START"));
        all.add(frame(5, "    0", null));
        all.add(frame(6, "   50", null));
        // Going from 99980 down to 20 counts as one rollover, giving 100000 + 20 = 100020 and
        // later 100120; after the game-over texts the score 0 starts a new game with no carry.
        int[] expected = { 99980, 100020, 100120, 100120, 100120, 0, 50 };
        // The second pass runs over frames already corrected, and must not add the rollover a
        // second time.
        for (int pass = 0; pass < 2; pass++) {
            run(all);
            for (int i = 0; i < expected.length; i++) {
                assertEquals("frame " + i, expected[i], all.get(i).getScore());
            }
        }
    }
}
