package de.torrino.asteroid;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A bullet, of the ship or of the saucer.
 */
public class Bullet extends MovingGameObject {

    /**
     * Creates a new bullet.
     * @param x position
     * @param y position
     * @param index place in the display list
     */
    public Bullet(int x, int y, int index) {
        super(x, y);
        setIndex(index);
    }

    @Override
    public int getSize() {
        return 2;
    }

    @Override
    public String getObjectType() {
        return "Bullet";
    }

    @Override
    public void draw(Graphics2D g) {
        g.setColor(Color.yellow);
        g.fillRect(x - 1, y - 1, 3, 3);
    }

    @Override
    public void visitedBy(GameObjectVisitor visitor) {
        visitor.handle(this);
    }
}
