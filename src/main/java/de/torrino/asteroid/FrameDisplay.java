package de.torrino.asteroid;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Shows the objects of the newest frame received, the field scaled to fit, y upwards.
 */
public class FrameDisplay extends JComponent implements FrameListener {
    /** The top of the field, whose y runs from 128 to 895. */
    private static final int FIELD_TOP = 895;

    /** The empty border around the field, in pixels. */
    private final int margin;

    /** The newest frame, or null before the first. */
    private volatile FrameInfo frame;

    /**
     * Creates a display.
     * @param margin the empty border around the field, in pixels
     */
    public FrameDisplay(int margin) {
        this.margin = margin;
        // the keys go to the window around it
        setFocusable(false);
    }

    /**
     * Keeps the frame and repaints.
     * @param frame the frame received
     */
    public void frameReceived(FrameInfo frame) {
        this.frame = frame;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        g.setColor(Color.black);
        g.fillRect(0, 0, getWidth(), getHeight());
        FrameInfo f = frame;
        if (f != null) {
            double scale = Math.min((getWidth() - 2.0 * margin) / GameObject.FIELD_WIDTH, (getHeight() - 2.0 * margin) / GameObject.FIELD_HEIGHT);
            g.translate((getWidth() - scale * GameObject.FIELD_WIDTH) / 2, (getHeight() - scale * GameObject.FIELD_HEIGHT) / 2 + scale * FIELD_TOP);
            g.scale(scale, -scale);
            if (f.getSpaceShip() != null) {
                f.getSpaceShip().draw(g);
            }
            for (Asteroid asteroid : f.getAsteroids()) {
                asteroid.draw(g);
            }
            if (f.getUfo() != null) {
                f.getUfo().draw(g);
            }
            for (Bullet bullet : f.getBullets()) {
                bullet.draw(g);
            }
            for (Explosion explosion : f.getExplosions()) {
                explosion.draw(g);
            }
            if (f.getShipExplosion() != null) {
                f.getShipExplosion().draw(g);
            }
            for (Text text : f.getTexts()) {
                text.draw(g);
            }
        }
        g.dispose();
    }
}
