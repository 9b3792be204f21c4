package de.torrino.asteroid;

/**
 * Knows which keys were sent with a ping, so that a frame's ping byte can be traced back to the
 * keys that the server applied for it.
 */
public interface PingKeyProvider {

    /**
     * The keys sent with a ping, looked up from a frame back over at most 256 frames.
     * @param frameNr the frame from which to look back
     * @param ping the ping byte, 0 meaning no ping
     * @return the key mask, 0 when unknown
     */
    int getKeysForPing(int frameNr, int ping);

    /**
     * Whether the keys of a ping can still be told for a frame.
     * @param frameNr the frame
     * @param ping the ping byte
     * @return true when known
     */
    boolean isStillKnown(int frameNr, int ping);
}
