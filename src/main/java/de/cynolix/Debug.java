package de.cynolix;

/**
 * Enthält Selektoren zur Abschaltung bzw. erweiterten Ausgabe von internen
 * Zusommenhänge zur Fehlersuche bzw. Erkenntnis der Funktionalität
 */
public class Debug {

    /** Show average time intervals between frames */
    public static boolean latency = false;
    /**
     * Every switch starts false. They are plain static fields, so changing one at runtime takes
     * effect at its next check.
     */
    public static boolean findTargetsJNI = false;
    /** Stoppt, wenn Level 5 erreicht wird */
    public static boolean stopAtLevel5 = false;
    public static boolean preShots = false;
    public static boolean sync = false;
    public static boolean level = false;
    /** Zusammenstöße mit UFO oder Asteroiden */
    public static boolean collisions = false;
    public static boolean explosions = false;

    /** Erzeugung neuer Asteroiden */
    public static boolean asteroids = false;
    /** Ausgaben der Erzeugung neuer Asteroiden */
    public static boolean asteroid_new = false;
    public static boolean subraumpixel = false;
    /** Ausgabe von Berechnungen zum Asteriod Collision */
    public static boolean asteroid_projection = false;
    /** Ausgabe von max. Geschwindigkeiten der Asteroiden */
    public static boolean asteroid_speed = false;
    /** Ausgabe über die erwartetet Zerstörungszeit */
    public static boolean asteroid_explosion = false;
    /** Sichtungsmeldungen und Zerstörungsmeldungen vom UFO */
    public static boolean ufo = false;
    /** Winkelwerde berechnen und anzeigen. */
    public static boolean winkelbyte = false;

    /**
     * shot_dist output depends on this switch being on as well.
     */
    public static boolean shot_needed = false;
    /** Ausgabe der Entfernung des Schusses bei "shot_needed" */
    public static boolean shot_dist = false;
    public static boolean shot_measure = false;
    /** Ausgaben zur Zugangung eines Zieles */
    public static boolean shot_target = false;
    /** Ausgaben für Shot Lock */
    public static boolean shot_lock = false;
}
