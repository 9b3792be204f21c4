/*
 * Models an asteroid target. The constructor turns a size code and a shape code into one of four
 * fixed outlines and a scale, then derives the pixel size and its square from that scale. paint
 * draws the scaled outline in screen coordinates, along with debug labels, a velocity line and any
 * projected position. shotWillHit, maxShots and getPoints choose their answers from sizeType, so
 * they rely on the constructor having recognised the size code. update defers to the superclass
 * and may log a record speed kept in a static shared by all asteroids.
 */
package de.cynolix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class Asteroid extends Target {

    /** Size type for small asteroids. */
    public static final int SIZE_SMALL = 1;
    /** Size type for medium asteroids. */
    public static final int SIZE_MEDIUM = 2;
    /** Size type for large asteroids. */
    public static final int SIZE_LARGE = 3;
    /* Base scale factor */
    private static final int NORMAL_SCALE = 8;

    /**
     * Each outline spans -4 to +4 units on both axes. After scaling it is 8 * scale pixels wide,
     * which matches the pixelSize set in the constructor.
     */
    private static final GeneralPath PATH0 = new GeneralPath();
    private static final GeneralPath PATH1 = new GeneralPath();
    private static final GeneralPath PATH2 = new GeneralPath();
    private static final GeneralPath PATH3 = new GeneralPath();
    private static final Shape[] SHAPES;
    private Shape shape;
    private int scale;

    static {
        PATH0.moveTo(+1, 0);
        PATH0.lineTo(+4, -1);

        PATH0.lineTo(+4, -2);
        PATH0.lineTo(+1, -4);
        PATH0.lineTo(-2, -4);

        PATH0.lineTo(-1, -3);
        PATH0.lineTo(-4, -3);
        PATH0.lineTo(-4, +1);

        PATH0.lineTo(-2, +4);
        PATH0.lineTo(+1, +3);
        PATH0.lineTo(+2, +4);

        PATH0.lineTo(+4, +2);
        PATH0.closePath();

        PATH1.moveTo(+3, 0);
        PATH1.lineTo(+4, -2);
        PATH1.lineTo(+2, -4);
        PATH1.lineTo(0, -2);
        PATH1.lineTo(-2, -4);
        PATH1.lineTo(-4, -2);
        PATH1.lineTo(-4, +2);
        PATH1.lineTo(-2, +4);
        PATH1.lineTo(+1, +4);
        PATH1.lineTo(+4, +2);
        PATH1.closePath();

        PATH2.moveTo(+4, -1);
        PATH2.lineTo(+2, -4);
        PATH2.lineTo(-1, -4);
        PATH2.lineTo(-4, -1);
        PATH2.lineTo(-2, +0);
        PATH2.lineTo(-4, +1);
        PATH2.lineTo(-2, +4);
        PATH2.lineTo(0, +1);
        PATH2.lineTo(0, +4);
        PATH2.lineTo(2, +4);
        PATH2.lineTo(4, +1);
        PATH2.closePath();

        PATH3.moveTo(+2, -1);
        PATH3.lineTo(+4, -2);
        PATH3.lineTo(+2, -4);
        PATH3.lineTo(0, -3);
        PATH3.lineTo(-2, -4);
        PATH3.lineTo(-4, -2);
        PATH3.lineTo(-3, 0);
        PATH3.lineTo(-4, +2);
        PATH3.lineTo(-2, +4);
        PATH3.lineTo(-1, +3);
        PATH3.lineTo(+2, +4);
        PATH3.lineTo(4, +1);
        PATH3.closePath();

        // The array order differs from the path numbering: index 0 is PATH1, 1 is PATH3, 2 is
        // PATH2 and 3 is PATH0. The shape codes in the constructor index into this order.
        SHAPES = new Shape[]{PATH1, PATH3, PATH2, PATH0};
    }
    /**
     * Stays 0 for an unknown size code; maxShots then answers 4 and getPoints 100.
     */
    protected int sizeType = 0;

    public Asteroid(int x, int y, int s, int type) {
        super(x, y, s, type);

        // Codes 0, 14 and 15 map to scales 8, 2 and 4. An unknown code only prints a message, so
        // scale stays 0 and pixelSize and squaredPixelSize come out 0.
        switch (s) {
            case 15:
                scale = 4;
                sizeType = SIZE_MEDIUM;
                break;

            case 14:
                scale = 2;
                sizeType = SIZE_SMALL;
                break;

            case 0:
                scale = NORMAL_SCALE;
                sizeType = SIZE_LARGE;
                break;

            default:
                System.err.println("Asteroid: unknown size: " + s);
        }

        // An unknown shape code also only prints a message and leaves shape unset.
        switch (type) {
            case 2291:
                shape = SHAPES[0];
                break;

            case 2317:
                shape = SHAPES[2];
                break;

            case 2330:
                shape = SHAPES[3];
                break;

            case 2303:
                shape = SHAPES[1];
                break;

            default:
                System.err.println("Asteroid: unknown shape: " + type);
        }

        // Example: a large asteroid has scale 8, so pixelSize is 64 and squaredPixelSize 4096.
        // Medium gives 32 and 1024, small 16 and 256.
        pixelSize = NORMAL_SCALE * scale;
        squaredPixelSize = pixelSize * pixelSize;
    }

    public void paint(Graphics2D g) {
        // Scales the outline and moves it to x and 1024 - y, turning the upward y into a downward
        // screen row. The fill uses whatever color g already holds.
        AffineTransform aTr = new AffineTransform(scale, 0, 0, scale, x, 1024 - y);
        Shape s = aTr.createTransformedShape(shape);
        g.fill(s);

        if (collision) {
            g.setColor(Color.red);
            g.draw(s);
        }

        g.setColor(Color.gray);
        g.drawString("#" + id, x, 1024 - y + 10);
        g.drawString("+" + (int) (distance), x, 1024 - y + 20);
        g.drawString("L" + leftMinHitInFramesKeys, x, 1024 - y + 40);
        g.drawString("R" + rightMinHitInFramesKeys, x, 1024 - y + 50);

        // The line reaches 30 times the step (dx, dy) from the current position, with the same
        // 1024 - y flip.
        if (dx != 0 || dy != 0) {
            int xn = (int) (x + 30 * dx);
            int yn = (int) (y + 30 * dy);
            g.setColor(Color.lightGray);
            g.drawLine(x, 1024 - y, xn, 1024 - yn);
        }

        // The projected outline is drawn in the last color set above: light gray when the velocity
        // line was drawn, gray otherwise.
        if (projected_frames > 0) {
            aTr = new AffineTransform(scale, 0, 0, scale, projected_x, 1024 - projected_y);
            s = aTr.createTransformedShape(shape);
            g.draw(s);
        }
    }

    /**
     * Checks whether a shot from the given point will hit this asteroid.
     *
     * @return true if the shot will hit
     */
    @Override
    public boolean shotWillHit(Point p, int frameHorizon) {

        // Small asteroids ignore shots_fired_at. The threshold squaredPixelSize / 4 means a
        // distance under pixelSize / 2; for example 256 / 4 = 64, so under 8 pixels.
        if (SIZE_SMALL == sizeType) {
            if (getSquaredNormalDistance(p, frameHorizon) < squaredPixelSize / 4) {
                return true;
            } else {
                return false;
            }
        }

        // With one or two shots counted, the test looks one frame further ahead and narrows to
        // squaredPixelSize / 10. For a large asteroid that is 4096 / 10 = 409 in integer division,
        // a distance under about 20 pixels instead of 32.
        switch (shots_fired_at) {
            case 1:
                if (getSquaredNormalDistance(p, frameHorizon + 1) < squaredPixelSize / 10) {
                    return true;
                } else {
                    return false;
                }

            case 2:
                if (getSquaredNormalDistance(p, frameHorizon + 1) < squaredPixelSize / 10) {
                    return true;
                } else {
                    return false;
                }

            // Three shots push the look-ahead to two extra frames, with the same narrow threshold;
            // zero or more than three fall to the default.
            case 3:
                if (getSquaredNormalDistance(p, frameHorizon + 2) < squaredPixelSize / 10) {
                    return true;
                } else {
                    return false;
                }

            default:
                if (getSquaredNormalDistance(p, frameHorizon) < squaredPixelSize / 4) {
                    return true;
                } else {
                    return false;
                }
        }
    }

    /**
     * Gibt die maximale Anzahl der zum Abschuss erforderlichen Shots zurück
     * @return maximale Anzahl Shots
     */
    @Override
    public int maxShots() {
        if (SIZE_SMALL == sizeType) {
            return 1;
        } else if (SIZE_MEDIUM == sizeType) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Returns the number of Points that this object give to its owner.
     * @return Anzahl der Punkte
     */
    @Override
    public int getPoints() {
        if (SIZE_LARGE == sizeType) // Großes Objekt
        {
            return 525;

        } else if (SIZE_MEDIUM == sizeType) {
            return 250;
        } else {
            return 100;
        }
    }

    /**
     * Gets the effective size of the Asteroid.
     * 
     * @return effective asteroid size
     */
    public int getPixelSize() {
        return pixelSize;
    }

    /**
     * Gets the effective squared size of the asteroid.
     * 
     * @return squared effective asteroid size
     */
    public int getSquaredPixelSize() {
        return squaredPixelSize;
    }
    /**
     * Shared by all asteroids and never reset, so it holds the highest speed seen since start. A
     * log line appears only when it rises, and only once frames exceeds 5.
     */
    protected static double max_speed = 0;

    /**
     * Updates the asteroid's position.
     * 
     * @param p player's position (for adjustment)
     */
    @Override
    public void update(Point p) {

        super.update(p);

        if (Debug.asteroid_speed) {
            double speed = Math.sqrt(dx * dx + dy * dy);
            if (frames > 5 && speed > max_speed) {
                max_speed = speed;
                Log.debug(String.format("Frame#%5d: Asteroid ID%2d speed=%5f pixel/frame", AsteroidApp.frame_cnt, id, max_speed));
            }
        }
    }
}
