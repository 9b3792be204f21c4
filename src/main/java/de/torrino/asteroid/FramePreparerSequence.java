/*
 * Chains preparers into one, handing the same frame list to each in constructor order, so each
 * later preparer sees changes made by earlier ones.
 */
package de.torrino.asteroid;

import java.util.LinkedList;

/**
 * Runs several preparers in order.
 */
public class FramePreparerSequence implements FramePreparer {
    private final FramePreparer[] preparers;

    public FramePreparerSequence(FramePreparer... preparers) {
        // Keeps the given array itself, without copying it; with no preparers given, prepareFrames
        // does nothing.
        this.preparers = preparers;
    }

    public void prepareFrames(LinkedList<FrameInfo> frameInfos) {
        for (FramePreparer preparer : preparers) {
            preparer.prepareFrames(frameInfos);
        }
    }
}
