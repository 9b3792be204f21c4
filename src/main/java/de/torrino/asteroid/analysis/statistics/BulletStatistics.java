/*
 * Estimates shots, hits and misses by comparing each frame with the one before it. A bullet of the
 * previous frame without a reincarnation is taken to have vanished. Vanished bullets are paired
 * with targets that also vanished: asteroids without a reincarnation, a UFO gone in the current
 * frame, or a ship gone while the ship count dropped. Pairs that lie within their combined sizes
 * are then resolved greedily, closest first, into hits. Hits and misses are counted separately for
 * friendly and unfriendly bullets.
 */
package de.torrino.asteroid.analysis.statistics;

import de.torrino.asteroid.AbstractBasicGameObjectVisitor;
import de.torrino.asteroid.Asteroid;
import de.torrino.asteroid.Bullet;
import de.torrino.asteroid.FrameInfo;
import de.torrino.asteroid.MovingGameObject;
import de.torrino.asteroid.Property;
import de.torrino.asteroid.SpaceShip;
import de.torrino.asteroid.Ufo;
import de.torrino.asteroid.analysis.FrameKeyInfo;
import de.torrino.i18n.I18n;
import de.torrino.util.Tools;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Game statistics derived from a dump file.
 *
 */
public class BulletStatistics extends AbstractBasicDumpFileStatistics {
	/**
	 * Per-side tally: the hit object is passed to visitedBy with this visitor, and the handle
	 * overloads count one hit per call for each target type.
	 */
	private static class BulletStats extends AbstractBasicGameObjectVisitor {
		private int missed, asteroidHits, ufoHits, shipHits;

		public void handle(Asteroid asteroid) {
			asteroidHits++;
		}

		public void handle(SpaceShip ship) {
			shipHits++;
		}

		public void handle(Ufo ufo) {
			ufoHits++;
		}

		public void addMissed() {
			missed++;
		}

		public int getMissed() {
			return missed;
		}

		public int getAsteroidHits() {
			return asteroidHits;
		}

		public int getShipHits() {
			return shipHits;
		}

		public int getUfoHits() {
			return ufoHits;
		}

		public int getHits() {
			return asteroidHits + shipHits + ufoHits;
		}

		/**
		 * Each resolved bullet is either a hit or a miss, so the shots total is their sum, e.g. 3
		 * hits and 1 miss give 4 shots.
		 */
		public int getShots() {
			return getHits() + getMissed();
		}

		public void addToProperties(Collection<Property> props, String prefix) {
			props.add(new Property<String, Integer>(prefix + I18n.getString("propBulTotalShoots"), getShots()));
			props.add(new Property<String, Integer>(prefix + I18n.getString("propBulHits"), getHits()));
			props.add(new Property<String, Integer>(prefix + I18n.getString("propBulHitsAst"), getAsteroidHits()));
			props.add(new Property<String, Integer>(prefix + I18n.getString("propBulHitsUfo"), getUfoHits()));
			props.add(new Property<String, Integer>(prefix + I18n.getString("propBulHitsShip"), getShipHits()));
			props.add(new Property<String, Integer>(prefix + I18n.getString("propBulMissed"), getMissed()));
			props.add(new Property<String, String>(prefix + I18n.getString("propBulHitRatio"), percentify(getHits(), getShots())));
		}
	}

	/**
	 * Couples a vanished bullet with a vanished target and their squared distance; compareTo
	 * orders pairs by ascending distance, so sorting puts the closest pair first.
	 */
	private static class BulletObjectPair implements Comparable<BulletObjectPair> {
		private final Bullet bullet;
		private final MovingGameObject object;
		private final double distSquared;

		BulletObjectPair(Bullet bullet, MovingGameObject object, double distSquared) {
			this.bullet = bullet;
			this.object = object;
			this.distSquared = distSquared;
		}

		public Bullet getBullet() {
			return bullet;
		}

		public MovingGameObject getObject() {
			return object;
		}

		public int compareTo(BulletObjectPair o) {
			return Double.compare(distSquared, o.distSquared);
		}
	}

