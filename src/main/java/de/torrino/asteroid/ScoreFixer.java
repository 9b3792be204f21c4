package de.torrino.asteroid;

import java.util.LinkedList;

/**
 * Adds back the 100000 that the shown score loses at each rollover during a game, so that every
 * frame holds the true score. It only reads the shown scores, so running it again changes nothing.
 */
public class ScoreFixer implements FramePreparer {
    private static final int ROLLOVER = 100000;

    public void prepareFrames(LinkedList<FrameInfo> frameInfos) {
        if (frameInfos.isEmpty()) {
            return;
        }
        FrameInfo curr = frameInfos.getLast();
        int score = curr.shownScore;
        if (frameInfos.size() >= 2) {
            FrameInfo prev = frameInfos.get(frameInfos.size() - 2);
            int prevShown = prev.getScore() % ROLLOVER;
            // a game that starts anew begins with its shown score; after a game the score stays
            // as long as it is shown unchanged
            if (curr.isGameRunning() ? prev.isGameRunning() : score == prevShown) {
                score += prev.getScore() - prevShown + (score < prevShown ? ROLLOVER : 0);
            }
        }
        curr.setScore(score);
    }
}
