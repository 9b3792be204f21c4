package de.torrino.asteroid;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.HashMap;
import java.util.Map;

/**
 * The explosion of the space ship.
 * It is drawn as a GeneralPath.
 */
public class ShipExplosion extends GameObject {

	/**
	 * the shape data of a line, contains the start and end points.
	 */
	private static class LineData {
		private final int p1x;	//!< x of p1
		private final int p1y;	//!< y of p1
		private final int p2x;	//!< x of p2
		private final int p2y;	//!< y of p2

		/**
		 * Create an immutable line.
		 * @param p1x x of p1
		 * @param p1y y of p1
		 * @param p2x x of p2
		 * @param p2y y of p2
		 */
		LineData(int p1x, int p1y, int p2x, int p2y) {
			this.p1x = p1x;
			this.p1y = p1y;
			this.p2x = p2x;
			this.p2y = p2y;
		}

		/**
		 * Adds the line as a separate segment to a {@code GeneralPath}
		 * @param path the path to add the line to
		 */
		void addTo(GeneralPath path) {
			// Calling moveTo before every lineTo starts a new subpath, so lines in one path are
			// never joined to each other.
			path.moveTo(p1x, p1y);
			path.lineTo(p2x, p2y);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			LineData lineData = (LineData) o;

			// equals and hashCode use the same four fields, which LineData needs as a HashMap key
			// in SHAPE_NODES and subNodes.
			return p1x == lineData.p1x && p1y == lineData.p1y && p2x == lineData.p2x && p2y == lineData.p2y;
		}

		@Override
		public int hashCode() {
			int result = p1x;
			result = 31 * result + p1y;
			result = 31 * result + p2x;
			result = 31 * result + p2y;
			return result;
		}
	}

	/**
	 * A container for a part of an explosion.
	 * Each node adds one line to the lines of its parent nodes.
	 * The shape is created lazy.
	 */
	private static class ShapeNode {
		private final LineData line;			//!< the line itself
		private ShapeNode parent;				//!< the parent (null for a root node)
		private Shape shape;					//!< the cached shape for this node
		private Map<LineData, ShapeNode> subNodes;	//!< sub nodes

		ShapeNode(LineData ld) {
			this.line = ld;
		}

		/**
		 * Get the sub node for a line.
		 * @param ld the line to search for
		 * @return the shape node
		 */
		ShapeNode getShapeNode(LineData ld) {
			// The map is created lazily, so leaf nodes never allocate one.
			if (subNodes == null) {
				subNodes = new HashMap<LineData, ShapeNode>();
			}
			ShapeNode sub = subNodes.get(ld);
			if (sub == null) {
				sub =  new ShapeNode(ld);
				// The parent link lets createShape walk from this node back to the root.
				sub.parent = this;
				subNodes.put(ld, sub);
			}
			return sub;
		}

		/**
		 * Create a shape from a node.
		 * @param node the node to create the shape from
		 * @return the shape
		 */
		private static GeneralPath createShape(ShapeNode node) {
			// The recursion ends past the root with an empty path. Lines are then added root
			// first, so the path follows addLine order. The depth equals the number of lines.
			if (node == null) {
				return new GeneralPath();
			}
			// get the path of all past nodes
			GeneralPath path = createShape(node.parent);
			// add our shape
			node.line.addTo(path);
			return path;
		}

		/**
		 * Returns the shape for this node
		 * @return the shape
		 */
		Shape getShape() {
			if (shape == null) {
				// Nodes are shared between explosions, so a given sequence of lines builds its
				// shape only once.
				shape = createShape(this);
			}
			return shape;
		}
	}

	/**
	 * Map of all root nodes, keyed by their first line.
	 */
	private static final Map<LineData, ShapeNode> SHAPE_NODES = new HashMap<LineData, ShapeNode>();

	/**
	 * This stays null until the first addLine call; getBounds and draw dereference it, so at least
	 * one line must be added before either is called.
	 */
	private ShapeNode shapeNode;
	/**
	 * Creates a new ship explosion.
	 * @param x explosion center
	 * @param y explosion center
	 */
    public ShipExplosion(int x, int y) {
        super(x, y);
    }

	/**
	 * Adds a new line to the explosion.
	 * At first line, the shape node table is searched, all later lines
	 * traverse the current shape node tree.
	 * @param px one end of the line
	 * @param py one end of the line
	 * @param dx other end, relative to one end
	 * @param dy other end, relative to one end
	 */
    public void addLine(int px, int py, int dx, int dy) {
		// Endpoints are stored as absolute values: p = (3,4) with d = (2,-1) gives the line
		// (3,4)-(5,3).
		LineData ld = new LineData(px, py, px + dx, py + dy);
		if (shapeNode == null) {
			// Explosions that add the same lines in the same order share one chain of nodes. This
			// static map is shared by all instances, and nothing in this class removes entries
			// from it.
			shapeNode = SHAPE_NODES.get(ld);
			if (shapeNode == null) {
				shapeNode = new ShapeNode(ld);
				SHAPE_NODES.put(ld, shapeNode);
			}
		} else {
    		shapeNode = shapeNode.getShapeNode(ld);
		}
    }

    /**
     * Return the {@code Rectangle} that completely contains this object.
     * @return the bounds of this object
     */
    @Override
    public Rectangle getBounds() {
        return AffineTransform.getTranslateInstance(x, y).createTransformedShape(shapeNode.getShape()).getBounds();
    }

    /** Get the object type, just for information output */
    @Override
    public String getObjectType() {
        return "ShipExplosion";
    }

    /**
     * Draw the object using the given {@code Graphics2D}.
     * @param g   the {@code Graphics2D} to use
     */
    public void draw(Graphics2D g) {
        // draw me with normal color
        g.setColor(Color.gray);
        g.draw(AffineTransform.getTranslateInstance(x, y).createTransformedShape(shapeNode.getShape()));
    }

    /** let the object belong to a category, for Dynamic Visitor */
    @Override
    public void visitedBy(GameObjectVisitor visitor) {
        visitor.handle(this);
    }

}
