package de.torrino.asteroid;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Collection;

/**
 * A game object that moves: it has a size, a velocity per frame and, once known over several
 * frames, an identity, an origin and a lifetime.
 */
public abstract class MovingGameObject extends GameObject {

    private double velocityX;
    private double velocityY;
    private Integer identity;
    private int lifetime;
    private int originX;
    private int originY;
    private boolean dangerous;
    private int squaredDistanceToShip;
    private int hitShipInFrames;

    /**
     * Creates a new moving object; its origin is where it is.
     * @param x position
     * @param y position
     */
    public MovingGameObject(int x, int y) {
        super(x, y);
        originX = x;
        originY = y;
    }

    /**
     * Return the size (radius) of the object.
     * @return the size of the object
     */
    public abstract int getSize();

    public int getSquaredSize() {
        return getSize() * getSize();
    }

    public double getVelocityX() {
        return velocityX;
    }

    public double getVelocityY() {
        return velocityY;
    }

    public void setVelocity(double vx, double vy) {
        velocityX = vx;
        velocityY = vy;
    }

    /**
     * Set the velocity to the move since the previous position of this object.
     * @param prev this object in the previous frame, {@code null} leaves the velocity
     */
    public void setVelocityFromDelta(MovingGameObject prev) {
        if (prev != null) {
            Point d = prev.getDelta(this);
            setVelocity(d.x, d.y);
        }
    }

    /**
     * The angle of the velocity to the x axis.
     * @return the angle in radians
     */
    public double getVelocityAngle() {
        return Math.atan2(velocityY, velocityX);
    }

    public Integer getIdentity() {
        return identity;
    }

    public void setIdentity(Integer identity) {
        this.identity = identity;
    }

    public int getLifetime() {
        return lifetime;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public int getOriginX() {
        return originX;
    }

    public void setOriginX(int originX) {
        this.originX = originX;
    }

    public int getOriginY() {
        return originY;
    }

    public void setOriginY(int originY) {
        this.originY = originY;
    }

    public Point getOrigin() {
        return new Point(originX, originY);
    }

    /**
     * Take over identity, origin and lifetime (plus one) of this object in the previous frame.
     * @param prev this object in the previous frame
     */
    public void inheret(MovingGameObject prev) {
        identity = prev.identity;
        originX = prev.originX;
        originY = prev.originY;
        lifetime = prev.lifetime + 1;
    }

    public double getCorrectedX() {
        return x;
    }

    public double getCorrectedY() {
        return y;
    }

    public Point2D getCorrectedNextLocation() {
        return getCorrectedPredictedLocation(1);
    }

    /**
     * The position some frames ahead on the velocity.
     * @param frames the number of frames, may be negative
     * @return the position
     */
    public Point2D getCorrectedPredictedLocation(double frames) {
        return new Point2D.Double(getCorrectedX() + frames * velocityX, getCorrectedY() + frames * velocityY);
    }

    /**
     * The vector from this object to another one on the torus.
     * @param other the other object
     * @return the vector
     */
    public Point2D getCorrectedDelta(MovingGameObject other) {
        return getTorusDelta(new Point2D.Double(other.getCorrectedX(), other.getCorrectedY()),
                             new Point2D.Double(getCorrectedX(), getCorrectedY()));
    }

    /**
     * Keep the distance to the ship and the first frame in which this object will hit it.
     * @param ship the ship
     * @param maxFrames the number of frames to look ahead
     */
    public void setShipRelatedValues(SpaceShip ship, int maxFrames) {
        squaredDistanceToShip = getSquaredDistance(ship);
        hitShipInFrames = firstMeeting(ship, this, getSize() + ship.getSize(), maxFrames);
        dangerous = hitShipInFrames > 0;
    }

    /**
     * The first frame in which the bullet will hit this object.
     * @param bullet the bullet
     * @param maxFrames the number of frames to look ahead
     * @return the frame, 0 for none
     */
    public int hitInFrames(Bullet bullet, int maxFrames) {
        return firstMeeting(this, bullet, getSize(), maxFrames);
    }

    /**
     * The first frame in 1..maxFrames at which two objects moving on their velocities are within a
     * distance.
     * @return the frame, 0 for none
     */
    private static int firstMeeting(MovingGameObject a, MovingGameObject b, int distance, int maxFrames) {
        double squaredDistance = distance * distance;
        for (int t = 1; t <= maxFrames; t++) {
            Point2D d = getTorusDelta(b.getCorrectedPredictedLocation(t), a.getCorrectedPredictedLocation(t));
            if (d.getX() * d.getX() + d.getY() * d.getY() <= squaredDistance) {
                return t;
            }
        }
        return 0;
    }

    public boolean isDangerous() {
        return dangerous;
    }

    public void setDangerous(boolean dangerous) {
        this.dangerous = dangerous;
    }

    public int getSquaredDistanceToShip() {
        return squaredDistanceToShip;
    }

    public int getHitShipInFrames() {
        return hitShipInFrames;
    }

    /**
     * Draw the velocity, ten frames long.
     * @param g the {@code Graphics2D} to use
     * @param color the color
     */
    protected void drawVelocityVector(Graphics2D g, Color color) {
        g.setColor(color);
        g.draw(new Line2D.Double(x, y, x + 10 * velocityX, y + 10 * velocityY));
    }

    @Override
    public Collection<Property> getProperties() {
        Collection<Property> props = super.getProperties();
        props.add(new Property<String, Integer>("Size", getSize()));
        props.add(new Property<String, Point2D>("Velocity", new Point2D.Double(velocityX, velocityY)));
        props.add(new Property<String, Integer>("Identity", identity));
        props.add(new Property<String, Integer>("Lifetime", lifetime));
        return props;
    }
}
