/*
 * Builds dumps in memory in the c't format, versions 1 and 2, and in the DECAFF record format,
 * then reads them back with DumpFile. The dumps are read as plain, zipped or gzipped files, from a
 * stream that delivers only a few bytes per read, and cut short. The tests check file type,
 * frames, marks, keys, player name and header fields. DumpFile.main is run with -s and -x while
 * System.out is captured.
 */
package de.torrino.asteroid.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.torrino.asteroid.FrameBuilder;
import de.torrino.asteroid.analysis.FrameKeyInfo.ButtonInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DumpFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A c't dump file: intro, port, address, 8 unused bytes, in version 2 the name, then each
     * frame's vector RAM and key byte.
     */
    public static byte[] ctDump(char version, String name, int[] keys, byte[]... frames) {
        // keys must have at least frames.length entries; only the first 1024 bytes of each frame
        // are written, followed by the low byte of its key value.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(FileFormat.CT_INTRO_PREFIX);
        out.writeBytes(version == '1' ? FileFormat.CT_INTRO_POSTFIX_1 : FileFormat.CT_INTRO_POSTFIX_2);
        out.writeBytes(new byte[] { (byte) 0xbb, 0x07, 127, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 });
        if (version == '2') {
            // copyOf pads the UTF-8 name with zero bytes or cuts it to exactly 32 bytes; name is
            // only used in version 2, so null is accepted for version 1.
            out.writeBytes(Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 32));
        }
        for (int i = 0; i < frames.length; ++i) {
            out.write(frames[i], 0, 1024);
            out.write(keys[i]);
        }
        return out.toByteArray();
    }

    private File write(String name, byte[] content) throws IOException {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * Restores System.out in finally, so a failing main does not leave later output captured.
     */
    private static String run(String... args) throws IOException {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            DumpFile.main(args);
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    public void ctVersion1HasFramesMarksAndKeys() throws IOException {
        byte[] over = new FrameBuilder().text(400, 400, "GAME 0VER").build(0);
        // Four frames: game over, empty, a ship, game over again, with key bytes 0, 2, 18, 0.
        byte[] dump = ctDump('1', null, new int[] { 0, 2, 18, 0 },
                over, new FrameBuilder().build(0), new FrameBuilder().ship(512, 512, 0).build(0), over);
        DumpFile file = new DumpFile(write("game.bin", dump).getPath());
        assertEquals(DumpFile.FileType.CT_DUMPFILE_1, file.getFileType());
        assertEquals(4, file.getInfos().size());
        // The marks come from the frame contents in order, and DUMP_END sits at 4, one past the
        // last frame index.
        assertEquals("GAME_END@0 GAME_START@1 SHIP_APPEARS@2 GAME_END@3 DUMP_END@4",
                file.getMarks().stream().map(m -> m.getMarkType() + "@" + m.getFrameIndex()).collect(Collectors.joining(" ")));
        ButtonInfo keys = file.getInfos().get(2).getButtons().get(0);
        assertEquals(18, keys.getButtons().getKeys());
        assertEquals("[fire, left]", keys.getButtons().toString());
        assertEquals(33, keys.getTimestamp());
        assertEquals("127.0.0.1", file.getIpAddress());
        assertEquals(1979, file.getClientPort());
        // the last mark comes before any later frame
        assertEquals(4, new TimeLine(file).getPreviousMarker(5).getFrameIndex());
    }

    @Test
    public void zippedCtVersion2HasThePlayerName() throws IOException {
        File zip = new File(tmp.getRoot(), "game.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("game.bin"));
            // The zip holds a single entry with a version 2 dump; DumpFile is given only the .zip
            // path.
            out.write(ctDump('2', "Rammi", new int[] { 4 }, new FrameBuilder().asteroid(100, 200, 0x8F3, 0).build(0)));
        }
        DumpFile file = new DumpFile(zip.getPath());
        assertEquals(DumpFile.FileType.CT_DUMPFILE_2, file.getFileType());
        assertEquals("Rammi", file.getPlayerName());
        assertEquals(1, file.getInfos().size());
        assertEquals(1, file.getInfos().get(0).getFrameInfo().getAsteroids().size());
    }

    /**
     * Each record is 9 header bytes, the tag and then a little-endian 8-byte timestamp, followed
     * by the data; an 8-byte key packet makes a 17-byte record.
     */
    private static byte[] record(char tag, long timestamp, byte[] data) {
        return ByteBuffer.allocate(9 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) tag).putLong(timestamp).put(data).array();
    }

    private static byte[] keyPacket(int keys, int ping) {
        // copyOf makes the packet 8 bytes, padding the intro with zeros or cutting it, before the
        // mask and ping bytes are set at their indices.
        byte[] packet = Arrays.copyOf(FileFormat.KEY_PACKET_INTRO, 8);
        packet[FileFormat.KEY_MASK_INDEX] = (byte) keys;
        packet[FileFormat.KEY_PING_INDEX] = (byte) ping;
        return packet;
    }

    @Test
    public void gzippedClientFormatHasTimedKeyEntries() throws IOException {
        File gz = new File(tmp.getRoot(), "client.dump.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            out.write(FileFormat.DECAFF_INTRO);
            out.write(record('I', 1000, new FrameBuilder().bullet(300, 300).build(7)));
            out.write(record('O', 1010, keyPacket(2, 5)));
            out.write(record('O', 1020, keyPacket(4, 6)));
            out.write(record('I', 1033, new FrameBuilder().build(8)));
        }
        DumpFile file = new DumpFile(gz.getPath());
        assertEquals(DumpFile.FileType.DECAFF_DUMPFILE, file.getFileType());
        // Only the two 'I' records become frames; the two 'O' records between them are added as
        // key entries to the frame before them, and the last frame gets none.
        assertEquals(2, file.getInfos().size());
        assertEquals(7, file.getInfos().get(0).getFrameInfo().getId());
        assertEquals(1033, file.getInfos().get(1).getFrameInfo().getReceiveTime());
        List<ButtonInfo> keys = file.getInfos().get(0).getButtons();
        assertEquals(2, keys.size());
        assertEquals(1020, keys.get(1).getTimestamp());
        assertEquals(6, keys.get(1).getPingID());
        assertEquals(4, keys.get(1).getButtons().getKeys());
        assertTrue(file.getInfos().get(1).getButtons().isEmpty());
    }

    /** Hands out at most 100 bytes a read, as a network stream may. */
    private static InputStream trickle(byte[] content) {
        // Returning 0 from available and at most 100 bytes per read means one 1024-byte frame
        // needs at least 11 reads, so the reader has to loop until each frame is complete.
        return new ByteArrayInputStream(content) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 100));
            }

            @Override
            public synchronized int available() {
                return 0;
            }
        };
    }

    @Test
    public void slowStreamsGiveWholeFrames() throws IOException {
        byte[] ct = ctDump('2', "Rammi", new int[] { 0, 0 }, new FrameBuilder().build(0), new FrameBuilder().build(0));
        DumpFile file = new DumpFile(trickle(ct), "slow.bin");
        assertEquals(2, file.getInfos().size());
        assertNull(file.getFinalException());
        ByteArrayOutputStream decaff = new ByteArrayOutputStream();
        decaff.writeBytes(FileFormat.DECAFF_INTRO);
        decaff.writeBytes(record('I', 1000, new FrameBuilder().build(7)));
        decaff.writeBytes(record('O', 1010, keyPacket(2, 5)));
        file = new DumpFile(trickle(decaff.toByteArray()), "slow.dump");
        assertEquals(1, file.getInfos().size());
        assertNull(file.getFinalException());
    }

    @Test
    public void showPrintsTheFixedEndScore() throws IOException {
        // The end score goes from 99980 to 20, so -s has to report 100020, the same rollover
        // ScoreFixerTest checks.
        File file = write("score.bin", ctDump('2', "", new int[] { 0, 0 },
                new FrameBuilder().text(100, 876, "99980").build(0),
                new FrameBuilder().text(100, 876, "   20").build(0)));
        String out = run("-s", file.getPath());
        assertTrue(out, out.contains(file.getPath() + ": 2 frames and 2 marks."));
        assertTrue(out, out.contains("Score at end: 100020"));
    }

    @Test
    public void extractWritesTheChosenFramesToDumpBin() throws IOException {
        byte[] second = new FrameBuilder().asteroid(10, 20, 0x8F3, 0).build(0);
        File file = write("x.bin", ctDump('1', null, new int[] { 0, 0, 0 },
                new FrameBuilder().build(0), second, new FrameBuilder().build(0)));
        // -x writes dump.bin into the working directory, so the test deletes it in finally.
        File bin = new File("dump.bin");
        try {
            run("-x", file.getPath(), "1", "2");
            // The arguments 1 and 2 must produce exactly frame index 1. The expected bytes are cut
            // to 1024 because ctDump writes only that many bytes of each frame.
            assertArrayEquals(Arrays.copyOf(second, 1024), Files.readAllBytes(bin.toPath()));
        } finally {
            bin.delete();
        }
    }

    @Test
    public void truncatedFileKeepsItsWholeFrames() throws IOException {
        byte[] dump = ctDump('1', null, new int[] { 0, 0 },
                new FrameBuilder().build(0), new FrameBuilder().build(0));
        // The dump holds two frames of 1025 bytes each after the header, so cutting 100 bytes
        // leaves the second frame incomplete. One frame must survive, and a Premature EOF must be
        // kept as the final exception.
        DumpFile file = new DumpFile(write("cut.bin", Arrays.copyOf(dump, dump.length - 100)).getPath());
        assertEquals(1, file.getInfos().size());
        assertNotNull(file.getFinalException());
        assertTrue(file.getFinalException().getMessage().contains("Premature EOF"));
    }
}
