package de.zendavex.asteroids;

import de.torrino.asteroid.Asteroid;
import de.torrino.asteroid.Bullet;
import de.torrino.asteroid.FrameInfo;
import de.torrino.asteroid.FramePreparer;
import de.torrino.asteroid.SpaceShip;
import de.torrino.asteroid.Ufo;
import de.torrino.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class prepares a LinkedList of the last n FrameInfos by calculating
 * object velocities and inheriting the entity identities (which are not
 * available as such in the provided data set).
 * It tracks:
 * <ul>
 * <li>Asteroids as a group of (type, size)</li>
 * <li>Ufo (single instance)</li>
 * <li>Bullets </li>
 * </ul>
 * It is designed so that it can be derived easily to calculate and assign other
 * object features, was well. All newly created features must then be added to
 * the FrameInfo frames, of course.
 *
 * @see de.torrino.asteroid.FrameInfo
 */
public class DknVelocityPreparer implements FramePreparer {

    public DknVelocityPreparer() {
    }

    /**
     * If an object's position jumps more than 80 units in x or y, a new origin
     * position is set.
     */
    private static final int ORIGIN_RESET_MAX_XY_CHANGE = 80;

    /**
     * Tracking of the ufo angle movements greater than 10 degree, a new origin
     * position is set.
     */
    private static final double ORIGIN_RESET_UFO_ANGLE_CHANGE = 0.17453292519943295;

    private static final double NO_PAIR_BULLET_ANGLE_CHANGE = 2.9670597283903604;

    /**
     * Maximum squared distance between an asteroid's predicted position and a
     * candidate position in the next frame (6 units).
     */
    private static final int MAX_SQUARED_ASTEROID_VELOCITY = 36;
    /**
     * A bullet candidate must lie strictly within 16 units (256 = 16 squared) of the predicted
     * position.
     */
    protected static final int MAX_SQUARED_BULLET_VELOCITY = 256;

    /**
     * One counter for new ufo and asteroid identities. It only grows while this preparer lives.
     */
    private int nextId = 0;

    /**
     * Groups asteroids by (type, size) to find the asteroid of the previous
     * frame which best matches an asteroid of the current frame.
     */
    protected static class AsteroidSelector {

        /**
         * Equality is on (type, size) only and is consistent with hashCode, so all asteroids of
         * one kind share one bucket.
         */
        private static class Key {

            private final int type;
            private final int size;

            private Key(final Asteroid ast) {

                this.type = ast.getType();
                this.size = ast.getSize();
            }

            @Override
            public boolean equals(final Object o) {

                if (this == o) {
                    return true;
                }
                if (o == null || this.getClass() != o.getClass()) {
                    return false;
                }
                final Key key = (Key) o;
                if (this.size != key.size) {
                    return false;
                }
                return this.type == key.type;
            }

            @Override
            public int hashCode() {

                int result = this.type;
                result = 31 * result + this.size;
                return result;
            }
        }
        /**
         * Each bucket keeps the previous frame's order.
         */
        private Map<Key, Collection<Asteroid>> sorted;

        public AsteroidSelector(final Collection<Asteroid> asteroids) {

            this.sorted = new HashMap<Key, Collection<Asteroid>>();
            for (final Asteroid ast : asteroids) {
                final Key key = new Key(ast);
                Collection<Asteroid> list = this.sorted.get(key);
                if (list == null) {
                    list = new LinkedList<Asteroid>();
                    this.sorted.put(key, list);
                }
                list.add(ast);
            }
        }

