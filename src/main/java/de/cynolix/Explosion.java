/*
 * Represents an explosion that reports a fixed pixel size of 20 (squared 400). It paints as a
 * filled yellow circle of diameter d, centred on the flipped position (x, 1024 - y).
 */
package de.cynolix;

import java.awt.Color;
import java.awt.Graphics2D;

public class Explosion extends VectorObject {

    public int d=25;

    public Explosion(int x, int y, int s, int type) {
        super(x, y, s, type);
    }
    public int getPixelSize() {
        return 20;
    }
    public int getSquaredPixelSize() {
        return 20 * 20;
    }

    /**
     * Draws the explosion.
     * 
     * @param g graphics context
     */
    public void draw(Graphics2D g) {
        g.setColor(Color.yellow);
        g.fillOval(x - d / 2, 1024 - y - d / 2, d, d);
    }
}
