package de.zendavex.asteroids;

import de.torrino.asteroid.Bullet;
import de.torrino.asteroid.FrameInfo;
import de.torrino.asteroid.FrameInfo.Direction;
import de.torrino.asteroid.FramePreparer;
import de.torrino.asteroid.MovingGameObject;
import de.torrino.asteroid.SpaceShip;
import de.torrino.asteroid.Ufo;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This {@link FramePreparer} class is responsible for 
 * rotating, shooting and escaping into hyperspace. It does not send any keys itself,
 * but stores its decisions in the {@link DknDecisionData} of the current frame.
 * <br>
 * Targets are split into dangerous targets, high priority targets (saucers) and
 * low priority targets. The ship turns towards the first target that can be hit
 * and fires whenever a not yet shot target will be hit by the next bullet.
 */
public class DknDecisionPreparer implements FramePreparer {
	/**
	 * Used as lifetime plus bullet delay when checking for a hit.
	 */
	private static final int MIN_BULLET_LIFETIME = (65);
	
	/**
	 * An object hitting the ship within 1..4 frames triggers hyperspace.
	 */
	private static final int FRAMES_AHEAD_OBJECT_HYPERSPACE = (4);
	/**
	 * Large or medium asteroids hit in fewer than 12 frames are not chosen.
	 */
	private static final int FRAMES_AHEAD_TOO_DANGEROUS_TOO_FIRE = (12);
	private static final int DEATH_TOLERANCE_FRAMES = (1);
	
	/**
	 * Number of frames ahead in which objects are checked for hitting the ship.
	 */
	private static final int MAX_FRAMES_AHEAD_DANGEROUS_TARGET = (132);

	/**
	 * The first-shot direction prediction method looks up to this many shooting direction steps to each side.
	 */
	private static final int MAX_FIRST_SHOOTING_DIRECTION_DELTA = (130);
	
	/**
	 * The fastest-shot direction prediction method looks up to this many shooting direction steps to each side.
	 */
	private static final int MAX_FASTEST_SHOOTING_DIRECTION_DELTA = (44);
	
	/**
	 * Range of squared distances between ship and a new bullet.
	 * These are simply used to identify our own bullets and thereby can be called "ship bullets".
	 */
	private static final int MIN_SHIP_BULLET_SQUARED_SHIP_DISTANCE = (300);

	private static final int MAX_SHIP_BULLET_SQUARED_SHIP_DISTANCE = (500);
	
	/**
	 * Ascending squared distance, nearest first. The explicit comparison avoids the int overflow
	 * that subtraction could cause.
	 */
	public class BySquaredShipDistance implements Comparator<MovingGameObject> {

		@Override
		public int compare(MovingGameObject o1, MovingGameObject o2) {
			int sd1 = o1.getSquaredDistanceToShip();
			int sd2 = o2.getSquaredDistanceToShip();
			return sd1 == sd2 ? 0 : sd1 < sd2 ? -1 : 1;
		}
		
	}
	
	/**
	 * Shared no-hit result: hitInFrames 0, null infos, 0 turns. Callers check getHitInFrames() > 0
	 * before reading the infos.
	 */
	private final TargetHitResult THR_NO_HIT = new TargetHitResult(0, null, null);
	
	/**
	 * In order to support the "turn AND shoot" state, we do now save some state from the previous frame
	 */
	private boolean firedLastTime = false;
	

	private DknDecisionData decision;

	/**
	 * We don't want to instantiate and release new Bullets. So we store one bullet and will reuse it
	 * for every calculation, of course in a method without re-entry.
	 */
	private Bullet possibleBullet = new Bullet(0, 0, 0);

	private int nextId = 0;
	
	/**
	 * Firing any hit is allowed only while fewer than 3 ship bullets exist.
	 */
	private static final int MAX_CONCURRENT_SHIP_BULLETS = 4;

	
	
