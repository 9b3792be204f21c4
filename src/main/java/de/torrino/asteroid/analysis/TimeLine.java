/*
 * Draws a dump file's frames as a horizontal bar, colouring each span between consecutive marks by
 * the earlier mark's type, with a black cursor and two triangles at the current frame. Mouse
 * press, mouse drag and wheel all end in setCurrentIndex, which clamps the index, stores it,
 * passes that frame's FrameInfo to every registered listener and repaints. Screen x and frame
 * index convert through one scale: usable width per frame, with BORDER_X kept free on both sides.
 * The marker searches walk the marks in iteration order and stop early, so their answers rely on
 * marks being ordered by frame index.
 */
package de.torrino.asteroid.analysis;

import de.torrino.asteroid.FrameInfo;
import de.torrino.asteroid.FrameListener;
import de.torrino.asteroid.analysis.DumpFile.Mark;
import de.torrino.asteroid.analysis.DumpFile.MarkType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Visualizes the timeline of a "dump" file.
 * <p/>
 * The mouse wheel will step through the frames.
 */
public class TimeLine extends JComponent {

    private static final int BORDER_Y = 8;
    private static final int BORDER_X = 6;
    private static final Color BACKGROUND_COLOR = Color.WHITE;
    private static final Color IN_GAME_COLOR = Color.blue;
    private static final Color BETWEEN_GAMES_COLOR = Color.orange;
    private static final Color MARKER_COLOR = Color.black;

    private DumpFile dumpFile;
    /**
     * Holds -1 when the dump has no frames, otherwise a valid index into getInfos(); only
     * setCurrentIndex changes it after construction.
     */
    private int currentIndex = 0;

    private List<FrameListener> frameListeners = new LinkedList<>();

