/*
 * Checks the button decisions that DknDecisionPreparer stores in a single prepared frame. Each
 * case places one asteroid, with a set velocity, near the ship. The asteroid straight ahead must
 * draw fire with no turn or jump. The one off the ship's line must draw a left turn. A hyperspace
 * jump must depend on how close a fast asteroid is.
 */
package de.zendavex.asteroids;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.torrino.asteroid.Asteroid;
import de.torrino.asteroid.FrameBuilder;
import de.torrino.asteroid.FrameInfo;
import java.util.LinkedList;
import org.junit.Test;

public class DknDecisionPreparerTest {

    /** Decides on one frame: the ship at (500, 500) pointing right, a small asteroid at (x, y) moving by (vx, 0). */
    private static DknDecisionData decide(int x, int y, double vx) {
        LinkedList<FrameInfo> frames = new LinkedList<FrameInfo>();
        frames.add(new FrameBuilder().ship(500, 500, 0).asteroid(x, y, 0x8F3, 14).frame(0));
        Asteroid asteroid = frames.getLast().getAsteroids().get(0);
        asteroid.setVelocity(vx, 0);
        asteroid.setIdentity(1);
        new DknDecisionPreparer().prepareFrames(frames);
        return frames.getLast().getDecisionData();
    }

    @Test
    public void firesAtATargetInLine() {
        DknDecisionData decision = decide(700, 500, 0.5);
        assertTrue(decision.isFire());
        assertFalse(decision.isLeft() || decision.isRight() || decision.isHyper());
    }

    @Test
    public void turnsTowardsATargetOutOfLine() {
        DknDecisionData decision = decide(500, 700, 0.5);
        assertTrue(decision.isLeft());
        assertFalse(decision.isFire() || decision.isRight());
    }

    @Test
    public void jumpsIntoHyperspaceOnlyWhenAHitIsNear() {
        // Both asteroids close in at 5 units a frame. The one 30 units away must trigger
        // hyperspace and the one 45 units away must not, so the threshold lies between these
        // distances.
        assertTrue(decide(530, 500, -5).isHyper());
        assertFalse(decide(545, 500, -5).isHyper());
    }
}
