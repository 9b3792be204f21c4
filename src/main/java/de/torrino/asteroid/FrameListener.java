package de.torrino.asteroid;

/**
 * Receives each frame.
 */
public interface FrameListener {
    /**
     * Called for each frame.
     * @param frame the frame
     */
    void frameReceived(FrameInfo frame);
}
