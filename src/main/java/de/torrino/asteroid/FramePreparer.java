package de.torrino.asteroid;

import java.util.LinkedList;

/**
 * Prepares the newest frame with what can be learned from the frames before it.
 */
public interface FramePreparer {
    /**
     * Prepare the last frame of the list.
     * @param frameInfos the recent frames, the newest last
     */
    void prepareFrames(LinkedList<FrameInfo> frameInfos);
}