	@Override
	public void prepareFrames(LinkedList<FrameInfo> frameInfos) {
		if (frameInfos.size() >= 1) {

			FrameInfo frame = frameInfos.getLast();
			// The previous decision is the one of the second-to-last frame; it is null while only
			// one frame exists.
			DknDecisionData prevDecision = frameInfos.size() < 2 ?  null : frameInfos.get(frameInfos.size() - 2).getDecisionData();
			decision = frame.getDecisionData();
			if (prevDecision != null) {
				// Inheriting must precede the shot correction and cleanup, which work on the
				// inherited shotTargets.
				decision.inherit(prevDecision);
			}
			
			DknStatistics.getInstance().setScore(frame.getScore());

			SpaceShip ship = frame.getSpaceShip();
			if (ship == null) {
				// If we don't have a ship, we can do nothing.
				decision.hyperInProgress = false;
				return;
			} // if ship == null

			
			// --------------------------------------------------------------------------

			this.correctFailedShotIfNeededAndIdentifyShipBullets(frameInfos, frame, ship);
			
			// Runs before grouping, sorting and the escape check.
			this.setShipRelatedValuesInPotentiallyDangerousObjects(frame, ship);
			
			// keep only shot targets that are still potential targets, not yet expected to be dead
			// and, for saucers, have not changed their direction.
			this.cleanupShotTargets(frame);

			this.splitPotentialTargetsIntoGroups(frame, prevDecision);
			
			// A hyperspace frame returns here, so no turn or shot is added.
			boolean isHyper = this.escapeIfNecessary(frame, prevDecision);
			if (isHyper) {
				return;
			}

			// --------------------------------------------------------------------------

			if (prevDecision != null && prevDecision.isHitExpectedInNextFrame()) {
				// The previous frame was one turn step short, so firing is tried first. Turning
				// below may still happen.
				this.fireIfAnyTargetWillBeHit(frame, ship, decision.allNotShotTargets, 0);
			}

			
			// At first, make no compromises ...

			boolean turned = false;
			
			// Priority: dangerous targets, then saucers, then the rest. Each later step runs only
			// if no turn was made.
			if (!decision.dangerousTargets.isEmpty()) {
				// Fully search for a target hit, this is hitting an enemy object, and this is more important than scoring!
				turned = this.turnToHitAndFireLimited(frame, ship, decision.dangerousTargets, true);
			}

			if (!turned && !decision.highPrioTargets.isEmpty()) {
				// turn/fire to a high-prio target, first found
				turned = this.turnToHitAndFireLimited(frame, ship, decision.highPrioTargets, true);
			}

			if (!turned) {
				// If no dangerous or important saucer was found, we are free to apply some more hit-allowing compromises:
				// fire if possible
				boolean justShot = this.fireIfAnyTargetWillBeHit(frame, ship, decision.allNotShotTargets, 0);
				if (justShot) {
					// avoid doubly shooting at targets, by simply removing the target from the lower-prio targets list
					// if it is included there.
					MovingGameObject shotTarget = decision.fireThr.getShotTargetInfo().getShotTarget();
					// Removal from lowPrioTargets only keeps the turn below from choosing the
					// target just shot at.
					decision.lowPrioTargets.remove(shotTarget);
				}
				// at last turn to a low-prio target, first found
				this.turnToHit(frame, ship, decision.lowPrioTargets, true);
			}

		} // if frameInfos.size() >= 1
	} // prepareFrames

	
	/**
	 * Checks whether the bullet expected from the shot two frames ago has occurred at the expected location.
	 * If not, its target is removed from the shot targets, so it may be shot at again.
	 * New non-moving bullets close to the ship are identified as ship bullets and get an identity.
	 * 		 
	 * @param frameInfos
	 * @param frame
	 * @param ship
	 */
	private void correctFailedShotIfNeededAndIdentifyShipBullets(LinkedList<FrameInfo> frameInfos, FrameInfo frame, SpaceShip ship) {
		ExpectedBulletInfo ebi = null;
		// Looks back at most two list entries for the frame whose index is exactly two lower.
		// Indices are compared rather than positions, so a gap in frames finds nothing. Example:
		// current index 10 matches only an entry with index 8.
		for (int i = frameInfos.size() - 2; (i >= 0) && (i >= frameInfos.size() - 3) && (ebi == null); i--) {
			FrameInfo fi = frameInfos.get(i);
			if (fi.getIndex() == frame.getIndex() - 2) {
				ebi = fi.getDecisionData().expectedBulletInfo;
			}
		}
		if (ebi != null) {
			boolean expectedBulletOccuredExactly = false;
			boolean expectedBulletOccuredDeviant = false;
			for (Bullet bullet : frame.getBullets()) {
				if ((bullet.getVelocityX() != 0) || (bullet.getVelocityY() != 0)) {
					continue;
				}
				
				int distanceSq = (int) bullet.getLocation().distanceSq(ship.getLocation());
				// Squared distance 300..500 is a distance of roughly 17.3 to 22.4 from the ship.
				if ((MIN_SHIP_BULLET_SQUARED_SHIP_DISTANCE <= distanceSq) && (distanceSq <= MAX_SHIP_BULLET_SQUARED_SHIP_DISTANCE)) {
					// a new ship bullet has appeared
					expectedBulletOccuredDeviant = true;
					// Each matching bullet gets a fresh identity, including one that then also
					// matches exactly. nextId only grows.
					bullet.setIdentity(nextId++);
				}
				
				// Exact Point equality: a bullet one unit off counts as a miss. After the break,
				// later bullets get no identity.
				if (bullet.getLocation().equals(ebi.getExpectedLocation())) {
					expectedBulletOccuredExactly = true;
					expectedBulletOccuredDeviant = false;
					break;
				} 
			} 
			// The target is dropped from shotTargets so it can be chosen and shot at again.
			if (!expectedBulletOccuredExactly) {
				decision.shotTargets.remove(ebi.getTargetIdentity());
			}
			// Deviant is true only if a ship bullet appeared and no bullet matched exactly.
			DknStatistics.getInstance().incrementBulletStatistics(expectedBulletOccuredExactly, expectedBulletOccuredDeviant);
		}
	} // correctFailedShotIfNeededAndIdentifyShipBullets


