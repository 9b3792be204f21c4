/*
 * Tests how FrameInfo decodes packets built with FrameBuilder, the wrap-around distance and
 * velocity arithmetic of game objects, and the geometry of the ship shape and of ship explosions.
 */
package de.torrino.asteroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import org.junit.Test;

public class FrameInfoTest {

    @Test
    public void decodesWhatTheFrameShows() {
        // The score is written with a leading space, and the three 0xA6D calls at 20,840 are what
        // the assertions below count as three remaining ships.
        FrameInfo frame = new FrameBuilder()
                .text(100, 876, " 12340")
                .asteroid(100, 200, 0x8F3, 0).asteroid(300, 400, 0x8FF, 15).asteroid(500, 600, 0x91A, 14)
                .asteroid(700, 800, 0x90D, 0)
                .labs(600, 300, 14).jsrl(0x929)
                .ship(512, 512, 64)
                .bullet(40, 150)
                .labs(20, 840, 0).jsrl(0xA6D).jsrl(0xA6D).jsrl(0xA6D)
                .labs(200, 200, 0).jsrl(0x896)
                .text(300, 500, "HIGH SCORE")
                .frame(7);
        assertEquals(7, frame.getId());
        assertTrue(frame.isGameRunning());
        assertEquals(12340, frame.getScore());
        assertEquals(3, frame.getNrShips());

        SpaceShip ship = frame.getSpaceShip();
        assertEquals(new Point(512, 512), ship.getLocation());
        assertEquals(FrameInfo.SHOOTING_DIRECTIONS[64].getShipDirection(), ship.getDirection());

        assertEquals(4, frame.getAsteroids().size());
        // Each row holds x, y, type, size and score: scale 0 gives size 32 and 20 points, 15 gives
        // 16 and 50, and 14 gives 8 and 100.
        int[][] expected = { { 100, 200, 1, 32, 20 }, { 300, 400, 2, 16, 50 }, { 500, 600, 4, 8, 100 }, { 700, 800, 3, 32, 20 } };
        for (int i = 0; i < expected.length; i++) {
            Asteroid ast = frame.getAsteroids().get(i);
            assertEquals(new Point(expected[i][0], expected[i][1]), ast.getLocation());
            assertEquals(expected[i][2], ast.getType());
            assertEquals(expected[i][3], ast.getSize());
            assertEquals(expected[i][4], ast.getScore());
        }
        // At scale 14 the saucer is decoded with size 8 and 1000 points; the next test shows that
        // scale 15 gives 16 and 200.
        assertEquals(8, frame.getUfo().getSize());
        assertEquals(1000, frame.getUfo().getScore());
        assertEquals(new Point(40, 150), frame.getBullets().get(0).getLocation());
        assertEquals(1, frame.getExplosions().size());
        // Index 1 is the second text, because the score is the first; the 0 written in place of O
        // reads back unchanged.
        assertEquals("HIGH SC0RE", frame.getTexts().get(1).getText());
        // 5 matches the four asteroids plus the saucer, and 6 matches those plus the bullet.
        assertEquals(5, frame.getTargetCount());
        assertEquals(6, frame.getPotentiallyDangerousObjects().size());
    }

    @Test
    public void largeSaucerAndAttractMode() {
        // With no ship and PUSH START shown, the frame is not running and its score is 0.
        FrameInfo frame = new FrameBuilder().labs(600, 300, 15).jsrl(0x929).text(400, 600, "PUSH START").frame(0);
        assertEquals(16, frame.getUfo().getSize());
        assertEquals(200, frame.getUfo().getScore());
        assertFalse(frame.isGameRunning());
        assertNull(frame.getSpaceShip());
        assertEquals(0, frame.getScore());
    }

    @Test
    public void distancesWrapAroundTheField() {
        Asteroid a = new Asteroid(1020, 130, 1, 8);
        Asteroid b = new Asteroid(4, 890, 1, 8);
        // The field wraps: x from 1020 to 4 is +8 on a width of 1024, and y from 130 to 890 is -8
        // on a height of 768, so the squared distance is 64 + 64 = 128.
        assertEquals(new Point(8, -8), a.getDelta(b));
        assertEquals(128, a.getSquaredDistance(b));
        // The velocity equals the same delta per frame, (8, -8).
        b.setVelocityFromDelta(a);
        assertEquals(8.0, b.getVelocityX(), 0);
        assertEquals(-8.0, b.getVelocityY(), 0);
    }

    @Test
    public void shipPointsAlongItsDirection() {
        // Direction 0 points along +x, so the shape reaches x = 14.
        assertEquals(14, SpaceShip.getShipShape(0, 0, 0, false).getBounds2D().getMaxX(), 1e-9);
    }

    @Test
    public void shipExplosionBoundsLieWhereItIsDrawn() {
        ShipExplosion explosion = new ShipExplosion(500, 300);
        explosion.addLine(0, 0, 10, 6);
        // The line from 0,0 to 10,6 is offset by the explosion's position 500,300, so its midpoint
        // 505,303 must lie inside the bounds.
        assertTrue(explosion.getBounds().contains(505, 303));
    }
}
