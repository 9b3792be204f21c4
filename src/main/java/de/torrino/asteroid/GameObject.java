package de.torrino.asteroid;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Base class of everything a frame shows.
 * Positions are the frame's, y grows upwards; the field is a torus of 1024 by 768.
 */
public abstract class GameObject implements PropertyProvider {

    /** Width of the field. */
    public static final int FIELD_WIDTH = 1024;

    /** Height of the field. */
    public static final int FIELD_HEIGHT = 768;

    /** position of the object */
    protected int x;
    /** position of the object */
    protected int y;

    /** place of the object in the frame's display list */
    private int index;

    /**
     * Creates a new game object.
     * @param x position
     * @param y position
     */
    public GameObject(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public Point getLocation() {
        return new Point(x, y);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Return the {@code Rectangle} that completely contains this object.
     * @return the bounds of this object
     */
    public Rectangle getBounds() {
        return new Rectangle(x, y, 1, 1);
    }

    /** Get the object type, just for information output */
    public abstract String getObjectType();

    /**
     * Draw the object using the given {@code Graphics2D}.
     * @param g the {@code Graphics2D} to use
     */
    public abstract void draw(Graphics2D g);

    /** Part of the Dynamic Visitor implementation. */
    public abstract void visitedBy(GameObjectVisitor visitor);

    /**
     * Return the properties of the object.
     * @return a modifiable collection of properties
     */
    public Collection<Property> getProperties() {
        Collection<Property> props = new ArrayList<Property>();
        props.add(new Property<String, String>("Type", getObjectType()));
        props.add(new Property<String, Point>("Position", getLocation()));
        props.add(new Property<String, Integer>("Index", index));
        return props;
    }

    /**
     * Get the squared distance to another object on the torus.
     * @param other the other object
     * @return the squared distance
     */
    public int getSquaredDistance(GameObject other) {
        Point d = getDelta(other);
        return d.x * d.x + d.y * d.y;
    }

    /**
     * Get the squared distance to a position on the torus.
     * @param px x of the position
     * @param py y of the position
     * @return the squared distance
     */
    public double getSquaredDistance(double px, double py) {
        Point2D d = getTorusDelta(new Point2D.Double(px, py), getLocation());
        return d.getX() * d.getX() + d.getY() * d.getY();
    }

    /**
     * Get the vector from this object to another one on the torus.
     * @param other the other object
     * @return the vector
     */
    public Point getDelta(GameObject other) {
        return new Point(wrap(other.x - x, FIELD_WIDTH), wrap(other.y - y, FIELD_HEIGHT));
    }

    /**
     * Get the vector from b to a on the torus.
     * @param a end point
     * @param b start point
     * @return the shortest vector
     */
    public static Point2D getTorusDelta(Point2D a, Point2D b) {
        return new Point2D.Double(wrap(a.getX() - b.getX(), FIELD_WIDTH), wrap(a.getY() - b.getY(), FIELD_HEIGHT));
    }

    private static int wrap(int d, int size) {
        return (int) wrap((double) d, size);
    }

    private static double wrap(double d, int size) {
        d = d % size;
        if (d >= size / 2) {
            d -= size;
        } else if (d < -size / 2) {
            d += size;
        }
        return d;
    }
}