        /**
         * Candidates come from the previous frame. Distance is measured to the given asteroid's
         * position advanced by its own velocity. usedIds is only read here; the caller adds to it.
         */
        public Asteroid getBestMatch(final Asteroid asteroid, final List<Integer> usedIds) {

            final Key key = new Key(asteroid);
            final Collection<Asteroid> list = this.sorted.get(key);
            final SortedMap<Double, Asteroid> result = new TreeMap<Double, Asteroid>();

            // Build a mapping of all Asteroid candidates which have
            // <type,size> equality. The map is sorted by squared distance
            // to prefer matched with less distances in-between. (Note that
            // this naive analysis may be trapped by two asteroids of the same
            // kind intersecting two consecutive samples...)
            if (list != null) {
                final double futureX = asteroid.getX() + asteroid.getVelocityX();
                final double futureY = asteroid.getY() + asteroid.getVelocityY();

                // Skip candidates whose identity was already assigned
                for (final Asteroid a : list) {
                    // A candidate without an identity is always eligible.
                    if (a.getIdentity() == null || !usedIds.contains(a.getIdentity())) {
                        final double dist2 = a.getSquaredDistance(futureX, futureY);
                        if (dist2 < MAX_SQUARED_ASTEROID_VELOCITY) {
                            // Keys are distances, so two candidates at exactly the same distance
                            // collapse into the later one.
                            result.put(dist2, a);
                        }
                    }
                }
            }
            // Counts candidates that already carry an identity. Two or more make the match
            // ambiguous and the result is null.
            int oldAsteroids = 0;
            for (final Asteroid a : result.values()) {
                if (a.getIdentity() != null) {
                    oldAsteroids++;
                }
            }
            // Return the closest candidate, unless more than one candidate
            // already has an identity (ambiguous match).

            return result.isEmpty() || oldAsteroids > 1 ? null :
                    result.values().iterator().next();
        }
    }

    /**
     * Ufo inheretence is hard-coded for the single Ufo.
     *
     * @param prevFrame the previous frame
     * @param currFrame the current frame
     */
    protected void prepareUfo(final LinkedList<FrameInfo> frameInfos, final FrameInfo prevFrame, final FrameInfo currFrame) {

        // Nothing happens unless both frames contain a ufo.
        final Ufo curr = currFrame.getUfo();
        if (curr != null) {
            final Ufo prev = prevFrame.getUfo();
            if (prev != null) {
                curr.inheret(prev);
                curr.setLifetime(prev.getLifetime() + currFrame.getLifetimeIncrement());
                curr.setVelocityFromDelta(prev);
                // An identity that is still null after inheret means prev carried none. The origin
                // then starts at prev's position, with the lifetime already raised above.
                if (curr.getIdentity() == null) {
                    // The one Ufo
                    curr.setIdentity(this.nextId++);
                    curr.setOriginX(prev.getX());
                    curr.setOriginY(prev.getY());
                } else {
                    // The one Ufo.
                    // If the ufo has had an unexpected movement or velocity angle, its
                    // origin is reset to its current position and lifetime to zero.
                    final double ovx = (double) (curr.getX() - curr.getOriginX()) / curr.getLifetime();
                    final double ovy = (double) (curr.getY() - curr.getOriginY()) / curr.getLifetime();
                    // Velocity angles are calculated relative to 180 degree(!)
                    final double vacc = Math.abs(curr.getVelocityAngle() - Math.PI);
                    final double vacp = Math.abs(prev.getVelocityAngle() - Math.PI);

                    // ovx/ovy are the average velocity since the origin. They are kept only when
                    // the jump is at most 80 units per axis and the angle change is at most 10
                    // degrees. A NaN angle difference also passes, because the test is written as
                    // !(... > ...). Otherwise origin and lifetime restart, and the delta velocity
                    // set above stays.
                    if (Math.abs(curr.getX() - prev.getX()) <= ORIGIN_RESET_MAX_XY_CHANGE &&
                            Math.abs(curr.getY() - prev.getY()) <= ORIGIN_RESET_MAX_XY_CHANGE &&
                            !(Math.abs(vacc - vacp) > ORIGIN_RESET_UFO_ANGLE_CHANGE)) {
                        curr.setVelocity(ovx, ovy);
                    } else {
                        curr.setOriginX(curr.getX());
                        curr.setOriginY(curr.getY());
                        curr.setLifetime(0);
                    }
                }
            }
        }
    }

    /**
     * SpaceShip velocity is simply a velocity delta.
     *
     * @param prevFrame the previous frame
     * @param currFrame the current frame
     */
    protected void prepareSpaceShip(final LinkedList<FrameInfo> frameInfos, final FrameInfo prevFrame, final FrameInfo currFrame) {

        final SpaceShip ship = currFrame.getSpaceShip();
        if (ship != null) {
            ship.setVelocityFromDelta(prevFrame.getSpaceShip());
        }
    }

