package de.torrino.asteroid;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * A text of the frame: the characters after one LABS.
 */
public class Text extends GameObject {
    private final String text;

    /**
     * Creates a new text.
     * @param x position
     * @param y position
     * @param text the characters, the letter O read as digit 0
     */
    public Text(int x, int y, String text) {
        super(x, y);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getObjectType() {
        return "Text";
    }

    @Override
    public void draw(Graphics2D g) {
        // the field's y grows upwards, so the text is mirrored back
        AffineTransform old = g.getTransform();
        g.translate(x, y);
        g.scale(2, -2);
        g.setColor(Color.white);
        g.drawString(text, 0, 0);
        g.setTransform(old);
    }

    @Override
    public void visitedBy(GameObjectVisitor visitor) {
        visitor.handle(this);
    }
}