	private BulletStats friendly = new BulletStats();
	private BulletStats unfriendly = new BulletStats();

	private BulletStats getStatsForBullet(Bullet bullet) {
		// Bullets not reported as friendly are counted in the unfriendly tally.
		return bullet.isFriendly() == Boolean.TRUE ? friendly : unfriendly;
	}

	public void analyse(Collection<FrameKeyInfo> infos) {
		FrameKeyInfo lastInfo = null;
		List<Bullet> missingBullets = new LinkedList<Bullet>();
		List<MovingGameObject> missingObjects = new LinkedList<MovingGameObject>();
		for (FrameKeyInfo info : infos) {
			// The lists are reused for every frame, so they are emptied before each comparison.
			missingBullets.clear();
			missingObjects.clear();
			// The first frame has no predecessor, so it only becomes lastInfo for the next frame.
			if (lastInfo != null) {
				FrameInfo lastFrameInfo = lastInfo.getFrameInfo();
				// if a bullet of one frame can't be found in the next frame, it has disappeared
				for (Bullet bullet : lastFrameInfo.getBullets()) {
					if (bullet.getReincarnation() == null) {
						missingBullets.add(bullet);
					}
				} if (!missingBullets.isEmpty()) {
					for (Asteroid ast : lastFrameInfo.getAsteroids()) {
						if (ast.getReincarnation() == null) {
							missingObjects.add(ast);
						}
					} if (lastFrameInfo.getUfo() != null && info.getFrameInfo().getUfo() == null) {
						missingObjects.add(lastFrameInfo.getUfo());
					} if (lastFrameInfo.getSpaceShip() != null && info.getFrameInfo().getSpaceShip() == null && lastFrameInfo.getNrShips() > info.getFrameInfo().getNrShips()) {
						missingObjects.add(lastFrameInfo.getSpaceShip());
					}
					List<BulletObjectPair> possibleHits = new LinkedList<BulletObjectPair>();
					for (Bullet bullet : missingBullets) {
						for (MovingGameObject object : missingObjects) {
							// Compares squared lengths so no square root is needed; e.g. sizes 2
							// and 8 give a threshold of 100, and a delta of (6, 7) with squared
							// length 85 becomes a candidate.
							double dist = Tools.getSquaredLength(bullet.getCorrectedDelta(object));
							if (dist < Tools.square(bullet.getSize() + object.getSize())) {
								possibleHits.add(new BulletObjectPair(bullet, object, dist));
							}
						}
					}
					Collections.sort(possibleHits);
					// Greedy matching: the closest remaining pair is counted as a hit, then every
					// pair sharing its bullet or its target is removed, so each bullet and each
					// target is credited at most once.
					while (!possibleHits.isEmpty()) {
						BulletObjectPair pair = possibleHits.get(0);
						pair.getObject().visitedBy(getStatsForBullet(pair.getBullet()));
						ListIterator<BulletObjectPair> it = possibleHits.listIterator();
						while (it.hasNext()) {
							BulletObjectPair bop = it.next();
							if (pair.getBullet() == bop.getBullet() || pair.getObject() == bop.getObject()) {
								it.remove();
							}
						}
						// Removing the matched bullet keeps it out of the miss count below.
						missingBullets.remove(pair.getBullet());
					}
					// now, whatever bullet is left probably missed all targets.
					for (Bullet bullet : missingBullets) {
						getStatsForBullet(bullet).addMissed();
					}
				}
			}
			lastInfo = info;
		}
	}

	public String getTitle() {
		return I18n.getString("titleBulletStat");
	}

	public boolean needPreparation() {
		return true;
	}

	/**
	 * Friendly rows come first, then unfriendly, each label prefixed with its side's localized
	 * name.
	 */
	public Collection<Property> getProperties() {
		Collection<Property> props = new LinkedList<Property>();
		friendly.addToProperties(props, I18n.getString("propPrefixBulFriendly") + " ");
		unfriendly.addToProperties(props, I18n.getString("propPrefixBulUnfriendly") + " ");
		return props;
	}
}