    /**
     * Asteroids inheretence is more complex than Ufo inheretence. As we handle
     * several instances of this type, we have to find out which asteroid
     * corresponds with another one in the last frame. Additionally, whenever a
     * new asteroid appears we have to "invent" its origin position (and thus
     * its velocity).<br>
     *
     * @param prevFrame the previous frame
     * @param currFrame the current frame
     */
    protected void prepareAsteroids(final LinkedList<FrameInfo> frameInfos, final FrameInfo prevFrame, final FrameInfo currFrame) {

        // Holds the identities handed on this frame, so no two current asteroids take the same
        // previous one.
        final List<Integer> usedIds = new ArrayList<Integer>();
        final AsteroidSelector selector = new AsteroidSelector(prevFrame.getAsteroids());
        for (final Asteroid curr : currFrame.getAsteroids()) {
            final Asteroid prev = selector.getBestMatch(curr, usedIds);
            if (prev != null) {
                curr.inheret(prev);
                curr.setLifetime(prev.getLifetime() + currFrame.getLifetimeIncrement());
                curr.setVelocityFromDelta(prev);
                if (curr.getIdentity() == null) {
                    // New asteroid: new origin
                    curr.setIdentity(this.nextId++);
                    // On a first match, a jump of more than 80 units on either axis restarts at
                    // the current position with lifetime 0.
                    if (Math.abs(curr.getX() - prev.getX()) <= ORIGIN_RESET_MAX_XY_CHANGE &&
                            Math.abs(curr.getY() - prev.getY()) <= ORIGIN_RESET_MAX_XY_CHANGE) {
                        curr.setOriginX(prev.getX());
                        curr.setOriginY(prev.getY());
                    } else {
                        curr.setOriginX(curr.getX());
                        curr.setOriginY(curr.getY());
                        curr.setLifetime(0);
                    }
                } else {
                    // Known asteroid: velocity from its origin; on a large position
                    // jump the origin is reset and the delta velocity is used instead
                    final double ovx = (double) (curr.getX() - curr.getOriginX()) / curr.getLifetime();
                    final double ovy = (double) (curr.getY() - curr.getOriginY()) / curr.getLifetime();
                    curr.setVelocity(ovx, ovy);
                    // Order matters: the origin velocity is set first and is replaced by the delta
                    // velocity when a jump resets the origin.
                    if (Math.abs(curr.getX() - prev.getX()) > ORIGIN_RESET_MAX_XY_CHANGE ||
                            Math.abs(curr.getY() - prev.getY()) > ORIGIN_RESET_MAX_XY_CHANGE) {

                        curr.setOriginX(curr.getX());
                        curr.setOriginY(curr.getY());
                        curr.setLifetime(0);
                        curr.setVelocityFromDelta(prev);
                    }
                }
                // For a new asteroid this is the identity just assigned.
                usedIds.add(curr.getIdentity());
            }

        }
    }