	private void setShipRelatedValuesInPotentiallyDangerousObjects(FrameInfo frame, SpaceShip ship) {
		for (MovingGameObject o : frame.getPotentiallyDangerousObjects()) {
			o.setShipRelatedValues(ship, MAX_FRAMES_AHEAD_DANGEROUS_TARGET);
		}
	} // setShipRelatedValuesInPotentiallyDangerousObjects


	/**
	 * The map is rebuilt from the current potential targets. Entries for vanished targets, targets
	 * past their expected death time and saucers with a changed origin are dropped.
	 */
	private void cleanupShotTargets(FrameInfo frame) {
		Map<Integer, ShotTargetInfo> newShotTargets = new HashMap<Integer, DknDecisionPreparer.ShotTargetInfo>();
		for (MovingGameObject target : frame.getPotentialTargets()) {
			Integer id = target.getIdentity();
			ShotTargetInfo sti = decision.shotTargets.get(id);
			if (sti != null) {
				if (!sti.targetShouldHaveBeenDeath(frame) && !sti.targetIsUfoAndHasChangedDirection(target)) {
					newShotTargets.put(id, sti);
				}
			}
		} // for target
		decision.shotTargets = newShotTargets;
	}


	/**
	 * @param frame
	 * @param prevDecision
	 */
	private void splitPotentialTargetsIntoGroups(FrameInfo frame, DknDecisionData prevDecision) {
		// split the targets into classes: 
		// - dangerousTargets (ship will otherwise die)
		// - highPrioTargets (e.g. saucer)
		// - other targets in general

		decision.dangerousTargets = new ArrayList<MovingGameObject>();
		decision.highPrioTargets = new ArrayList<MovingGameObject>();
		decision.lowPrioTargets = new ArrayList<MovingGameObject>();
		decision.allNotShotTargets = new ArrayList<MovingGameObject>();
		
		// Targets without identity or already shot at go into no list. Dangerous takes precedence
		// over saucer.
		for (MovingGameObject target : frame.getPotentialTargets()) {
			if (target.getIdentity() == null) {
				// ignoring objects without an identity.
			} else if (decision.shotTargets.get(target.getIdentity()) != null) {
				// ignoring objects that we have shot. Sorry, murder isn't possible twice!
			} else  {
				if (target.isDangerous()) {
					decision.dangerousTargets.add(target);
				} else if (target instanceof Ufo) {
					decision.highPrioTargets.add(target);
				} else {
					decision.lowPrioTargets.add(target);
				}
				decision.allNotShotTargets.add(target);
			}
		}
		
		// sort targets by square shipDistance
		Collections.sort(decision.dangerousTargets, new BySquaredShipDistance());
		// Nearest first matters because findFirstTargetHit returns the first hit in list order.
		Collections.sort(decision.highPrioTargets, new BySquaredShipDistance());
		Collections.sort(decision.lowPrioTargets, new BySquaredShipDistance());
		Collections.sort(decision.allNotShotTargets, new BySquaredShipDistance());
	}


