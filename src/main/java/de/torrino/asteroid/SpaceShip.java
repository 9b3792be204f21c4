package de.torrino.asteroid;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Collection;

/**
 * The ship is the main player within the game.
 * It is a moving game object with a direction.
 */
public class SpaceShip extends MovingGameObject {

    /** color of the ship */
    private static final Color COLOR = new Color (128, 128, 128);

	/**
	 * The ship's glyph.
	 */
    public static final Glyph SHIP_GLYPH = new Glyph(new byte[] {
            16, 24, 0, -16, 24, 7, -32, 40, 7, 0, -56, 7, 32, 40, 7,
            16, 24, 7, -64, 0, 0
            });

	/**
	 * The ship thrusting glyph.
	 */
    public static final Glyph THRUSTING_SHIP_GLYPH = new Glyph(new byte[] {
            16, 24, 0, 0, 56, 7, -16, 24, 7, -32, 40, 7, 0, -56, 7,
            32, 40, 7, 16, 24, 7, -64, 0, 0
            });

	/**
	 * Scaling of {@link #SHIP_GLYPH}.
	 */
    public static final double SHIP_SCALING = 0.25;

	/**
	 * Identity of ship.
     */
    public static final Integer IDENT = new Integer(-1);

	/**
	 * The shape of a ship to be drawn.
	 */
	private static final Shape SHIP_SHAPE;
	/**
	 * The shape of a thrusting ship to be drawn.
	 */
    private static final Shape THRUSTING_SHIP_SHAPE;

	static {
		// concatenate makes the scale by 0.25 act on points first, followed by the -90 degree
		// rotation. This lets getShipShape rotate by an angle measured from the x axis.
		AffineTransform at = AffineTransform.getRotateInstance(-Math.PI/2);
		at.concatenate(AffineTransform.getScaleInstance(SHIP_SCALING, SHIP_SCALING));
		// Both shapes are computed once and reused by every draw through getShipShape.
		SHIP_SHAPE = at.createTransformedShape(SHIP_GLYPH.getPath());
		THRUSTING_SHIP_SHAPE = at.createTransformedShape(THRUSTING_SHIP_GLYPH.getPath());
	}

	private final int dx;
	private final int dy;
	private boolean thrusting;

    /**
     * Creates a new spaceship
     * @param x position where the spaceship is located
     * @param y position where the spaceship is located
     * @param dx the ships rotation is defined by this vector
     * @param dy the ships rotation is defined by this vector
     */
    public SpaceShip(int x, int y, int dx, int dy) {
        super(x, y);
        this.dx = dx;
        this.dy = dy;
        // Every ship gets the same identity, -1, so ships in consecutive frames count as the same
        // object.
        setIdentity(IDENT);
    }

    /**
     * Return the size of the object.
     * @return the size of the object
     */
	@Override
	public int getSize() {
		// The size is fixed at 13, whatever the glyph data or the thrusting state.
		return 13;
	}

	/**
	 * Get the x-component of the ship's direction vector
	 * @return the direction vector x component
	 */
	public int getDirX() {
		return dx;
	}

	/**
	 * Get the y-component of the ship's direction vector
	 * @return the direction vector y component
	 */
	public int getDirY() {
		return dy;
	}

	/**
	 * Get the angle of the ship.
	 * This is the angle between the X-axis and the direction vector.
	 * @return the angle in radians
	 */
	public double getDirectionAngle() {
		// atan2 returns values from -pi to pi; a direction of (0,1) gives pi/2.
		return Math.atan2(dy, dx);
	}

	/**
	 * Get the ships direction as a point.
	 * @return the ships direction as a point
	 */
	public Point getDirection() {
		return new Point(dx, dy);
	}

    /**
     * Draw the object using the given {@code Graphics2D}.
     * @param g the {@code Graphics2D} to use
     */
    @Override
    public void draw(Graphics2D g) {
		// draw me with normal color
		g.setColor(COLOR);
		g.draw(getShipShape(getX(), getY(), getDirectionAngle(), thrusting));
		drawVelocityVector(g, Color.green);
	}

	/**
	 * Creates a Shape for the Ship, scaled, rotated and moved to the given position.
	 * @param px x position of the ship
	 * @param py y position of the ship
	 * @param angle direction angle in radians
	 * @param thrusting <code>true</code> when the thruster is switched on.
	 * @return the shape of the ship
     */
    public static Shape getShipShape(final int px, final int py,
                                     final double angle, final boolean thrusting) {
        // Each point is first rotated about the origin and then moved to (px,py); reversing the
        // order would rotate the ship around the origin of the screen.
        AffineTransform at = AffineTransform.getTranslateInstance(px, py);
        at.concatenate(AffineTransform.getRotateInstance(angle));
        return at.createTransformedShape(thrusting ? THRUSTING_SHIP_SHAPE : SHIP_SHAPE);
    }

	/**
	 * Get a formated output of the object containing several properties.
	 * @return output string
	 */
	@Override
	public String toString() {
		// The angle is converted to degrees: pi/2 gives 90.0.
		return String.format("SpaceShip@(%d,%d)>(%-3.1f\u00b0)", getX(), getY(), 180*getDirectionAngle()/Math.PI);
	}

	/**
     * Return the properties in a formated way.
	 * @return set of properties
	 */
	@Override
	public Collection<Property> getProperties() {
		// The entries are added to the collection returned by the superclass, so the ship
		// properties come after the inherited ones.
		Collection<Property> props = super.getProperties();
		props.add(new Property("Direction", getDirection()));
		props.add(new Property("Direction Angle (\u00b0)", 180*getDirectionAngle()/Math.PI));
		props.add(new Property("Thrusting", isThrusting()));
		return props;
	}

	/**
	 * Check for a thrusting ship.
	 * @return <code>true</code> if the ship is thrusting.
	 */
	public boolean isThrusting() {
		return thrusting;
	}

	/**
	 * Set the thrusting attribute.
	 * @param thrusting the thrusting attribute
	 */
	public void setThrusting(boolean thrusting) {
		this.thrusting = thrusting;
	}

	/**
	 * Get the object type, just for information output
	 * @return the type as String
	 */
	@Override
	public String getObjectType() {
		return "Space Ship";
	}

	/**
     * Part of the Dynamic Visitor implementation.
     */
	@Override
	public void visitedBy(GameObjectVisitor visitor) {
		visitor.handle(this);
	}
}
