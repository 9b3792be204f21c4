package de.torrino.asteroid;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The explosion of an asteroid, of type 1 to 4.
 */
public class Explosion extends GameObject {
    private final int type;

    /**
     * Creates a new explosion.
     * @param x position
     * @param y position
     * @param type 1 to 4
     */
    public Explosion(int x, int y, int type) {
        super(x, y);
        this.type = type;
    }

    @Override
    public String getObjectType() {
        return "Explosion " + type;
    }

    @Override
    public void draw(Graphics2D g) {
        g.setColor(Color.orange);
        int r = 4 * type;
        g.drawLine(x - r, y - r, x + r, y + r);
        g.drawLine(x - r, y + r, x + r, y - r);
    }

    @Override
    public void visitedBy(GameObjectVisitor visitor) {
        visitor.handle(this);
    }
}
