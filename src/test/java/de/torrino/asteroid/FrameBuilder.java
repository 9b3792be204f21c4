/*
 * Test helper that assembles a frame packet as little-endian 16-bit words, starting with a fixed
 * first word. Chainable methods add positions, subroutine calls, vectors, text, asteroids, bullets
 * and the ship. build ends the word list and stamps the frame id, and frame wraps the result in a
 * FrameInfo.
 */
package de.torrino.asteroid;

import java.util.Arrays;

/**
 * Builds a frame packet word by word in the game server's vector RAM encoding.
 */
public class FrameBuilder {
    /**
     * Bytes 0 to 1023 hold 512 words, byte 1024 holds the id, and byte 1025 stays zero.
     */
    private final byte[] packet = new byte[1026];
    private int words;

    public FrameBuilder() {
        word(0xE001);
    }

    public FrameBuilder word(int w) {
        // The low byte comes first, so 0xE001 is stored as 0x01 and then 0xE0.
        packet[2 * words] = (byte) w;
        packet[2 * words + 1] = (byte) (w >> 8);
        words++;
        return this;
    }

    public FrameBuilder labs(int x, int y, int scale) {
        // For example, labs(100, 200, 15) writes 0xA0C8 and then 0xF064.
        return word(0xA000 | y).word(scale << 12 | x);
    }

    public FrameBuilder jsrl(int address) {
        return word(0xC000 | address);
    }

    public FrameBuilder vctr(int op, int dx, int dy, int z) {
        // A negative delta sets 0x400 and stores its magnitude, so op 6 with dy = -3 gives the
        // first word 0x6403.
        return word(op << 12 | (dy < 0 ? 0x400 : 0) | Math.abs(dy)).word(z << 12 | (dx < 0 ? 0x400 : 0) | Math.abs(dx));
    }

    public FrameBuilder text(int x, int y, String text) {
        labs(x, y, 0);
        for (char c : text.toCharArray()) {
            // Each character becomes a call to its index in Text.map, and 'O' is looked up as '0'.
            jsrl(Arrays.asList(de.cynolix.Text.map).indexOf(String.valueOf(c == 'O' ? '0' : c)));
        }
        return this;
    }

    public FrameBuilder asteroid(int x, int y, int address, int scale) {
        return labs(x, y, scale).jsrl(address);
    }

    public FrameBuilder bullet(int x, int y) {
        return labs(x, y, 0).vctr(0, 0, 0, 15);
    }

    /** The ship with the direction of a step of {@link FrameInfo#SHOOTING_DIRECTIONS}. */
    public FrameBuilder ship(int x, int y, int step) {
        java.awt.Point d = FrameInfo.SHOOTING_DIRECTIONS[step].getShipDirection();
        // The first stroke uses half of each direction component, or 7 where a component is zero;
        // the second stroke steps back by the full direction.
        int dx1 = d.x == 0 ? 7 : d.x / 2, dy1 = d.y == 0 ? 7 : d.y / 2;
        return labs(x, y, 0).vctr(6, dx1, dy1, 12).vctr(6, dx1 - d.x, dy1 - d.y, 12);
    }

    public byte[] build(int id) {
        byte[] result = packet.clone();
        // Sets the high byte of the word after the last one to 0xB0 to end the list. Working on
        // the clone keeps the builder reusable.
        result[2 * words + 1] = (byte) 0xB0;
        result[1024] = (byte) id;
        return result;
    }

    public FrameInfo frame(int index) {
        // The timestamp assumes 60 frames per second, in milliseconds, so frame 7 gets 116.
        return new FrameInfo(index, index * 1000L / 60, build(index));
    }
}
