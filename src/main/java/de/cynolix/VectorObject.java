/*
 * Tracks screen objects across frames by matching each frame's decoded objects, in order, against
 * an array of slots holding the previous frame's Asteroid and Explosion instances. sync is the
 * entry point. If every slot is empty, it fills the slots directly. Otherwise it first records the
 * parent asteroids hit by a particular explosion, then walks slots and new objects side by side,
 * updating, replacing, clearing or filling slots, and finally appends the surviving asteroids to
 * the caller's vector. The static parent buffer and scratch point are shared by every call, so
 * calls must not overlap. debug renders both sequences as short strings and logs them when they
 * change.
 */
package de.cynolix;

import java.awt.Point;
import java.util.Vector;

/**
 * Represents a Vector based Object which is similar to a Sprite inside the
 * Asteroids Vector Monitor Emulation
 */
public class VectorObject {
	
	/**
	 * sync compares s and type as a pair against the tracked asteroid, and any mismatch makes it
	 * replace the slot object.
	 */
	protected int x;
	protected int y;
	protected int s;
	protected int type;
	/**
	 * Only setExplosion and setAsteroid set these flags, and each clears the other flag. An object
	 * built only through the constructor has neither flag set.
	 */
	protected boolean isExplosion = false;
	protected boolean isAsteroid = false;

	protected static final int MaxNewAsteroid = 8;