    /**
     * Bullets have many instances, so for each bullet of the previous frame all
     * bullets of the current frame near its predicted position are collected,
     * sorted by squared distance. Candidates moving in the opposite direction in
     * both x and y are discarded. The closest pairs are then assigned greedily:
     * the new bullet gets velocity, lifetime and identity of the old one.
     *
     * @param prevFrame the previous frame
     * @param currFrame the current frame
     */
    protected void prepareBullets(final LinkedList<FrameInfo> frameInfos, final FrameInfo prevFrame, final FrameInfo currFrame) {

        final SortedMap<Double, Pair<Bullet>> result = new TreeMap<Double, Pair<Bullet>>();
        for (final Bullet oldBullet : prevFrame.getBullets()) {
            final double futureX = oldBullet.getX() + oldBullet.getVelocityX();
            final double futureY = oldBullet.getY() + oldBullet.getVelocityY();
            for (final Bullet bullet : currFrame.getBullets()) {
                final double dist2 = bullet.getSquaredDistance(futureX, futureY);
                if (dist2 < MAX_SQUARED_BULLET_VELOCITY) {
                    // The velocity is set only to read its direction and is cleared again below.
                    bullet.setVelocityFromDelta(oldBullet);
                    // Math.round yields a long, so signum gives -1, 0 or 1. Because 0.0 == -0.0, a
                    // component that rounds to 0 in both bullets also counts as opposite. A
                    // candidate is dropped only when both axes count as opposite.
                    final boolean oppositeVelocityX = Math.signum(Math.round(bullet.getVelocityX())) ==
                            -Math.signum(Math.round(oldBullet.getVelocityX()));
                    final boolean oppositeVelocityY = Math.signum(Math.round(bullet.getVelocityY())) ==
                            -Math.signum(Math.round(oldBullet.getVelocityY()));
                    // Reset the temporary velocity; it is set again for the chosen pair.
                    bullet.setVelocity(0.0, 0.0);
                    if (oppositeVelocityX && oppositeVelocityY) {
                        continue;
                    }
                    // Equal distances overwrite, so the later bullet wins.
                    result.put(dist2, new Pair<Bullet>(oldBullet, bullet));

                }
            }
        }
        final LinkedList<Pair<Bullet>> pairs = new LinkedList<Pair<Bullet>>(result.values());


        // Find non-intersecting assocs (greedy attempt)
        while (!pairs.isEmpty()) {
            // After the closest pair is taken, the loop below removes every other pair of
            // either bullet, so each previous bullet hands on to at most one current bullet
            // and each current bullet takes from at most one.
            final Pair<Bullet> pair = pairs.remove(0);
            pair.second.setVelocityFromDelta(pair.first);
            pair.second.setLifetime(pair.first.getLifetime() + currFrame.getLifetimeIncrement());
            pair.second.setIdentity(pair.first.getIdentity());

            // Kill pair.first and pair.second from other relationships
            final ListIterator<Pair<Bullet>> it = pairs.listIterator();
            while (it.hasNext()) {
                final Pair<Bullet> p = it.next();
                if (p.first.equals(pair.first) || p.second.equals(pair.second)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Sets velocities and identities etc. when only a single frame is available
     *
     * @param frame the current frame
     */
    protected void prepareSingleFrame(final FrameInfo frame) {

        // Only bullets get a starting lifetime here; other entities are left unchanged.
        for (final Bullet bullet : frame.getBullets()) {
            bullet.setLifetime(1);
        }
    }

    /**
     * Inherets properties of the entities of the previous frame.
     *
     * @see de.torrino.asteroid.FramePreparer#prepareFrames(LinkedList)
     */
    @Override
    public void prepareFrames(final LinkedList<FrameInfo> frameInfos) {

        // With fewer than two frames nothing can be inherited. A single frame only gets bullet
        // lifetimes, and an empty list is left alone.
        if (frameInfos.size() >= 2) {
            final FrameInfo currFrame = frameInfos.getLast();
            final FrameInfo prevFrame = frameInfos.get(frameInfos.size() - 2);

            // Frame ids wrap at 256: prev 250 and curr 3 give -247, so the increment is 256 - 247
            // = 9. Equal ids count as one step.
            final int idMinusLastId = currFrame.getId() - prevFrame.getId();
            if (idMinusLastId == 0) {
                // Same frame id: count as one step
                currFrame.setLifetimeIncrement(1);
            } else if (idMinusLastId < 0) {
                // Must have wrapped
                currFrame.setLifetimeIncrement(256 + idMinusLastId);
            } else {
                currFrame.setLifetimeIncrement(idMinusLastId);
            }

            this.prepareUfo(frameInfos, prevFrame, currFrame);
            this.prepareSpaceShip(frameInfos, prevFrame, currFrame);
            this.prepareAsteroids(frameInfos, prevFrame, currFrame);
            this.prepareBullets(frameInfos, prevFrame, currFrame);

        } else if (!frameInfos.isEmpty()) {
            this.prepareSingleFrame(frameInfos.getLast());
        }
    }
}
