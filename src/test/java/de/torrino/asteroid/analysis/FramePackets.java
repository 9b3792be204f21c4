package de.torrino.asteroid.analysis;

import de.cynolix.Text;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Builds frame packets word by word in the vector RAM encoding of HOST.md, and c't dump files of
 * them.
 */
public class FramePackets {

    private final byte[] packet = new byte[1026];
    private int words;

    public FramePackets() {
        word(0xE001);
    }

    public FramePackets word(int w) {
        packet[2 * words] = (byte) w;
        packet[2 * words + 1] = (byte) (w >> 8);
        words++;
        return this;
    }

    public FramePackets labs(int x, int y, int scale) {
        return word(0xA000 | y).word(scale << 12 | x);
    }

    public FramePackets vctr(int opcode, int dx, int dy, int z) {
        word(opcode << 12 | (dy < 0 ? 0x400 : 0) | Math.abs(dy));
        return word(z << 12 | (dx < 0 ? 0x400 : 0) | Math.abs(dx));
    }

    /** A large asteroid of shape 1. */
    public FramePackets asteroid(int x, int y) {
        return labs(x, y, 0).word(0xC8F3);
    }

    public FramePackets bullet(int x, int y) {
        return labs(x, y, 0).vctr(0, 0, 0, 15);
    }

    public FramePackets ship(int x, int y) {
        return labs(x, y, 0).vctr(6, 24, -16, 12).vctr(6, -24, -16, 12);
    }

    /** A text, each character a JSRL to its address in de.cynolix.Text's table. */
    public FramePackets text(int x, int y, String text) {
        labs(x, y, 1);
        for (char c : text.toCharArray()) {
            word(0xC000 | Arrays.asList(Text.map).indexOf(String.valueOf(c)));
        }
        return this;
    }

    /** The packet, closed by a HALT, with the frame number and ping bytes. */
    public byte[] build(int frameNumber, int ping) {
        word(0xB000);
        packet[1024] = (byte) frameNumber;
        packet[1025] = (byte) ping;
        return packet;
    }

    /**
     * A c't dump file: intro, port, address, 8 unused bytes, in version 2 the name, then each
     * frame's vector RAM and key byte.
     */
    public static byte[] ctDump(char version, String name, int[] keys, byte[]... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(FileFormat.CT_INTRO_PREFIX);
        out.writeBytes(version == '1' ? FileFormat.CT_INTRO_POSTFIX_1 : FileFormat.CT_INTRO_POSTFIX_2);
        out.writeBytes(new byte[] { (byte) 0xbb, 0x07, 127, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 });
        if (version == '2') {
            out.writeBytes(Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 32));
        }
        for (int i = 0; i < frames.length; ++i) {
            out.write(frames[i], 0, 1024);
            out.write(keys[i]);
        }
        return out.toByteArray();
    }
}
