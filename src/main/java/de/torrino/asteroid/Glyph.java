package de.torrino.asteroid;

import java.awt.geom.GeneralPath;

/**
 * A vector drawing given as triples (x, y, z) of absolute points, y running downwards (the path's
 * y runs upwards): z = 0 moves to the point, any other z draws a line to it.
 */
public class Glyph {
    private final GeneralPath path = new GeneralPath();

    public Glyph(byte[] data) {
        path.moveTo(0, 0);
        for (int i = 0; i + 2 < data.length; i += 3) {
            if (data[i + 2] == 0) {
                path.moveTo(data[i], -data[i + 1]);
            } else {
                path.lineTo(data[i], -data[i + 1]);
            }
        }
    }

    /**
     * The drawing as a path; callers get a copy.
     * @return the path
     */
    public GeneralPath getPath() {
        return (GeneralPath) path.clone();
    }
}
