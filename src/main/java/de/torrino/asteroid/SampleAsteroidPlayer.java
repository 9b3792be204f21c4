package de.torrino.asteroid;

import java.awt.Point;

/**
 * Sample player that turns towards the nearest target and shoots.
 */
public class SampleAsteroidPlayer implements FrameListener, GameData {

    /** We need the Communication object to interact with the game */
    private Communication com;

    /**
     * Create a new player.
     * @param com the {@link Communication} object
     */
    public SampleAsteroidPlayer(Communication com) {
        // Installing the preparer here means every player built by this constructor gets prepared
        // frames without the starter having to set anything up.
        this.com = com;
        // initialize the Communication such that it gives us some easier classified frames
        com.setFramePreparer(new FramePreparerSequence(new SimpleVelocityPreparer(), new ScoreFixer()));
        // add a listener to the Communication to add a HallOfFame entry if called
        com.addFrameListener(new HallOfFameFiller(com, "xx"));
    }

    /** The shot state. */
    private boolean shot;

    /**
     * Performs the communication.
     * @param frame the immutable {@link FrameInfo} base information that was delivered by the game.
     */
    public void frameReceived(FrameInfo frame) {
        // ignore empty frames
        if (frame == null) {
            return;
        }
        SpaceShip ship = frame.getSpaceShip();
        // ignore frames without a ship
        if (ship == null) {
            return;
        }

        // Find any target, either an asteroid, or the ufo
        MovingGameObject target = findNearestTarget(ship, frame);

        // A null target means nothing lies within the 400-unit search limit of findNearestTarget,
        // even though targets may exist farther away.
        if (target == null) {
            // no target in range, but there are targets somewhere
            if (frame.getTargetCount() > 0) {
                com.pushButton(4);
            }
        } else {
            // okay, we have a target, so we try to aim it
            Point aim = ship.getDelta(target);
            // the target is very near
            int dist2 = aim.x * aim.x + aim.y * aim.y;
            // The squared length is compared with 31 * 31 = 961, so no square root is needed; any
            // target closer than 31 units gets button 1 instead of a turn.
            if (dist2 < (31 * 31)) {
                com.pushButton(1);
            } else {
                // check on which side of the ship's direction the target lies
                if (ship.getDirX() * aim.y - ship.getDirY() * aim.x > 0) {
                    // turn left
                    com.pushButton(16);
                } else {
                    // turn right
                    com.pushButton(8);
                }
            }
        }
        // Shoot with every second frame
        com.setButton(2, shot);
        // The fire button alternates on and off from frame to frame, starting off because shot is
        // initially false.
        shot = !shot;
    }

    /**
     * Finds any target, either an asteroid, or the ufo
     * @param ship our own spaceship
     * @param frame the immutable {@link FrameInfo} base information that was delivered by the game.
     * @return the nearest target or {@code null} for no targets
     */
    private static MovingGameObject findNearestTarget(SpaceShip ship, FrameInfo frame) {
        MovingGameObject result = null;
        // The limit is 400 * 400 = 160000; only targets whose adjusted squared distance falls
        // below it are candidates, and ties keep the earlier object.
        int minDist2 = 400 * 400;
        for (Asteroid ast : frame.getAsteroids()) {
            // Subtracting the squared size favours large objects: a squared distance of 2500 and a
            // squared size of 900 rank as 1600. The value can be negative when the objects
            // overlap.
            int dist2 = ship.getSquaredDistance(ast) - ast.getSquaredSize();
            if (dist2 < minDist2) {
                minDist2 = dist2;
                result = ast;
            }
        }
        Ufo ufo = frame.getUfo();
        if (ufo != null) {
            // The ufo is ranked by the same adjusted measure, so it replaces an asteroid only if
            // it is strictly nearer.
            int dist2 = ship.getSquaredDistance(ufo) - ufo.getSquaredSize();
            if (dist2 < minDist2) {
                result = ufo;
            }
        }
        // This is null when no object got below the limit, including a frame with no asteroids and
        // no ufo.
        return result;
    }
    
}
