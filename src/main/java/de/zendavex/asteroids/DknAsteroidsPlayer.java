/*
 * The player plays from the frames it receives. The constructor installs a preparer chain on the
 * Communication: ScoreFixer first, then the velocity, shooting-direction and decision preparers.
 * frameReceived then copies the DknDecisionData that this chain left on each frame into button
 * states, and prints the DknStatistics once when a running game ends.
 */
package de.zendavex.asteroids;

import de.torrino.asteroid.Communication;
import de.torrino.asteroid.FrameInfo;
import de.torrino.asteroid.FrameListener;
import de.torrino.asteroid.FramePreparerSequence;
import de.torrino.asteroid.GameData;
import de.torrino.asteroid.ScoreFixer;

/**
 * The player: its preparers decide, it presses the buttons of each frame's {@link DknDecisionData}.
 */
public class DknAsteroidsPlayer implements FrameListener, GameData {

    private final Communication com;
    /**
     * Holds the running state of the previous frame; it starts false, so the first frame never
     * prints statistics.
     */
    private boolean gameRunning;

    public DknAsteroidsPlayer(Communication com) {
        this.com = com;
        com.setFramePreparer(new FramePreparerSequence(new ScoreFixer(), new DknVelocityPreparer(),
                new DknShootingDirPreparer(), new DknDecisionPreparer()));
    }

    public void frameReceived(FrameInfo frame) {
        // Prints only on the change from running to not running, so a long run of non-running
        // frames prints once.
        if (gameRunning && !frame.isGameRunning()) {
            System.out.println("Statistics: " + DknStatistics.getInstance());
        }
        gameRunning = frame.isGameRunning();
        DknDecisionData decision = frame.getDecisionData();
        // Every button is set on every frame, so a false decision releases a button that was
        // pressed on the previous frame.
        com.setButton(2, decision.isFire());
        com.setButton(1, decision.isHyper());
        com.setButton(16, decision.isLeft());
        com.setButton(8, decision.isRight());
        com.setButton(4, decision.thrust);
    }
}