	/**
	 * Holds one entry per expected child fragment. sync grows it on demand and never shrinks it.
	 */
	protected static Asteroid[] oldAsteroid = new Asteroid[MaxNewAsteroid];	// Parent Asteroids
	protected static Point[] newPoint = new Point[MaxNewAsteroid];
	/**
	 * Reused for every asteroid.update call in sync, so its contents are overwritten at the next
	 * matched asteroid.
	 */
	protected static Point tmpPoint = new Point();

// -----------------------------------------------------------------------------
static {
	for (int i=0; i<newPoint.length; i++) {
		newPoint[i] = new Point(0,0);
	}
}

// -----------------------------------------------------------------------------
VectorObject(int x, int y, int s, int type) {
	set(x,y,s,type);
}

// -----------------------------------------------------------------------------
protected void set(int x, int y, int s, int type) {
	this.x = x;
	this.y = y;
	this.s = s;
	this.type = type;
}

// -----------------------------------------------------------------------------
protected void setExplosion(int x, int y, int s, int type) {
	isExplosion = true;
	isAsteroid = false;
	set(x,y,s,type);
}

// -----------------------------------------------------------------------------
protected void setAsteroid(int x, int y, int s, int type) {
	isAsteroid = true;
	isExplosion = false;
	set(x,y,s,type);
}

// -----------------------------------------------------------------------------
// Debugging stuff
// -----------------------------------------------------------------------------
protected static String sLastVectorObjects = "";
/**
 * These hold the strings from the last logged call; debug logs only when a new string differs from
 * them or when forced.
 */
protected static String sSeenVectorObjects = "";

protected static void debug(
		VectorObject[] vram_objects,
		VectorObject[] vram_objects_new,
		int new_cnt, boolean force
)
{
	// The first string shows each slot (__ for empty, S/M/L by size class, ex for an explosion).
	// The second shows the new objects, with s values 0, 15 and 14 mapped to L, M and S.
	String sLastObjects = "";
	String sSeenObjects = "";

	for (int i=0; i<vram_objects.length; i++) {
		VectorObject obj = vram_objects[i];
		if (obj == null) {
			sLastObjects += "|__";
		} else if (obj instanceof Asteroid) {
			switch (((Asteroid)obj).sizeType) {
				case Asteroid.SIZE_SMALL: sLastObjects += "|S "; break;
				case Asteroid.SIZE_MEDIUM: sLastObjects += "|M "; break;
				case Asteroid.SIZE_LARGE: sLastObjects += "|L "; break;
			}
		} else if (obj instanceof Explosion) {
			sLastObjects += "|ex";
		}
	}

	for (int i=0; i<new_cnt; i++) {
		VectorObject vo = vram_objects_new[i];
		if (vo.isAsteroid) {
			switch (vo.s) {
				case 0:  sSeenObjects += "|L "; break;
				case 15: sSeenObjects += "|M "; break;
				case 14: sSeenObjects += "|S "; break;
			}
		}
		if (vo.isExplosion) {
			sSeenObjects += "|ex";
		}
	}

	if (force || !sLastVectorObjects.equals(sLastObjects) || !sSeenVectorObjects.equals(sSeenObjects)) {
		Log.debug(String.format("Frame#%5d: " + sLastObjects + "\n             " + sSeenObjects, AsteroidApp.frame_cnt));

		sLastVectorObjects = sLastObjects;
		sSeenVectorObjects = sSeenObjects;
	}
}

// -----------------------------------------------------------------------------
// Main Routine
// -----------------------------------------------------------------------------
protected static void sync(
		Vector<Asteroid> asteroids,
		VectorObject[] vram_objects,
		VectorObject[] vram_objects_new,
		int new_cnt
)	{

	if (Debug.sync)
		VectorObject.debug(vram_objects, vram_objects_new, new_cnt, false);

	//
	// Ersttes Frame im Levels?
	//
	boolean empty = true;
	// The loop stops at the first occupied slot.
	for (int i=0; empty && i<vram_objects.length; i++) {
		if (vram_objects[i] != null)
			empty = false;
	}
	// On the first frame, new asteroid i goes into slot i, keeping frame order. Explosions leave
	// their slot null, so indices still line up with the new array.
	if (empty) {
		for (int i=0; i<new_cnt; i++) {
			VectorObject vo = vram_objects_new[i];
			if (vo.isAsteroid) {
				Asteroid asteroid = new Asteroid(vo.x,vo.y,vo.s,vo.type);
				vram_objects[i] = asteroid;
				asteroids.add(asteroid);
			}
		}
		return;
	}

	//
	// Ermittle Asteroid Parent IDs um Geschwindigkeit zu berechnen
	//
	int new_ast_cnt = 0;
	// Every asteroid of the old frame may split, and each parent takes two entries.
	if (oldAsteroid.length < 2*vram_objects.length) oldAsteroid = new Asteroid[2*vram_objects.length];
	for (int i=0; i<new_cnt; i++) {
		VectorObject vo = vram_objects_new[i];
		if (vo.isExplosion && Debug.explosions) {
			Log.debug(String.format("Frame#%5d: Explosion 0x%03x at (%3d,%3d)", AsteroidApp.frame_cnt, vo.type, vo.x, vo.y));
		}
		if (vo.isAsteroid && Debug.asteroids) {
			Log.debug(String.format("Frame#%5d: Asteroid Typ 0x%03x at (%3d,%3d) [vs=%3d]", AsteroidApp.frame_cnt, vo.type, vo.x, vo.y, vo.s));
		}

		// Find Parent Asteroids
		if (vo.isExplosion && (vo.type == 2229 && vo.s == 11)) {
			for (int j=0; j<vram_objects.length; j++) {
				VectorObject obj = vram_objects[j];
				if (obj == null || !(obj instanceof Asteroid))
					continue;

				if (obj.x == vo.x && obj.y == vo.y) {
					Asteroid a = (Asteroid) obj;
					if (Debug.asteroid_explosion) {
						Log.debug(String.format(
							"Frame#%5d: [%2d] Asteroid Size %2d at [%4d,%4d] explodiert [Exp 0x%03x vs=%2d]",
							AsteroidApp.frame_cnt,
							j,
							obj.s,
							vo.x, vo.y,
							vo.type, vo.s
						));
					}
					// Lauter kleine Stones zerschiessen wir nicht...
					if (a.sizeType != Asteroid.SIZE_SMALL) {
						// Each splitting parent is stored twice, one entry per new asteroid that
						// later fills a free slot.
						oldAsteroid[new_ast_cnt++] = a;
						oldAsteroid[new_ast_cnt++] = a;
					}
				}
			}
		}
	}

	//
	// Hole aktuelle Asteroid-Daten in Raster
	//

	int new_i = 0;
	// new_i walks the new objects, old_i the slots and ast_i the parent entries. Matching relies
	// on both arrays listing objects in the same order. For example, a large parent yields entries
	// 0 and 1, which the next two new asteroids meeting a free slot consume.
	int old_i = 0;
	int ast_i = 0;

	// The walk stops when either side runs out. New objects left over are not stored, and slots
	// from old_i on are cleared at the end.
	while (new_i < new_cnt && old_i < vram_objects.length) {

		VectorObject vo_old = vram_objects[old_i];
		VectorObject vo_new = vram_objects_new[new_i];

		if (vo_old instanceof Asteroid) {

			Asteroid asteroid = (Asteroid)vo_old;

			if (vo_new.isAsteroid) {
				// Aktualisiere Astro Positionen
				if(vo_new.s != asteroid.s || vo_new.type != asteroid.type) {
					// Value mismatch, replace with a new asteroid
					Log.error(String.format("Frame#%5d: [%2d,%2d] ALT: 0x%3x,%2d NEU: 0x%3x,%2d",
						AsteroidApp.frame_cnt, old_i, new_i,
						asteroid.type, asteroid.s,
						vo_new.type, vo_new.s));
					VectorObject.debug(vram_objects, vram_objects_new, new_cnt, true);
					vram_objects[old_i++] = new Asteroid(vo_new.x, vo_new.y, vo_new.s, vo_new.type);
					new_i++;
					continue;
				}

				tmpPoint.x = vo_new.x;
				tmpPoint.y = vo_new.y;
				if (Debug.asteroids && asteroid.getSquaredTorusDistance(tmpPoint,1) > 6.0d) {
					Log.warn(String.format(
						"Frame#%5d: [%2d] a.frames=%3d, Distanz = %5f",
						AsteroidApp.frame_cnt, old_i,
						asteroid.frames,
						asteroid.getSquaredTorusDistance(tmpPoint,1)
					));
				}
				asteroid.update(tmpPoint);
				old_i++;
				new_i++;

			} else {
				// Only an object at the asteroid's exact position counts as its explosion. The
				// asteroid is flagged exploding, and its slot now holds the Explosion.
				if (vo_new.x == asteroid.x && vo_new.y == asteroid.y) {
					asteroid.exploding = true;
					vram_objects[old_i++] = new Explosion(vo_new.x,vo_new.y,vo_new.s,vo_new.type);
					new_i++;
				} else {
					Log.error(String.format(
						"Frame#%5d: [%2d,%2d] Explosion Typ 0x%03x Size %2d at [%4d,%4d] != Asteroid [%4d,%4d]",
						AsteroidApp.frame_cnt, old_i, new_i, vo_new.type, vo_new.s, vo_new.x, vo_new.y, asteroid.x, asteroid.y
					));
					VectorObject.debug(vram_objects, vram_objects_new, new_cnt, true);
					// Only the new object is consumed here, so the same asteroid slot is compared
					// with the next new object.
					new_i++;
				}
			}

		} else if (vo_old instanceof Explosion) {

			// A lingering explosion keeps its slot only while the new frame shows an explosion at
			// the same coordinates.
			if (vo_new.isExplosion && vo_new.x == vo_old.x && vo_new.y == vo_old.y) {
				// Explosion updates...
				old_i++;
				new_i++;
			} else {
				// FIXME remove Explosion wird geupdated?
				if (Debug.explosions) {
					Log.debug(String.format("Frame#%5d: [%2d] Explosion verpufft", AsteroidApp.frame_cnt, old_i));
				}
				// Only old_i advances, so the unconsumed new object is tried against the next
				// slot.
				vram_objects[old_i++] = null;
			}

		} else if (vo_new.isExplosion || ast_i >= new_ast_cnt) {

			// Skip destroyed objects
			if (old_i >= vram_objects.length)
				VectorObject.debug(vram_objects, vram_objects_new, new_cnt, true);
			// This branch is reached for a non-Asteroid, non-Explosion slot when the new object is
			// an explosion or no parent entry remains. Skipping empty slots without consuming the
			// new object lets it meet the next occupied slot.
			while (old_i < vram_objects.length && vram_objects[old_i] == null)
				old_i++;

		} else {

			// An empty slot combined with a pending parent entry means the new asteroid is a split
			// fragment and takes this slot.
			Asteroid asteroid = new Asteroid(vo_new.x, vo_new.y, vo_new.s, vo_new.type);
			if (Debug.asteroid_new) {
				Asteroid father = oldAsteroid[ast_i];
				int dx = asteroid.x - father.x;
				int dy = asteroid.y - father.y;
				// atan2 receives dx first, so alpha is measured from the y axis. For example, dx=3
				// and dy=4 give about 36.87 degrees and a speed of 5.
				double alpha = Math.toDegrees(Math.atan2(dx,dy));
				double speed = Math.sqrt((dx*dx)+(dy*dy));
				Log.debug(String.format(
						"Frame#%5d: ID%5d[%4d,%4d,s%2d] dx,dy=%5f,%5f (a=%5f,s=%5f) -> ID%5d[%4d,%4d,s%2d] (alpha=%5f,speed=%5f)",
						AsteroidApp.frame_cnt,
						father.id, father.x, father.y, father.s, father.dx, father.dy, father.getAlpha(), father.getSpeed(),
						asteroid.id, asteroid.x, asteroid.y, asteroid.s, alpha, speed
				));
			}
			vram_objects[old_i++] = asteroid;
			new_i++;
			ast_i++;
		}
	}

	// Asteroids are appended without clearing the vector. Only slots before old_i are scanned; the
	// rest are nulled next.
	for (int i=0; i<old_i; i++) {
		VectorObject obj = vram_objects[i];
		if (obj != null && obj instanceof Asteroid)
			asteroids.add((Asteroid)obj);
	}

	while (old_i < vram_objects.length) {
		vram_objects[old_i++] = null;
	}
}
} // End VectorObject class

// End VectorObject.java
// vim: shiftwidth=4
