package de.torrino.asteroid;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * The saucer, large (size 16) or small (size 8).
 */
public class Ufo extends MovingGameObject {
    private final int size;

    /**
     * Creates a new saucer.
     * @param x position
     * @param y position
     * @param size 16 or 8
     */
    public Ufo(int x, int y, int size) {
        super(x, y);
        this.size = size;
    }

    @Override
    public int getSize() {
        return size;
    }

    /**
     * The score for a hit.
     * @return 200 or 1000
     */
    public int getScore() {
        return size == 16 ? 200 : 1000;
    }

    @Override
    public String getObjectType() {
        return "Ufo";
    }

    @Override
    public void draw(Graphics2D g) {
        g.setColor(Color.red);
        g.draw(new Ellipse2D.Double(x - size, y - size / 2, 2 * size, size));
        drawVelocityVector(g, Color.green);
    }

    @Override
    public void visitedBy(GameObjectVisitor visitor) {
        visitor.handle(this);
    }
}
