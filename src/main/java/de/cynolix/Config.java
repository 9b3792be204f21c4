/*
 * Holds tuning parameters as public statics that readConfig overwrites from the resource bundle
 * de.cynolix.Asteroid. Until readConfig runs, the int arrays hold zeros and every flag is true.
 * Each array has three slots, filled from keys ending in 0, 1 and 2.
 */
package de.cynolix;

import java.util.ResourceBundle;

/**
 * Hält veränderbare Konfigurationsparameter bereit, gelesen aus einem ResourceBundle.
 */
public class Config {

    public static int[] MinCollisionFrame = new int[3];

    public static int[] MediumMinDist = new int[3];

    public static int[] LargeMinDist = new int[3];

    public static int[] RotateRange = new int[3];

    public static int[] WaitFrames = new int[3];

    public static boolean Asteroid26Lock = true;

    public static boolean AsteroidDistLock = true;

    public static boolean MediumPreferAtEnd = true;


    public static boolean LastAsteroidBeforeUFO = true;
    public static boolean SmallUFOfirst = true;
    public static boolean LargeUFOLast = true;

    public static void readConfig() {
        // getBundle throws MissingResourceException when no bundle is found, and getString throws
        // it for any absent key. Fields assigned before the failing key keep their new values;
        // later ones keep their old ones.
        ResourceBundle bundle =
                ResourceBundle.getBundle("de.cynolix.Asteroid");

        // Integer.valueOf throws NumberFormatException for text that is not a plain decimal
        // integer, e.g. "12 " with a trailing space.
        MinCollisionFrame[0] = Integer.valueOf(bundle.getString("MinCollisionFrame0"));
        MinCollisionFrame[1] = Integer.valueOf(bundle.getString("MinCollisionFrame1"));
        MinCollisionFrame[2] = Integer.valueOf(bundle.getString("MinCollisionFrame2"));

        RotateRange[0] = Integer.valueOf(bundle.getString("RotateRange0"));
        RotateRange[1] = Integer.valueOf(bundle.getString("RotateRange1"));
        RotateRange[2] = Integer.valueOf(bundle.getString("RotateRange2"));

        MediumMinDist[0] = Integer.valueOf(bundle.getString("MediumMinDist0"));
        MediumMinDist[1] = Integer.valueOf(bundle.getString("MediumMinDist1"));
        MediumMinDist[2] = Integer.valueOf(bundle.getString("MediumMinDist2"));

        LargeMinDist[0] = Integer.valueOf(bundle.getString("LargeMinDist0"));
        LargeMinDist[1] = Integer.valueOf(bundle.getString("LargeMinDist1"));
        LargeMinDist[2] = Integer.valueOf(bundle.getString("LargeMinDist2"));

        WaitFrames[0] = Integer.valueOf(bundle.getString("WaitFrames0"));
        WaitFrames[1] = Integer.valueOf(bundle.getString("WaitFrames1"));
        WaitFrames[2] = Integer.valueOf(bundle.getString("WaitFrames2"));

        // Boolean.valueOf yields true only for "true" in any letter case. Any other text,
        // including a misspelling, silently gives false.
        LastAsteroidBeforeUFO = Boolean.valueOf(bundle.getString("LastAsteroidBeforeUFO"));
        SmallUFOfirst = Boolean.valueOf(bundle.getString("SmallUFOfirst"));
        LargeUFOLast = Boolean.valueOf(bundle.getString("LargeUFOLast"));

        Asteroid26Lock= Boolean.valueOf(bundle.getString("Asteroid26Lock"));
        AsteroidDistLock= Boolean.valueOf(bundle.getString("AsteroidDistLock"));

        MediumPreferAtEnd = Boolean.valueOf(bundle.getString("MediumPreferAtEnd"));
    }
}
