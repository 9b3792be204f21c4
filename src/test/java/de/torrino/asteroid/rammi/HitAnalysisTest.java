package de.torrino.asteroid.rammi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.torrino.asteroid.FrameBuilder;
import de.torrino.asteroid.analysis.DumpFileTest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HitAnalysisTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A bullet flies at a large asteroid; in frame 3 both are gone. */
    @Test
    public void reportListsTheStagedHit() throws IOException {
        File dump = tmp.newFile("hit.bin");
        Files.write(dump.toPath(), DumpFileTest.ctDump('1', null, new int[4],
                new FrameBuilder().asteroid(500, 500, 0x8F3, 0).bullet(460, 500).build(0),
                new FrameBuilder().asteroid(501, 500, 0x8F3, 0).bullet(468, 500).build(0),
                new FrameBuilder().asteroid(502, 500, 0x8F3, 0).bullet(476, 500).build(0),
                new FrameBuilder().build(0)));
        File report = new File("hitanalysis.html");
        try {
            HitAnalysis.main(new String[] { dump.getPath() });
            String html = new String(Files.readAllBytes(report.toPath()));
            String large = html.substring(html.indexOf("Large Asteroids"), html.indexOf("Small Ufos"));
            assertEquals(large, 2, large.split("<tr>").length - 1);
            assertTrue(large, large.contains("<td>3</td>"));
            // the six tables' header rows and the one hit
            assertEquals(html, 6 + 1, html.split("<tr>").length - 1);
        } finally {
            report.delete();
        }
    }
}
