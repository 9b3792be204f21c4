package de.zendavex.asteroids;

import de.torrino.asteroid.MovingGameObject;
import de.zendavex.asteroids.DknDecisionPreparer.ExpectedBulletInfo;
import de.zendavex.asteroids.DknDecisionPreparer.ShotTargetInfo;
import de.zendavex.asteroids.DknDecisionPreparer.TargetHitResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * This class summarizes the decisions made by {@link DknDecisionPreparer}: 
 * <ul>
 * <li>should the ship turn (right, left)?</li>
 * <li>should it shoot within the current frame?</li>
 * <li>should it jump into hyperspace?</li>
 * <li>which targets are expected to die?</li>
 * <li>is a hit expected in the next frame?</li>
 * </ul>
 *
 */
public class DknDecisionData {


	protected boolean fire;
	
	protected boolean hyper;
	
	protected boolean thrust;
	
	protected boolean left;
	
	protected boolean right;

	/**
	 * We store a <b>map of shot targets</b> keyed by the unique identity assigned to {@link MovingGameObject}s.
	 * <b>Shot targets</b> are all those targets for which we estimated a shooting, whether or not a bullet is flying around.
	 * Targets found in this map are not shot at again.
	 */
	protected Map<Integer, ShotTargetInfo> shotTargets = new HashMap<Integer, ShotTargetInfo>();
	
	protected List<MovingGameObject> dangerousTargets;
	
	protected List<MovingGameObject> highPrioTargets;
	
	protected List<MovingGameObject> lowPrioTargets;
	
	/**
	 * Union of dangerous, high and lower prio targets.
	 */
	protected List<MovingGameObject> allNotShotTargets;
	
	protected String synchInfo;

	protected TargetHitResult turnThr;
	
	protected TargetHitResult fireThr;
	
	/**
	 * Read from the previous frame's decision so that no second hyperspace jump is requested in
	 * the next frame.
	 */
	protected boolean hyperInProgress;

	/**
	 * Set when the chosen target needs exactly one more turn step; the next frame then tries to
	 * fire before turning.
	 */
	protected boolean hitExpectedInNextFrame;

	protected ExpectedBulletInfo expectedBulletInfo;
	
	
	/**
	 * Only shotTargets is carried over, so a target marked as shot stays marked across frames
	 * until it is cleaned up. A previous entry overwrites one with the same identity. A null
	 * previous decision copies nothing.
	 */
	public void inherit(DknDecisionData prevDecision) {
		if (prevDecision != null) {
			// map shotTargets
			for (Entry<Integer, ShotTargetInfo> e : prevDecision.shotTargets.entrySet()) {
				shotTargets.put(e.getKey(), e.getValue());
			}
		} // prevDecision != null
	} // inherit


	/**
	 * True only if the identity has an entry in shotTargets. A null identity or map gives false.
	 */
	public boolean isDeathExpected(Integer identity) {
		if ((identity == null) || (shotTargets == null)) {
			return false;
		}
		ShotTargetInfo killedTarget = shotTargets.get(identity);
		if (killedTarget != null){
			// Yes, murder was committed.
			return true;
		} else {
			// Sorry, I would have liked to shoot it, but I missed, or I haven't.
			return false;
		}
	} // isDeathExpected
	
	/**
	 * Bit code: 1 means death expected, 2 means dangerous, 3 means both. A null target gives 0.
	 */
	public int getColorCode(MovingGameObject target) {
		int result = 0;
		if (target != null) {
			if (this.isDeathExpected(target.getIdentity())) {
				result++;
			}
			if (target.isDangerous()) {
				result+=2;
			}
		}
		return result;
	}

	public String getSynchInfo() {
		return synchInfo;
	}

	public boolean isFire() {
		return fire;
	}

	public boolean isHyper() {
		return hyper;
	}

	public boolean isHitExpectedInNextFrame() {
		return hitExpectedInNextFrame;
	}

	public boolean isLeft() {
		return left;
	}

	public boolean isRight() {
		return right;
	}

	public TargetHitResult getTurnThr() {
		return turnThr;
	}

	public TargetHitResult getFireThr() {
		return fireThr;
	}

	public ExpectedBulletInfo getExpectedBulletInfo() {
		return expectedBulletInfo;
	}




}