	private boolean escapeIfNecessary(FrameInfo frame, DknDecisionData prevDecision) {
		for (MovingGameObject o : frame.getPotentiallyDangerousObjects()) {
			// Only a hit in 1..4 frames triggers the escape; 0 or less means no hit is predicted.
			if (o.getHitShipInFrames() > 0 && o.getHitShipInFrames() <= FRAMES_AHEAD_OBJECT_HYPERSPACE) {
				// don't try anything further, we will die, unless we stop now!
				for (MovingGameObject target : frame.getPotentialTargets()) {
					// Clears the dangerous flag on every potential target, even though the groups
					// are already built.
					target.setDangerous(false);
				}
				// If a jump was started in the previous frame, none is requested now. The method
				// then returns false, and turning and firing proceed.
				if (prevDecision != null && prevDecision.hyperInProgress) {
					// too late, we are completely fucked.
				} else {
					decision.hyper = true;
					decision.hyperInProgress = true;
				}
				break;
			}
		}
		return decision.isHyper();
	}


	/**
	 * @param frame
	 * @param ship
	 * @return true if turned successfully 
	 */
	private boolean turnToHitAndFireLimited(FrameInfo frame, SpaceShip ship, List<MovingGameObject> turnToTargets, boolean findFirst) {
		// With exactly one turn left, no shot is tried now. With more turns, a shot is tried: any
		// hit if fewer than 3 ship bullets exist, otherwise only hits sooner than the remaining
		// turns. Zero turns does nothing and returns false.
		TargetHitResult thr = this.turnToHit(frame, ship, turnToTargets, findFirst);
		int turns = thr.getTurns();
		boolean turned = turns > 0;
		if (turns == 1) {
			// fire in next frame, if no other shot is fired by now.
			decision.hitExpectedInNextFrame = true;
		} else if (turned) {
			// check if it is worth to fire a shot already in this frame.
			if (frame.getShipBulletCount() < MAX_CONCURRENT_SHIP_BULLETS - 1) {
				// Only few ship bullets are deployed, so fire at any target that will be hit.
				fireIfAnyTargetWillBeHit(frame, ship, decision.allNotShotTargets, 0);
			} else { 
				// Only fire if the hit happens before the turn is finished.
				fireIfAnyTargetWillBeHit(frame, ship, decision.allNotShotTargets, turns);
			}
		}
		return turned;
	} // turnToHitAndFireLimited
	
	
	/**
	 * @param frame
	 * @param ship
	 * @param targets
	 * @param maxHitInFrames 0 if any hit is allowed. Else the hit frame cannot be equal to, or greater than (>=) this value. 
	 * @return true if this method has fired, i.e. if fireThr has been set.
	 */
	private boolean fireIfAnyTargetWillBeHit(FrameInfo frame, SpaceShip ship, List<MovingGameObject> targets, int maxHitInFrames) {
		// firedLastTime holds the outcome of the latest call, not of the latest frame. A call that
		// is blocked resets it to false. Consecutive calls therefore never both fire.
		boolean firedThisTime = false;
		if (!firedLastTime) {
			// Delta range 0..0 tests only the current probable shooting direction, with no turn
			// and a bullet delay of 2.
			TargetHitResult thr = this.findFirstTargetHit(frame, ship, 0, 0, targets); 
			// maxHitInFrames 0 means no limit; otherwise the hit must come strictly sooner than
			// that many frames.
			if ((thr.getHitInFrames() > 0) && ((maxHitInFrames == 0) || (thr.getHitInFrames() < maxHitInFrames))) {
				decision.fireThr = thr;
				decision.expectedBulletInfo = thr.getExpectedBulletInfo();
				// The target is marked as shot at once, so grouping in later frames leaves it out.
				decision.shotTargets.put(thr.getShotTargetInfo().getTargetIdentity(), thr.getShotTargetInfo());
				decision.fire = true;
				firedThisTime = true;
			}
		}
		firedLastTime = firedThisTime;
		return firedThisTime;
	}
	

