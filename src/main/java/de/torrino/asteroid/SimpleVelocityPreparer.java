package de.torrino.asteroid;

import de.torrino.util.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A simple FramePreparer that tries to calculate the velocity vectors for all moving objects.
 */
public class SimpleVelocityPreparer implements FramePreparer 
{
	/** Maximum speed for all asteroids. */
	private static final int MAX_SQUARED_ASTEROID_VELOCITY = (6 * 6);

	/** Maximum speed for bullets. */
	protected static final int MAX_SQUARED_BULLET_VELOCITY = (16 * 16);

	/**
	 * Inner class to perform asteroid selection.
     */
	protected static class AsteroidSelector
	{
		/**
		 * Asteroids are matched only against others with equal type and size, so Key groups them
		 * by exactly those two values.
		 */
		private static class Key
		{
			private final int type;
			private final int size;

			private Key(Asteroid ast) {
				this.type = ast.getType();
				this.size = ast.getSize();
			}

			@Override
            public boolean equals(Object o) {
				if (this == o) return true;
				if (o == null || getClass() != o.getClass()) return false;

				Key key = (Key) o;

				// equals and hashCode cover the same fields, as a HashMap key requires.
				return size == key.size && type == key.type;
			}

			@Override
            public int hashCode() {
				int result = type;
				result = 31 * result + size;
				return result;
			}
		}

		/**
		 * Each list keeps the order in which the current frame delivered its asteroids.
		 */
		private Map<Key, List<Asteroid>> sorted = new HashMap<Key, List<Asteroid>>();

		/**
		 * Constructor which gets a collection of asteroids to sort them by type and size.
		 * @param asteroids the asteroids that are sorted
		 */
		public AsteroidSelector(Collection<Asteroid> asteroids) {
			for (Asteroid ast : asteroids) {
				Key key = new Key(ast);
				// get the list for this asteroid
				List<Asteroid> list = sorted.get(key);
				// create the list if not exist, yet
				if (list == null) {
					list = new LinkedList<Asteroid>();
					sorted.put(key, list);
				}
				// add this asteroid
				list.add(ast);
			}
		}

		/**
		 * Selects the best matching asteroid of the same type and size for a given asteroid.
		 * If the asteroid is moving, the best match is the asteroid nearest to its predicted
		 * position, within a {@link #MAX_SQUARED_ASTEROID_VELOCITY} sphere.
		 * If the asteroid is not moving, the best match is the only candidate, or else the
		 * not yet identified asteroid with the lowest index, in a
		 * {@link #MAX_SQUARED_ASTEROID_VELOCITY} sphere around the current position.
		 *
		 * @param asteroid the asteroid to find a match for
		 * @return the best matching asteroid, or {@code null} if no asteroid of the
		 * same type and size was in the list, or if no asteroids were found in the sphere
		 */
		public Asteroid getBestMatch(Asteroid asteroid) {
			Asteroid result = null;
			Key key = new Key(asteroid);
			// get the possible (type, size) candidates
			List<Asteroid> list = sorted.get(key);
			// quick bailout
			if (list == null || list.isEmpty()) return result;

			// is the asteroid moving?
			if (asteroid.getVelocityX() != 0 || asteroid.getVelocityY() != 0) {
				// asteroid is moving
				double futureX = asteroid.getX() + asteroid.getVelocityX();
				// The position is predicted one frame ahead: (100,50) with velocity (3,-2) gives
				// (103,48).
				double futureY = asteroid.getY() + asteroid.getVelocityY();
				// find a candidate with the right future position
				double minDist2 = MAX_SQUARED_ASTEROID_VELOCITY;
				for (Asteroid a : list) {
					double dist2 = a.getSquaredDistance(futureX, futureY);
					if (dist2 < minDist2) {
						// if this is the best match so far, assume it is the best
						result = a;
						minDist2 = dist2;
					}
				}
			} else {
				// asteroid is not moving
				if (list.size() == 1 && list.get(0).getSquaredDistance(asteroid) <= MAX_SQUARED_ASTEROID_VELOCITY) {
					// we have only one candidate, so take it (save time for sort)
					result = list.get(0);
				} else {
					// we have several candidates
					List<Asteroid> possibleCandidates = new LinkedList<Asteroid>();
					// find all candidates which are near enough and which are not known, yet (identity == null)
					for (Asteroid a : list) {
						// Asteroids that already carry an identity are left out, so a stationary
						// asteroid only claims one that has not been identified yet.
						if (a.getIdentity() == null && a.getSquaredDistance(asteroid) <= MAX_SQUARED_ASTEROID_VELOCITY) {
							possibleCandidates.add(a);
						}
					}
					// if one or more candidates, select the first one
					if (!possibleCandidates.isEmpty()) {
						// we have at least one candidate
						if (possibleCandidates.size() > 1) {
							// sort ascending by index => the first one has the lowest index
							Collections.sort(possibleCandidates, new Comparator<Asteroid>() {
								public int compare(Asteroid o1, Asteroid o2) {
									return o1.getIndex() - o2.getIndex();
								}
							});
						}
						// get the first of the candidates
						result = possibleCandidates.get(0);
					}
				}
			}
			return result;
		}
	}

