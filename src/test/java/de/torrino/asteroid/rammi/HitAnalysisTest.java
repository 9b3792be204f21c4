/*
 * Checks HitAnalysis and HitAnalysisDisplay on a staged dump in which one bullet meets a large
 * asteroid. The HTML report test counts table rows per section in hitanalysis.html. The display
 * test opens the window on the event dispatch thread, switches the shown kind through the popup
 * menu and clicks where the hit's delta is drawn, capturing what the display prints.
 */
package de.torrino.asteroid.rammi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static de.torrino.asteroid.human.HumanClientTest.button;
import static de.torrino.asteroid.human.HumanClientTest.showing;

import de.torrino.asteroid.FrameBuilder;
import de.torrino.asteroid.analysis.DumpFile;
import de.torrino.asteroid.analysis.DumpFileTest;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HitAnalysisTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A bullet flies at a large asteroid; in frame 3 both are gone. */
    private File stageHit() throws IOException {
        File dump = tmp.newFile("hit.bin");
        // Four zero key bytes. The bullet moves 8 units per frame toward the asteroid, which moves
        // 1 per frame, and the empty last frame removes both.
        Files.write(dump.toPath(), DumpFileTest.ctDump('1', null, new int[4],
                new FrameBuilder().asteroid(500, 500, 0x8F3, 0).bullet(460, 500).build(0),
                new FrameBuilder().asteroid(501, 500, 0x8F3, 0).bullet(468, 500).build(0),
                new FrameBuilder().asteroid(502, 500, 0x8F3, 0).bullet(476, 500).build(0),
                new FrameBuilder().build(0)));
        return dump;
    }

    @Test
    public void reportListsTheStagedHit() throws IOException {
        File dump = stageHit();
        // The report is written into the working directory under this fixed name, so it is deleted
        // in finally.
        File report = new File("hitanalysis.html");
        try {
            HitAnalysis.main(new String[] { dump.getPath() });
            String html = new String(Files.readAllBytes(report.toPath()));
            // Takes the part between the large-asteroid heading and the small-UFO heading, so only
            // that table's rows are counted.
            String large = html.substring(html.indexOf("Large Asteroids"), html.indexOf("Small Ufos"));
            // Splitting leaves one more piece than there are "<tr>" tags, and the expected 2 rows
            // are the header and the single hit.
            assertEquals(large, 2, large.split("<tr>").length - 1);
            // The staged frame index 3 must appear as a cell of the hit's row.
            assertTrue(large, large.contains("<td>3</td>"));
            // the six tables' header rows and the one hit
            assertEquals(html, 6 + 1, html.split("<tr>").length - 1);
        } finally {
            report.delete();
        }
    }

    /**
     * Searches every showing window, so the popup menu's items are found wherever the popup was
     * opened.
     */
    private static void choose(String item) {
        for (Window w : Window.getWindows())
            if (w.isShowing() && button(w, item) != null)
                button(w, item).doClick();
    }

    /** Large asteroids chosen from the popup menu, a click on the hit's line prints it. */
    @Test
    public void displayPrintsTheClickedHit() throws Exception {
        String dump = stageHit().getPath();
        DumpFile dumpFile = new DumpFile(dump);
        // Prepares the same dump in the test as well, so that the analysis here yields the hit's
        // destruction delta and with it the click position.
        dumpFile.runPreparerDirectly(new ImprovedVelocityPreparer());
        HitAnalysis analysis = new HitAnalysis();
        analysis.analyse(dumpFile.getInfos());
        Point2D delta = analysis.getLargeAsteroidsInfo().iterator().next().getDestructionDelta();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        JFrame[] frame = new JFrame[1];
        String[] released = new String[1];
        try {
            // Everything runs in one invokeAndWait, so the popups, menu choices and click are
            // handled in order on the event dispatch thread.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    HitAnalysisDisplay.main(new String[] { dump });
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                frame[0] = (JFrame) showing(JFrame.class);
                JComponent display = (JComponent) frame[0].getContentPane().getComponent(0);
                // a popup triggered on release, as on some platforms, then one triggered on press
                display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_RELEASED, 0, 0, 10, 10, 1, true));
                choose("Small Asteroids");
                // The title is recorded between the two choices to prove that the popup triggered
                // on release also worked.
                released[0] = frame[0].getTitle();
                display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, true));
                choose("Large Asteroids");
                // 500 pixels show 128 units, y upwards
                double scaling = display.getWidth() / 128.0;
                // System.out is replaced only for the click, so the capture holds just the line
                // printed for the hit.
                System.setOut(new PrintStream(out));
                // Converts the delta to pixels from the centre, with y subtracted because screen y
                // grows downward: at width and height 500, scaling is about 3.906, so a delta of
                // (2, -1) is clicked at (258, 254).
                display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_CLICKED, 0, 0,
                        (int) Math.round(display.getWidth() / 2 + delta.getX() * scaling),
                        (int) Math.round(display.getHeight() / 2 - delta.getY() * scaling), 1, false));
            });
        } finally {
            System.setOut(stdout);
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
        assertTrue(released[0], released[0].startsWith("Hit Analysis -- Small Asteroids"));
        assertTrue(frame[0].getTitle(), frame[0].getTitle().startsWith("Hit Analysis -- Large Asteroids"));
        // The output must be a single LineInfo line with a value 3 followed by a comma, ending in
        // true).
        assertTrue(out.toString(), out.toString().matches("(?s)LineInfo\\(.*\\s3, .*true\\)\\s*"));
    }
}