	/**
	 * @param frame
	 * @param ship
	 * @return the hit result of the turn performed, or THR_NO_HIT if no turn has been performed
	 */
	private TargetHitResult turnToHit(FrameInfo frame, SpaceShip ship, List<MovingGameObject> targets, boolean findFirst) {
		TargetHitResult thr;
		
		if (findFirst) {
			thr = this.findFirstTargetHit(frame, ship, 1, MAX_FIRST_SHOOTING_DIRECTION_DELTA, targets);
		} else {
			thr = this.findFastestTargetHit(frame, ship, 1, MAX_FASTEST_SHOOTING_DIRECTION_DELTA, targets);
		}

		// Turn towards the good shot.
		if (thr.getHitInFrames() > 0 && thr.getVectoredTurns() > 0) {
			decision.turnThr = thr;
			decision.left = true;
			// Moves the frame's predicted shooting direction one step, so later calculations
			// assume the turn happens.
			frame.turnNextShootingDirectionLeft(); // blind turning, no key press maybe missing.
			return thr;
		} else if (thr.getHitInFrames() > 0 && thr.getVectoredTurns() < 0) {
			decision.turnThr = thr;
			decision.right = true;
			frame.turnNextShootingDirectionRight(); // blind turning, no key press maybe missing.
			return thr;
		} else {
			// no turning
			return THR_NO_HIT;
		}
	} // turnToHit
	
	
	
	/**
	 * <p>
	 * This finds the fastest hit for any target and any shooting direction
	 * within the given range of direction deltas to both sides of the probable shooting direction.
	 * Positive deltas mean left turns, negative deltas right turns.
	 * </p>
	 * 
	 * @param frame
	 * @param ship
	 * @return the fastest target hit result, or THR_NO_HIT if no target can be hit
	 */
	private TargetHitResult findFastestTargetHit(FrameInfo frame, SpaceShip ship, int fromShootDirDelta, int toShootDirDelta, List<MovingGameObject> targets) {
		TargetHitResult fastestThr = null;

		for (MovingGameObject target : targets) {

			for (int i = -toShootDirDelta; i <= toShootDirDelta; i++) {

				// Deltas from -from+1 to from-1 are skipped. With 1 and 44, that leaves 88
				// directions per target and excludes the unturned direction.
				if (i <= -fromShootDirDelta || i >= fromShootDirDelta) {
					Direction shootDirLeft = FrameInfo.SHOOTING_DIRECTIONS[DknShootingDirPreparer.normalize(frame.getProbableShootingDir() + i)];
					// One frame per turn step plus two before the bullet appears. Example: i = -3
					// gives a delay of 5, so only hits after frame 5 count.
					int bulletOccurDelay = Math.abs(i) + 2;
					TargetHitResult thr = this.evaluateTargetHitWithoutDirection(frame, ship, shootDirLeft, bulletOccurDelay, target);
					if (thr.getHitInFrames() > bulletOccurDelay) {
						thr.setVectoredTurns(i);
						// The strict comparison keeps the first result found on ties.
						if (fastestThr == null || thr.getHitInFrames() < fastestThr.getHitInFrames()) {
							fastestThr = thr;
						}
					} // if hit and fastest
				} // if i outside the excluded range

			} // for i
		} // for target

		if (fastestThr == null) {
			return THR_NO_HIT;
		} else {
			return fastestThr;
		}
	} // findFastestTargetHit


	/**
	 * @param frame
	 * @param ship
	 * @param fromShootDirDelta
	 * @param toShootDirDelta
	 * @return the first target hit result, or THR_NO_HIT if no target can be hit
	 */
	private TargetHitResult findFirstTargetHit(FrameInfo frame, SpaceShip ship, int fromShootDirDelta, int toShootDirDelta, List<MovingGameObject> targets) {
		// The outer loop runs over turn steps, so the fewest turns win. Among equal turns, the
		// list order decides, which is nearest first after sorting.
		for (int i = fromShootDirDelta; i <= toShootDirDelta; i++) {
			for (MovingGameObject target : targets) {
				TargetHitResult thr = this.evaluateTargetHitWithDirection(frame, ship, i, target);
				// Hits on large or medium asteroids that come too soon are skipped even when only
				// turning.
				if (thr.getHitInFrames() > 0 && (!this.tooDangerousToFire(target, thr.getHitInFrames()))) {
						return thr;
				}
			} // for target
		} // for i
		return THR_NO_HIT;
	} // findFirstTargetHit

	
	
