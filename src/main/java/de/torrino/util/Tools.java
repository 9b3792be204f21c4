/*
 * Static helpers: a signed byte as its 0–255 value, and a 2D vector's length.
 */
package de.torrino.util;

import java.awt.geom.Point2D;

public class Tools {
    public static int byteToUnsigned(byte b) {
        return b<0?b+256:b;
    }

    public static double getLength(Point2D v) {
        return Math.hypot(v.getX(), v.getY());
    }
}
