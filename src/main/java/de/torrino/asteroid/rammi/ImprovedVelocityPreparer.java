package de.torrino.asteroid.rammi;

import de.torrino.asteroid.Asteroid;
import de.torrino.asteroid.Bullet;
import de.torrino.asteroid.FrameInfo;
import de.torrino.asteroid.MovingGameObject;
import de.torrino.asteroid.SimpleVelocityPreparer;

import java.util.LinkedList;

/**
 * The matching of {@link SimpleVelocityPreparer}, after which every asteroid, bullet and saucer
 * that is still unknown gets a new identity, so that each of them has one.
 */
public class ImprovedVelocityPreparer extends SimpleVelocityPreparer {

    /** The identity given next. */
    private int nextIdentity = 1;

    @Override
    public void prepareFrames(LinkedList<FrameInfo> frameInfos) {
        super.prepareFrames(frameInfos);
        if (!frameInfos.isEmpty()) {
            FrameInfo currFrame = frameInfos.getLast();
            for (Asteroid ast : currFrame.getAsteroids()) {
                identify(ast);
            }
            for (Bullet bullet : currFrame.getBullets()) {
                identify(bullet);
            }
            if (currFrame.getUfo() != null) {
                identify(currFrame.getUfo());
            }
        }
    }

    private void identify(MovingGameObject object) {
        if (object.getIdentity() == null) {
            object.setIdentity(nextIdentity++);
        }
    }
}