	/**
	 * @param target
	 * @param hitInFrames
	 * @return true if a large or medium non-dangerous asteroid would be hit too soon, so its fragments could endanger the ship.
	 */
	private boolean tooDangerousToFire(MovingGameObject target, int hitInFrames) {
		
		return !target.isDangerous() 
				&& !(target instanceof Ufo)
				&& (target.getSize() == 32 || target.getSize() == 16 )
				&& (hitInFrames > 0 && hitInFrames < FRAMES_AHEAD_TOO_DANGEROUS_TOO_FIRE);
	}


	/**
	 * @param frame
	 * @param ship
	 * @param i orientation differences, tried to the left first (positive) and then to the right (negative)
	 * @param target
	 * @return the target hit result, or THR_NO_HIT if the target is not hit
	 */
	private TargetHitResult evaluateTargetHitWithDirection(FrameInfo frame, SpaceShip ship, int i, MovingGameObject target) {
		Direction shootDirLeft = FrameInfo.SHOOTING_DIRECTIONS[DknShootingDirPreparer.normalize(frame.getProbableShootingDir() + i)];
		// At i = 0, both sides evaluate the same direction.
		int bulletOccurDelay = i + 2;
		TargetHitResult thrLeft = this.evaluateTargetHitWithoutDirection(frame, ship, shootDirLeft, bulletOccurDelay, target);
		// The hit must come after the bullet would appear; an earlier hit result is discarded.
		if (thrLeft.getHitInFrames() > bulletOccurDelay) {
			thrLeft.setVectoredTurns(i);
			return thrLeft;
		}

		// The right side is tried only if the left misses, so left wins for equal turns.
		Direction shootDirRight = FrameInfo.SHOOTING_DIRECTIONS[DknShootingDirPreparer.normalize(frame.getProbableShootingDir() - i)];
		TargetHitResult thrRight = this.evaluateTargetHitWithoutDirection(frame, ship, shootDirRight, bulletOccurDelay, target);
		if (thrRight.getHitInFrames() > bulletOccurDelay) {
			thrRight.setVectoredTurns(-i);
			return thrRight;
		}
		return THR_NO_HIT;
	} // evaluateTargetHitWithDirection


	private TargetHitResult evaluateTargetHitWithoutDirection(FrameInfo frame, SpaceShip ship, Direction shootDir, int bulletOccurDelay, MovingGameObject target) {
		double bvx = shootDir.getBulletVelocity().getX();
		double bvy = shootDir.getBulletVelocity().getY();
		int bx = ship.getX() + (int) shootDir.getDisplacement().getX();
		int by = ship.getY() + (int) shootDir.getDisplacement().getY();

		// Non-moving targets always give THR_NO_HIT.
		if (target.getVelocityX() != 0 || target.getVelocityY() != 0) {
			// moving target

			possibleBullet.setX((int) Math.round(bx - bulletOccurDelay * bvx));
			possibleBullet.setY((int) Math.round(by - bulletOccurDelay * bvy));
			possibleBullet.setVelocity(bvx, bvy);

			// The lifetime is extended by the delay because those frames pass before the real
			// bullet exists.
			int hitInFrames = target.hitInFrames(possibleBullet, MIN_BULLET_LIFETIME + bulletOccurDelay);

			if (hitInFrames > 0) {

				// hit within MIN_BULLET_LIFETIME frames
				ExpectedBulletInfo ebi = new ExpectedBulletInfo(frame, bx, by, target);
				// Adds (hitInFrames+1) frames as milliseconds at 60 frames per second; the
				// multiplication comes before the integer division. Example: hitInFrames 29 adds
				// 30*1000/60 = 500.
				ShotTargetInfo sti = new ShotTargetInfo(target, frame.getReceiveTime() + ((hitInFrames+1)*1000/60));
				return new TargetHitResult(hitInFrames, ebi, sti);
				
				
			} // if hit within MIN_BULLET_LIFETIME frames

		} // moving target
		return THR_NO_HIT;
	} // evaluateTargetHitWithoutDirection

	
	public class ExpectedBulletInfo {
		