    public TimeLine(DumpFile dumpFile) {
        this.dumpFile = dumpFile;
        // Four times BORDER_Y gives 32 pixels: the bar fills the middle and the top and bottom
        // borders hold the cursor triangles.
        setMinimumSize(new Dimension(100, BORDER_Y*4));
        setPreferredSize(getMinimumSize());
        setOpaque(true);
        currentIndex = dumpFile.getInfos().isEmpty() ? -1 : 0;
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                setCurrentFrom(e);
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                setCurrentFrom(e);
            }
        });
        addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Each wheel notch toward the user lowers the index by one; setCurrentIndex clamps
                // overruns at either end.
                setCurrentIndex(getCurrentIndex() - e.getWheelRotation());
            }
        });
    }

    private void setCurrentFrom(MouseEvent e) {
        // Before the component has been laid out, getIndexAt yields -1 and the click is ignored.
        int index = getIndexAt(e.getPoint());
        if (index >= 0) {
            DumpFile.Mark mark = getNearestMarker(index);
            int screenX = indexToScreen(mark.getFrameIndex());
            // snap to close markers
            if (Math.abs(screenX - e.getX()) < 2) {
                index = mark.getFrameIndex();
            }
            setCurrentIndex(index);
        }
    }

    /**
     * Clamps into 0..size-1 (for 10 frames, -3 becomes 0 and 15 becomes 9); listeners and repaint
     * fire only when the index really changes, and without frames nothing happens.
     */
    public void setCurrentIndex(int frameIndex) {
        if (hasFrames()) {
            if (frameIndex < 0) {
                frameIndex = 0;
            } else if (frameIndex >= dumpFile.getInfos().size()) {
                frameIndex = dumpFile.getInfos().size() - 1;
            }
            if (frameIndex != currentIndex) {
                currentIndex = frameIndex;
                informFrameListeners(dumpFile.getInfos().get(frameIndex).getFrameInfo());
                repaint();
            }
        }
    }

    /** Returns if there are any frames. */
    public boolean hasFrames() {
        return !dumpFile.getInfos().isEmpty();
    }

    public int getIndexAt(Point p) {
        return isValid() ? screenToIndex(p.x) : -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public FrameKeyInfo getCurrentInfo() {
        // Returns null when there are no frames.
        return hasFrames() ? dumpFile.getInfos().get(getCurrentIndex()) : null;
    }

    /**
     * Returns the marker nearest to the given frame index.
     * This will either be the previous marker, or the next one.
     */
    public DumpFile.Mark getNearestMarker(int index) {
        // Keeps the mark with the smallest distance and returns as soon as a distance grows; on a
        // tie the earlier mark is kept. Marks at 10, 20, 30 and index 15 give 10. Returns null
        // without frames or marks.
        DumpFile.Mark nearest = null;
        if (hasFrames()) {
            int minDistance = Integer.MAX_VALUE;
            for (DumpFile.Mark mark : dumpFile.getMarks()) {
                int dist = Math.abs(mark.getFrameIndex() - index);
                if (dist < minDistance) {
                    minDistance = dist;
                    nearest = mark;
                } else if (dist > minDistance) {
                    return nearest;
                }
            }
        }
        return nearest;
    }

    /**
     * Returns the first mark strictly after index, or null if none follows.
     */
    public Mark getNextMarker(int index) {
        DumpFile.Mark next = null;
        if (hasFrames()) {
            for (DumpFile.Mark mark : dumpFile.getMarks()) {
                if (mark.getFrameIndex()>index) {
                    next = mark;
                    break;
                }
            }
        }
        return next;
    }

    /**
     * Returns the marker before the given index.
     */
    public DumpFile.Mark getPreviousMarker(int index) {
        DumpFile.Mark prev = null;
        if (hasFrames()) {
            DumpFile.Mark last = null;
            for (DumpFile.Mark mark : dumpFile.getMarks()) {
                // A mark exactly at index is not "before" it, so the search stops there.
                if (mark.getFrameIndex() >=  index) {
                    break;
                }
                last = mark;
            }
            prev = last;
        }
        return prev;
    }

    public DumpFile getDumpFile() {
        return dumpFile;
    }

    private int screenToIndex(int screenX) {
        // With width 212 and 100 frames the scale is 2, so x=106 maps to (106-6)/2 = 50; the cast
        // truncates the fraction.
        return isValid() ? (int) ((screenX - BORDER_X) / getScale()) : -1;
    }

    private int indexToScreen(int index) {
        return isValid() ? (int) (index * getScale() + BORDER_X) : -1;
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(BACKGROUND_COLOR);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Each span runs from one mark to the next and takes the earlier mark's type: GAME_START
        // is blue, any other type orange.
        Mark prevMark = null;
        for (Mark mark : dumpFile.getMarks()) {
            if (prevMark != null) {
                int left = indexToScreen(prevMark.getFrameIndex());
                int right = indexToScreen(mark.getFrameIndex());

                g.setColor(prevMark.getMarkType() == MarkType.GAME_START ? IN_GAME_COLOR : BETWEEN_GAMES_COLOR);
                g.fillRect(left, BORDER_Y, right-left, getHeight()-BORDER_Y*2);
            }
            prevMark = mark;
        }
        // The last mark's span reaches the end of the dump, and the cursor is drawn only when at
        // least one mark exists.
        if (prevMark != null) {
            Graphics2D g2 = (Graphics2D) g;
            int left = indexToScreen(prevMark.getFrameIndex());
            // Uses the frame count, not the last index, so the bar covers the full width of the
            // final frame.
            int right = indexToScreen(dumpFile.getInfos().size());
            g.setColor(prevMark.getMarkType() == MarkType.GAME_START ? IN_GAME_COLOR : BETWEEN_GAMES_COLOR);
            g.fillRect(left, BORDER_Y, right-left, getHeight()-BORDER_Y*2);

            g.setColor(MARKER_COLOR);
            int markerPos = indexToScreen(currentIndex);
            g.drawLine(markerPos, 0, markerPos, getHeight());

            // Each triangle is BORDER_Y high and wide and points into the bar, one from the top
            // edge and one from the bottom.
            GeneralPath triangles = new GeneralPath();
            triangles.moveTo(markerPos, BORDER_Y);
            triangles.lineTo(markerPos+BORDER_Y/2, 1);
            triangles.lineTo(markerPos-BORDER_Y/2, 1);
            triangles.closePath();
            int y = getHeight()-1;
            triangles.moveTo(markerPos, y-BORDER_Y);
            triangles.lineTo(markerPos+BORDER_Y/2, y);
            triangles.lineTo(markerPos-BORDER_Y/2, y);
            triangles.closePath();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.fill(triangles);
        }
    }

    private double getScale() {
        int size = dumpFile.getInfos().size();
        // Returns -1 when there are no frames; 212 pixels of width and 100 frames give
        // (212-12)/100 = 2.
        return size>0 ? (getWidth()-BORDER_X*2) / (double) size : -1;
    }

    public void addFrameListener(FrameListener listener) {
        frameListeners.add(listener);
    }

    public boolean removeFrameListener(FrameListener listener) {
        return frameListeners.remove(listener);
    }

    private void informFrameListeners(FrameInfo frameInfo) {
        // Listeners run synchronously on the thread that changed the index, in the order they were
        // added.
        for (FrameListener listener : frameListeners) {
            listener.frameReceived(frameInfo);
        }
    }

    public int getFrameCount() {
        return dumpFile.getInfos().size();
    }
}
