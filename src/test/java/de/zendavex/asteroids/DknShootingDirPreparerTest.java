/*
 * Checks how DknShootingDirPreparer resynchronises the low-level shooting direction with the
 * ship's heading, and how one left turn counts across the byte's wrap.
 */
package de.zendavex.asteroids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.torrino.asteroid.FrameBuilder;
import de.torrino.asteroid.FrameInfo;
import de.torrino.util.Tools;
import java.util.LinkedList;
import org.junit.Test;

public class DknShootingDirPreparerTest {

    @Test
    public void resynchronisesAWrongDirection() {
        LinkedList<FrameInfo> frames = new LinkedList<FrameInfo>();
        frames.add(new FrameBuilder().ship(500, 500, 40).frame(0));
        new DknShootingDirPreparer().prepareFrames(frames);
        FrameInfo frame = frames.getLast();
        int direction = Tools.byteToUnsigned(frame.getShootingDirectionLowLevel());
        // Ship directions are compared rather than indices, so any direction index that draws the
        // same ship heading as index 40 passes.
        assertEquals(FrameInfo.SHOOTING_DIRECTIONS[40].getShipDirection(), FrameInfo.SHOOTING_DIRECTIONS[direction].getShipDirection());
        assertTrue(frame.getDecisionData().getSynchInfo().startsWith("Resynchronized to: " + direction));
    }

    @Test
    public void aLeftTurnFrom255To0IsOneStep() {
        FrameInfo frame = new FrameBuilder().ship(500, 500, 255).frame(0);
        // The direction byte starts at its top value 255, so the expected turn of 1 requires the
        // extract to count this left turn as one step rather than as a jump across the byte range.
        frame.setBothShootingDirectionsLowLevel((byte) 255);
        frame.turnNextShootingDirectionLeft();
        assertEquals(1, new DknShootingDirPreparer.FrameInfoExtract(frame).getTurn());
    }
}