		// Frame and position at which the bullet of a shot is expected to occur.

		private int frameIndex;
		
		private int expectedX;
		
		private int expectedY;
		
		private Integer targetIdentity;
		
		public ExpectedBulletInfo (FrameInfo frame, int x, int y, MovingGameObject target) {
			this.frameIndex = frame.getIndex();
			this.expectedX = x;
			this.expectedY = y;
			this.targetIdentity = target.getIdentity();
		}

		/**
		 * A new Point is made on each call.
		 */
		public Point getExpectedLocation() {
			return new Point(expectedX, expectedY);
		}

		public Integer getTargetIdentity() {
			return targetIdentity;
		}
		
		public String toString() {
			return String.format("EBI[frameIndex=%d,expectedX=%d,expectedY=%d,targetIdentity=%s]",
					frameIndex, expectedX, expectedY, targetIdentity);
		}

		public int getFrameIndex() {
			return frameIndex;
		}

	} // ExpectedBulletInfo
	
	
	public class TargetHitResult {

		private int hitInFrames;
		
		private ExpectedBulletInfo expectedBulletInfo;
		
		private ShotTargetInfo shotTargetInfo;
		
		private int vectoredTurns;

		public TargetHitResult(int hitInFrames, ExpectedBulletInfo expectedBulletInfo, ShotTargetInfo shotTargetInfo) {
			this.hitInFrames = hitInFrames;
			this.expectedBulletInfo = expectedBulletInfo;
			this.shotTargetInfo = shotTargetInfo;
		}

		public int getHitInFrames() {
			return hitInFrames;
		}

		public ExpectedBulletInfo getExpectedBulletInfo() {
			return expectedBulletInfo;
		}

		public ShotTargetInfo getShotTargetInfo() {
			return shotTargetInfo;
		}

		public String toString() {
			if (expectedBulletInfo != null && shotTargetInfo != null) {
				return String.format("THR[hitInFrames=%d,%s,%s]", hitInFrames, shotTargetInfo.toString(), expectedBulletInfo.toString());
			} else {
				return String.format("THR[hitInFrames=%d]", hitInFrames);
			}
		}
		
		/**
		 * The number of turn steps regardless of side. It stays 0 until setVectoredTurns is
		 * called.
		 */
		public int getTurns() {
			return Math.abs(vectoredTurns);
		}

		public int getVectoredTurns() {
			return vectoredTurns;
		}

		public void setVectoredTurns(int vectoredTurns) {
			this.vectoredTurns = vectoredTurns;
		}

	} // TargetHitResult


	public class ShotTargetInfo {

		// identity of the target that we have shot at.
		private Integer targetIdentity;
		
		/*
		 * origin of the target at the moment when the shot was decided.		  
		 */
		private Point origin;

		// it is expected to be dead at this time
		private long expectedDeathTime;

		private MovingGameObject shotTarget;
		
		public ShotTargetInfo(MovingGameObject givenTarget, long givenExpectedDeathTime) {
			targetIdentity = givenTarget.getIdentity();
			origin = givenTarget.getOrigin();
			expectedDeathTime = givenExpectedDeathTime;
			shotTarget = givenTarget;
		}
		
		public boolean targetShouldHaveBeenDeath(FrameInfo frame) {
			// Strictly later: at exactly the expected time the target is still kept.
			if (frame.getReceiveTime() > expectedDeathTime) {
				return true;
			} else {
				return false;
			}
		}

		public boolean targetIsUfoAndHasChangedDirection(MovingGameObject target) {
			// Only saucers are checked. Any origin different from the one at shot time counts as a
			// direction change.
			if (target instanceof Ufo && !origin.equals(target.getOrigin())) {
				return true;
			}
			return false; 
		}

		public Integer getTargetIdentity() {
			return targetIdentity;
		}

		public long getExpectedDeathTime() {
			return expectedDeathTime;
		}
		
		public String toString() {
			return String.format("STI[id=%d,expectedDeathTime=%d]", targetIdentity, expectedDeathTime);
		}

		public Point getOrigin() {
			return origin;
		}

		public MovingGameObject getShotTarget() {
			return shotTarget;
		}

	} // ShotTargetInfo
	

	


}
