package de.torrino.asteroid;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * An asteroid of shape 1 to 4 and size 32 (large), 16 (medium) or 8 (small).
 */
public class Asteroid extends MovingGameObject {
    private final int type;
    private final int size;

    /**
     * Creates a new asteroid.
     * @param x position
     * @param y position
     * @param type the shape, 1 to 4
     * @param size 32, 16 or 8
     */
    public Asteroid(int x, int y, int type, int size) {
        super(x, y);
        this.type = type;
        this.size = size;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getSize() {
        return size;
    }

    /**
     * The score for a hit.
     * @return 20, 50 or 100
     */
    public int getScore() {
        return size == 32 ? 20 : size == 16 ? 50 : 100;
    }

    @Override
    public String getObjectType() {
        return "Asteroid";
    }

    @Override
    public void draw(Graphics2D g) {
        g.setColor(Color.white);
        g.draw(new Ellipse2D.Double(x - size, y - size, 2 * size, 2 * size));
        drawVelocityVector(g, Color.green);
    }

    @Override
    public void visitedBy(GameObjectVisitor visitor) {
        visitor.handle(this);
    }
}