	/**
	 * Assign a velocity vector to the UFO if it is seen in the current frame.
	 * @param frameInfos all frames recognized so far, the last is the current frame
	 * @param prevFrame the previous frame
	 * @param currFrame the current frame
	 */
	protected void prepareUfo(LinkedList<FrameInfo> frameInfos, FrameInfo prevFrame, FrameInfo currFrame) {
		Ufo ufo = currFrame.getUfo();
		if (ufo != null) {
			// There is at most one ufo per frame, so its velocity is simply the delta from the
			// previous frame's ufo.
			ufo.setVelocityFromDelta(prevFrame.getUfo());
		}
	}

	/**
	 * Assign a velocity vector to the space ship.
	 * @param frameInfos all frames recognized so far, the last is the current frame
	 * @param prevFrame the previous frame
	 * @param currFrame the current frame
	 */
	protected void prepareSpaceShip(LinkedList<FrameInfo> frameInfos, FrameInfo prevFrame, FrameInfo currFrame) {
		SpaceShip ship = currFrame.getSpaceShip();
		if (ship != null) {
			ship.setVelocityFromDelta(prevFrame.getSpaceShip());
		}
	}

	/**
	 * Assign a velocity vector to the asteroids.
	 * @param frameInfos all frames recognized so far, the last is the current frame
	 * @param prevFrame the previous frame
	 * @param currFrame the current frame
	 */
    protected void prepareAsteroids(LinkedList<FrameInfo> frameInfos, FrameInfo prevFrame, FrameInfo currFrame) {
	    // The selector indexes the current frame; each asteroid of the previous frame then looks
	    // for its successor in it.
	    AsteroidSelector selector = new AsteroidSelector(currFrame.getAsteroids());
	    for(Asteroid ast : prevFrame.getAsteroids()) {
		    Asteroid candidate = selector.getBestMatch(ast);
		    if (candidate != null) {
			    // The matched successor receives both the velocity and the inherited data of its
			    // predecessor.
			    candidate.setVelocityFromDelta(ast);
			    candidate.inheret(ast);
		    }
	    }
    }

	/**
	 * Assign a velocity vector to the bullets.
	 *
	 * Each bullet of the previous frame is paired with the bullets of the current frame near its
	 * predicted position; the pairs are sorted by distance and the nearest taken, each bullet once.
	 *
	 * @param frameInfos all frames recognized so far, the last is the current frame
	 * @param prevFrame the previous frame
	 * @param currFrame the current frame
	 */
    protected void prepareBullets(LinkedList<FrameInfo> frameInfos, FrameInfo prevFrame, FrameInfo currFrame) {
	    // The TreeMap orders candidates by ascending squared distance. Two bullets at exactly
	    // the same distance share a key, so the later one replaces the earlier.
	    SortedMap<Double, Pair<Bullet>> result = new TreeMap<Double, Pair<Bullet>>();
	    for (Bullet oldBullet : prevFrame.getBullets()) {
		    double futureX = oldBullet.getX() + oldBullet.getVelocityX();
		    double futureY = oldBullet.getY() + oldBullet.getVelocityY();
		    for (Bullet bullet : currFrame.getBullets()) {
			    double dist2 = bullet.getSquaredDistance(futureX, futureY);
			    // The limit is 16 * 16 = 256, so a bullet must lie within 16 units of the
			    // predicted position.
			    if (dist2 < MAX_SQUARED_BULLET_VELOCITY) {
				    result.put(dist2, new Pair<Bullet>(oldBullet, bullet));
			    }
		    }
	    }
	    // copy the data
	    LinkedList<Pair<Bullet>> pairs = new LinkedList<Pair<Bullet>>(result.values());
	    // After the nearest pair is applied, the inner loop removes every other pair of either
	    // bullet, so each old bullet is linked to at most one bullet and the other way round.
	    while (!pairs.isEmpty()) {
		    Pair<Bullet> pair = pairs.remove(0);
		    pair.second.setVelocityFromDelta(pair.first);
		    pair.second.inheret(pair.first);
		    ListIterator<Pair<Bullet>> it = pairs.listIterator();
		    while(it.hasNext()) {
			    Pair<Bullet> p = it.next();
			    if (p.first.equals(pair.first) || p.second.equals(pair.second)) {
				    it.remove();
			    }
		    }
	    }
    }

	/**
	 * If only one frame is available, not all preparations can be made.
	 * Bullets get a lifetime of 1.
	 * @param currFrame the current frame
	 */
	protected void prepareSingleFrame(FrameInfo currFrame) {
		for (Bullet bullet : currFrame.getBullets()) {
			// With no previous frame to inherit from, every bullet starts its lifetime at 1.
			bullet.setLifetime(1);
		}
	}

	@Override
    public void prepareFrames(LinkedList<FrameInfo> frameInfos) {
		// At least two frames are needed to take deltas. A single frame only sets bullet
		// lifetimes, and an empty list changes nothing.
		if (frameInfos.size() >= 2) {
			// at least two frames to compare
			FrameInfo currFrame = frameInfos.getLast();
			FrameInfo prevFrame = frameInfos.get(frameInfos.size() - 2);
			// assign the velocity vectors
			prepareUfo(frameInfos, prevFrame, currFrame);
			prepareSpaceShip(frameInfos, prevFrame, currFrame);
			prepareAsteroids(frameInfos, prevFrame, currFrame);
			prepareBullets(frameInfos, prevFrame, currFrame);
		} else if (!frameInfos.isEmpty()) {
			// only one frame
			prepareSingleFrame(frameInfos.getLast());
		}
    }
}
