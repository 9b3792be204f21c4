/*
 * Checks that Tests.main prints exactly ten lines, one for each frame from 0 to 9, whose lifespans
 * repeat the cycle 69, 72, 71, 70.
 */
package de.cynolix;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class TestsTest {

    @Test
    public void printsTheLifespansOfTenFrames() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The finally block restores System.out even if main throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            Tests.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] expected = new String[10];
        for (int f = 0; f < 10; f++) {
            // With %2d, frame 3 gives "Frame# 3: lifespan=70", since 3 % 4 is 3.
            expected[f] = String.format("Frame#%2d: lifespan=%2d", f, new int[] { 69, 72, 71, 70 }[f % 4]);
        }
        assertArrayEquals(expected, buffer.toString().split("\\R"));
    }
}
