/*
 * Checks that the velocity preparers work out motion and carry identities from frame to frame.
 * Each test adds frames one at a time to a list and calls prepareFrames after every add, then
 * reads velocity, identity, lifetime and bullet count from the newest frame.
 * SimpleVelocityPreparer only passes on identities set in the first frame, while
 * DknVelocityPreparer must hand out its own and keep them.
 */
package de.torrino.asteroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.zendavex.asteroids.DknVelocityPreparer;
import java.util.LinkedList;
import org.junit.Test;

public class VelocityPreparerTest {

    /** Frame i: a large asteroid moving by (3, 2), a medium one standing, a bullet moving by (7, -5). */
    private static FrameInfo frame(int i) {
        // The moving asteroid starts at (100, 200) and the bullet at x 1020, so frame 1 already
        // puts the bullet past 1023.
        return new FrameBuilder().asteroid(100 + 3 * i, 200 + 2 * i, 0x8F3, 0).asteroid(600, 600, 0x8F3, 15)
                .bullet(1020 + 7 * i, 500 - 5 * i).frame(i);
    }

    @Test
    public void simplePreparerHandsOnVelocityAndIdentity() {
        SimpleVelocityPreparer preparer = new SimpleVelocityPreparer();
        LinkedList<FrameInfo> frames = new LinkedList<FrameInfo>();
        for (int i = 0; i < 3; i++) {
            frames.add(frame(i));
            // Identities are set only in frame 0, so any identity found in later frames was passed
            // on by the preparer.
            if (i == 0) {
                frames.getLast().getAsteroids().get(0).setIdentity(42);
                frames.getLast().getBullets().get(0).setIdentity(7);
            }
            preparer.prepareFrames(frames);
        }
        Asteroid ast = frames.getLast().getAsteroids().get(0);
        assertEquals(Integer.valueOf(42), ast.getIdentity());
        assertEquals(3.0, ast.getVelocityX(), 0);
        assertEquals(2.0, ast.getVelocityY(), 0);
        Bullet bullet = frames.getLast().getBullets().get(0);
        assertEquals(Integer.valueOf(7), bullet.getIdentity());
        // the bullet wrapped from x 1027 to 3
        assertEquals(7.0, bullet.getVelocityX(), 0);
        // The bullet is in all three prepared frames, and its lifetime must count them as 3.
        assertEquals(3, bullet.getLifetime());
    }

    @Test
    public void dknPreparerGivesIdentitiesAndKeepsThem() {
        DknVelocityPreparer preparer = new DknVelocityPreparer();
        LinkedList<FrameInfo> frames = new LinkedList<FrameInfo>();
        // The Dkn preparer picks the identity itself, so the value is taken from frame 1 and later
        // compared with the one in frame 3.
        Integer moving = null;
        for (int i = 0; i < 4; i++) {
            frames.add(frame(i));
            if (i == 0) {
                frames.getLast().getBullets().get(0).setIdentity(7);
            }
            preparer.prepareFrames(frames);
            if (i == 1) {
                moving = frames.getLast().getAsteroids().get(0).getIdentity();
                assertNotNull(moving);
            }
        }
        FrameInfo last = frames.getLast();
        Asteroid ast = last.getAsteroids().get(0);
        assertEquals(moving, ast.getIdentity());
        assertEquals(3.0, ast.getVelocityX(), 0);
        assertEquals(2.0, ast.getVelocityY(), 0);
        // The standing asteroid gets an identity too, not only the moving one.
        assertNotNull(last.getAsteroids().get(1).getIdentity());
        assertEquals(Integer.valueOf(7), last.getBullets().get(0).getIdentity());
        // With the single bullet carrying identity 7, the frame counts exactly one ship bullet.
        assertEquals(1, last.getShipBulletCount());
    }

    /** Both old bullets lie near the first new one; each new bullet takes from one old bullet. */
    @Test
    public void dknPreparerPairsEachBulletOnce() {
        // The new bullet at 104 is 4 from old bullet 1 at 100 and 6 from old bullet 2 at 110; the
        // one at 115 is 5 from bullet 2. The right pairing gives velocities 4 and 5, and bullet 2
        // must not also be paired with 104.
        DknVelocityPreparer preparer = new DknVelocityPreparer();
        LinkedList<FrameInfo> frames = new LinkedList<FrameInfo>();
        frames.add(new FrameBuilder().bullet(100, 100).bullet(110, 100).frame(0));
        frames.getLast().getBullets().get(0).setIdentity(1);
        frames.getLast().getBullets().get(1).setIdentity(2);
        preparer.prepareFrames(frames);
        frames.add(new FrameBuilder().bullet(104, 100).bullet(115, 100).frame(1));
        preparer.prepareFrames(frames);
        Bullet first = frames.getLast().getBullets().get(0);
        Bullet second = frames.getLast().getBullets().get(1);
        assertEquals(4.0, first.getVelocityX(), 0);
        assertEquals(5.0, second.getVelocityX(), 0);
        assertEquals(Integer.valueOf(1), first.getIdentity());
        assertEquals(Integer.valueOf(2), second.getIdentity());
    }
}
