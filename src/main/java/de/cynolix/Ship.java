/*
 * Tracks a ship's position, velocity, heading and shots, and works out which targets its shots can
 * reach. The constructor splits a 256-row table, indexed by the winkelbyte, into per-frame shot
 * steps, nose vectors and shot origins, and precomputes where a shot lands relative to the ship
 * for frames 2 to 73. setVisible and update move the ship and refresh wrapped screen positions in
 * shared static arrays, which findBestTarget and findTarget then test against targets. rotate
 * keeps the static winkelbyte in step with the observed nose vector. Shots live in a static list
 * sorted by age, and checkShotHits binds them to targets.
 */
package de.cynolix;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

/**
 * All lookup tables and the shot list are static, so they are shared by every instance, and each
 * constructor call rewrites the tables.
 */
public class Ship extends MovingObject {

    /**
     * Picks the native findBestTargetJNI over the Java findBestTarget in markTargetReachability.
     * It is private, and nothing in this class assigns it.
     */
    private static boolean useJNIMethods = true;

    static {
        // Runs once at class load, whichever search is selected. If the native library cannot be
        // found, System.loadLibrary throws UnsatisfiedLinkError, so the class cannot be used at
        // all.
        System.loadLibrary("ship");
    }

    /**
     * Second point of the ship. draw uses it for the nose line, and rotate compares (x2-x, y2-y)
     * with ship_delta.
     */
    protected int x2 = 0;
    protected int y2 = 0;
    protected boolean visible = false;

    /**
     * True while several winkelbyte candidates still match the observed nose vector. While it is
     * set, rotate narrows the candidates instead of trusting winkelbyte.
     */
    public static boolean winkelbyte_resync = false;
    /**
     * Always kept in 0..255 by masking with 0xff, so it can index every 256-row table directly.
     */
    public static int winkelbyte = 0;
    /**
     * Candidate winkelbyte indices, filled by rotate when a mismatch is seen and narrowed by
     * rotate_resync.
     */
    Vector<Integer> possiblePosition = new Vector<Integer>();

    /**
     * Kept in descending order of frames by addShot. checkShotHits, nextShotAvailable and
     * shotAvailable read it.
     */
    protected static Vector<Shot> shots = new Vector<Shot>();
    /**
     * Scratch points reused on each call instead of being allocated in the search loops. lPoint is
     * also the output point for the constructor's predictions.
     */
    private Point lPoint = new Point (0,0);
    private Point rPoint = new Point (0,0);

    /**
     * Ring buffer holding the last eight per-frame position changes. update averages it to get dx
     * and dy.
     */
    private int ship_dx[] = new int[8];
    private int ship_dy[] = new int[8];
    /**
     * Next slot of the ring buffer to overwrite. It wraps modulo 8.
     */
    private int ship_di = 0;

    /**
     * Length of the per-frame shot step. For row 0, sqrt(7.875² + 0²) = 7.875.
     */
    public static double shot_dist[] = new double[256];
    /**
     * atan2 gets (delta_x, delta_y), so the angle is measured from the +y axis toward +x. Row 0,
     * with (7.875, 0), gives 90 degrees.
     */
    public static double shot_alpha[] = new double[256];
    /**
     * Shot position minus the constructor's vx, vy for frames 2..73. Indices 0 and 1 are never
     * written and stay 0.
     */
    public static int shot_offset_x[][] = new int[256][74];
    public static int shot_offset_y[][] = new int[256][74];
    /**
     * Ship position plus raw offset, wrapped into the screen. These are rebuilt by
     * updateShotOffsets each time the ship moves.
     */
    public static short shot_offset_norm_x[][] = new short[256][74];
    public static short shot_offset_norm_y[][] = new short[256][74];
    /**
     * Offset from the ship to where a shot appears, taken from the last two table columns.
     */
    public static int shot_origin[][] = new int[256][2];
    /**
     * Whole-number nose vector for each winkelbyte. rotate compares it with (x2-x, y2-y).
     */
    public static int ship_delta[][] = new int[256][2];
    public static double shot_delta[][] = new double[256][2];

    //delta_x,delta_y,ship_dx,ship_dy,origin_x,origin_y
    public static double shot_delta_tmp[][] = {
            {7.875,0,1536,0,19,0},{7.875,0.5,1536,0,19,1},{7.875,1.125,1528,152,19,2},{7.75,1.75,1504,296,19,4},
            {7.625,2.25,1472,440,19,5},{7.375,2.875,1472,440,18,7},{7.125,3.375,1416,584,17,8},{6.875,3.875,1360,720,17,9},
            {6.625,4.375,1280,856,16,10},{6.25,4.875,1280,856,15,12},{5.875,5.25,1192,976,14,13},
            {5.5,5.75,1088,1088,13,14},{5,6.125,976,1192,12,15},{4.5,6.5,976,1192,11,16},{4,6.75,856,1280,10,16},
            {3.5,7,720,1360,8,17},{3,7.25,584,1416,7,18},{2.5,7.5,584,1416,6,18},{1.875,7.625,440,1472,4,19},
            {1.375,7.75,296,1504,3,19},{0.75,7.875,152,1528,1,19},{0.125,7.875,152,1528,0,19},
            {-0.375,7.875,-152,1528,-1,19},{-1,7.875,-296,1504,-3,19},{-1.625,7.75,-296,1504,-5,19},{-2.125,7.625,-440,1472,-6,19},
            {-2.75,7.5,-584,1416,-7,18},{-3.25,7.25,-720,1360,-9,18},{-3.75,7,-720,1360,-10,17},{-4.25,6.625,-856,1280,-11,16},
            {-4.75,6.375,-976,1192,-12,15},{-5.25,6,-1088,1088,-14,15},{-5.625,5.625,-1088,1088,-15,14},
            {-6,5.125,-1192,976,-15,12},{-6.375,4.75,-1280,856,-16,11},{-6.75,4.25,-1360,720,-17,10},
            {-7,3.75,-1360,720,-18,9},{-7.25,3.125,-1416,584,-19,7},{-7.5,2.625,-1472,440,-19,6},{-7.625,2.125,-1504,296,-20,5},
            {-7.875,1.5,-1504,296,-20,3},{-7.875,1,-1528,152,-20,2},{-8,0.375,-1536,0,-20,0},{-8,-0.25,-1536,0,-20,-1},
            {-7.875,-0.75,-1528,-152,-20,-2},{-7.875,-1.375,-1528,-152,-20,-4},{-7.75,-2,-1504,-296,-20,-5},
            {-7.625,-2.5,-1472,-440,-20,-7},{-7.375,-3.125,-1416,-584,-19,-8},{-7.125,-3.625,-1416,-584,-18,-10},
            {-6.875,-4.125,-1360,-720,-18,-11},{-6.5,-4.625,-1280,-856,-17,-12},{-6.125,-5.125,-1192,-976,-16,-13},
            {-5.75,-5.5,-1192,-976,-15,-14},{-5.375,-5.875,-1088,-1088,-14,-15},{-4.875,-6.25,-976,-1192,-13,-16},
            {-4.5,-6.625,-856,-1280,-12,-17},{-4,-7,-856,-1280,-10,-18},{-3.375,-7.25,-720,-1360,-9,-19},
            {-2.875,-7.375,-584,-1416,-8,-19},{-2.375,-7.625,-440,-1472,-6,-20},{-1.75,-7.75,-440,-1472,-5,-20},
            {-1.25,-7.875,-296,-1504,-4,-20},{-0.625,-8,-152,-1528,-2,-20},{0,-8,0,-1536,0,-20},{0.5,-8,152,-1528,1,-20},
            {1.125,-7.875,296,-1504,2,-20},{1.75,-7.75,440,-1472,4,-20},{2.25,-7.625,440,-1472,5,-20},
            {2.875,-7.375,584,-1416,7,-19},{3.375,-7.25,720,-1360,8,-19},{3.875,-7,856,-1280,9,-18},
            {4.375,-6.625,856,-1280,10,-17},{4.875,-6.25,976,-1192,12,-16},{5.25,-5.875,1088,-1088,13,-15},
            {5.75,-5.5,1192,-976,14,-14},{6.125,-5.125,1192,-976,15,-13},{6.5,-4.625,1280,-856,16,-12},
            {6.75,-4.125,1360,-720,16,-11},{7,-3.625,1416,-584,17,-10},{7.25,-3.125,1416,-584,18,-8},
            {7.5,-2.5,1472,-440,18,-7},{7.625,-2,1504,-296,19,-5},{7.75,-1.375,1528,-152,19,-4},
            {7.875,-0.75,1528,-152,19,-2},{7.875,-0.25,1536,0,19,-1},{7.875,0.375,1536,0,19,0},{7.875,1,1528,152,19,2},
            {7.75,1.5,1504,296,19,3},{7.625,2.125,1504,296,19,5},{7.5,2.625,1472,440,18,6},{7.25,3.125,1416,584,18,7},
            {7,3.75,1360,720,17,9},{6.625,4.25,1360,720,16,10},{6.375,4.75,1280,856,15,11},{6,5.125,1192,976,15,12},
            {5.625,5.625,1088,1088,14,14},{5.125,6,1088,1088,12,15},{4.75,6.375,976,1192,11,15},
            {4.25,6.625,856,1280,10,16},{3.75,7,720,1360,9,17},{3.125,7.25,720,1360,7,18},{2.625,7.5,584,1416,6,18},
            {2.125,7.625,440,1472,5,19},{1.5,7.75,296,1504,3,19},{1,7.875,296,1504,2,19},{0.375,7.875,152,1528,0,19},
            {-0.25,7.875,-152,1528,-1,19},{-0.75,7.875,-152,1528,-2,19},{-1.375,7.75,-296,1504,-4,19},
            {-2,7.625,-440,1472,-5,19},{-2.5,7.5,-584,1416,-7,18},{-3.125,7.25,-584,1416,-8,18},
            {-3.625,7,-720,1360,-10,17},{-4.125,6.75,-856,1280,-11,16},{-4.625,6.5,-976,1192,-12,16},
            {-5.125,6.125,-976,1192,-13,15},{-5.5,5.75,-1088,1088,-14,14},{-5.875,5.25,-1192,976,-15,13},
            {-6.25,4.875,-1280,856,-16,12},{-6.625,4.375,-1280,856,-17,10},{-7,3.875,-1360,720,-18,9},
            {-7.25,3.375,-1416,584,-19,8},{-7.375,2.875,-1472,440,-19,7},{-7.625,2.25,-1472,440,-20,5},
            {-7.75,1.75,-1504,296,-20,4},{-7.875,1.125,-1528,152,-20,2},{-8,0.5,-1536,0,-20,1},{-8,0,-1536,0,-20,0},
            {-8,-0.625,-1536,0,-20,-2},{-7.875,-1.25,-1528,-152,-20,-4},{-7.75,-1.75,-1504,-296,-20,-5},
            {-7.625,-2.375,-1472,-440,-20,-6},{-7.375,-2.875,-1472,-440,-19,-8},{-7.25,-3.375,-1416,-584,-19,-9},
            {-7,-4,-1360,-720,-18,-10},{-6.625,-4.5,-1280,-856,-17,-12},{-6.25,-4.875,-1280,-856,-16,-13},
            {-5.875,-5.375,-1192,-976,-15,-14},{-5.5,-5.75,-1088,-1088,-14,-15},{-5.125,-6.125,-976,-1192,-13,-16},
            {-4.625,-6.5,-976,-1192,-12,-17},{-4.125,-6.875,-856,-1280,-11,-18},{-3.625,-7.125,-720,-1360,-10,-18},
            {-3.125,-7.375,-584,-1416,-8,-19},{-2.5,-7.625,-584,-1416,-7,-20},{-2,-7.75,-440,-1472,-5,-20},
            {-1.375,-7.875,-296,-1504,-4,-20},{-0.75,-7.875,-152,-1528,-2,-20},{-0.25,-8,-152,-1528,-1,-20},
            {0.375,-8,152,-1528,0,-20},{1,-7.875,296,-1504,2,-20},{1.5,-7.875,296,-1504,3,-20},
            {2.125,-7.625,440,-1472,5,-20},{2.625,-7.5,584,-1416,6,-19},{3.125,-7.25,720,-1360,7,-19},
            {3.75,-7,720,-1360,9,-18},{4.25,-6.75,856,-1280,10,-17},{4.75,-6.375,976,-1192,11,-16},
            {5.125,-6,1088,-1088,12,-15},{5.625,-5.625,1088,-1088,14,-15},{6,-5.25,1192,-976,15,-14},
            {6.375,-4.75,1280,-856,15,-12},{6.625,-4.25,1360,-720,16,-11},{7,-3.75,1360,-720,17,-10},
            {7.25,-3.25,1416,-584,18,-9},{7.5,-2.75,1472,-440,18,-7},{7.625,-2.125,1504,-296,19,-6},
            {7.75,-1.625,1504,-296,19,-5},{7.875,-1,1528,-152,19,-3},{7.875,-0.375,1536,0,19,-1},
            {7.875,0.125,1536,0,19,0},{7.875,0.75,1528,152,19,1},{7.75,1.375,1528,152,19,3},{7.625,1.875,1504,296,19,4},
            {7.5,2.5,1472,440,18,6},{7.25,3,1416,584,18,7},{7,3.5,1416,584,17,8},{6.75,4,1360,720,16,10},
            {6.5,4.5,1280,856,16,11},{6.125,5,1192,976,15,12},{5.75,5.5,1192,976,14,13},{5.25,5.875,1088,1088,13,14},
            {4.875,6.25,976,1192,12,15},{4.375,6.625,856,1280,10,16},{3.875,6.875,856,1280,9,17},
            {3.375,7.125,720,1360,8,17},{2.875,7.375,584,1416,7,18},{2.25,7.625,440,1472,5,19},{1.75,7.75,440,1472,4,19},
            {1.125,7.875,296,1504,2,19},{0.5,7.875,152,1528,1,19},{0,7.875,0,1536,0,19},{-0.625,7.875,-152,1528,-2,19},
            {-1.25,7.875,-296,1504,-4,19},{-1.75,7.75,-440,1472,-5,19},{-2.375,7.625,-440,1472,-6,19},
            {-2.875,7.375,-584,1416,-8,18},{-3.375,7.125,-720,1360,-9,17},{-4,6.875,-856,1280,-10,17},
            {-4.5,6.625,-856,1280,-12,16},{-4.875,6.25,-976,1192,-13,15},{-5.375,5.875,-1088,1088,-14,14},
            {-5.75,5.5,-1192,976,-15,13},{-6.125,5,-1192,976,-16,12},{-6.5,4.5,-1280,856,-17,11},
            {-6.875,4,-1360,720,-18,10},{-7.125,3.5,-1416,584,-18,8},{-7.375,3,-1416,584,-19,7},
            {-7.625,2.5,-1472,440,-20,6},{-7.75,1.875,-1504,296,-20,4},{-7.875,1.375,-1528,152,-20,3},
            {-7.875,0.75,-1528,152,-20,1},{-8,0.125,-1536,0,-20,0},{-8,-0.375,-1536,0,-20,-1},
            {-7.875,-1,-1528,-152,-20,-3},{-7.875,-1.625,-1504,-296,-20,-5},{-7.625,-2.125,-1504,-296,-20,-6},
            {-7.5,-2.75,-1472,-440,-19,-7},{-7.25,-3.25,-1416,-584,-19,-9},{-7,-3.75,-1360,-720,-18,-10},
            {-6.75,-4.25,-1360,-720,-17,-11},{-6.375,-4.75,-1280,-856,-16,-12},{-6,-5.25,-1192,-976,-15,-14},
            {-5.625,-5.625,-1088,-1088,-15,-15},{-5.25,-6,-1088,-1088,-14,-15},{-4.75,-6.375,-976,-1192,-12,-16},
            {-4.25,-6.75,-856,-1280,-11,-17},{-3.75,-7,-720,-1360,-10,-18},{-3.25,-7.25,-720,-1360,-9,-19},
            {-2.75,-7.5,-584,-1416,-7,-19},{-2.125,-7.625,-440,-1472,-6,-20},{-1.625,-7.875,-296,-1504,-5,-20},
            {-1,-7.875,-296,-1504,-3,-20},{-0.375,-8,-152,-1528,-1,-20},{0.125,-8,152,-1528,0,-20},
            {0.75,-7.875,152,-1528,1,-20},{1.375,-7.875,296,-1504,3,-20},{1.875,-7.75,440,-1472,4,-20},
            {2.5,-7.625,584,-1416,6,-20},{3,-7.375,584,-1416,7,-19},{3.5,-7.125,720,-1360,8,-18},
            {4,-6.875,856,-1280,10,-18},{4.5,-6.5,976,-1192,11,-17},{5,-6.125,976,-1192,12,-16},{5.5,-5.75,1088,-1088,13,-15},
            {5.875,-5.375,1192,-976,14,-14},{6.25,-4.875,1280,-856,15,-13},{6.625,-4.5,1280,-856,16,-12},
            {6.875,-4,1360,-720,17,-10},{7.125,-3.375,1416,-584,17,-9},{7.375,-2.875,1472,-440,18,-8},
            {7.625,-2.375,1472,-440,19,-6},{7.75,-1.75,1504,-296,19,-5},{7.875,-1.25,1528,-152,19,-4},
            {7.875,-0.625,1536,0,19,-2} };

    /**
     * Native counterpart of findBestTarget, implemented in the library loaded above. It also gets
     * the ship position and shot lifespan. Like the Java version, it is expected to fill each
     * target's left/right hit fields.
     */
    public static native Target findBestTargetJNI(int ship_x,int ship_y,Vector<Target> targets,int wbStart,int minKeyPress,int maxKeyPress,int lifeSpan,int framehorizon);

    public Ship (int vx,int vy,int vx2,int vy2) {
        // The two values after the position are passed on unchanged to MovingObject.
        super(vx,vy,10,0);
        x2 = vx2;
        y2 = vy2;
        // The squared size is cached so distance checks can compare squared values without a
        // square root.
        pixelSize = 25;
        squaredPixelSize = pixelSize*pixelSize;
        // These running values are only used for the debug statistics printed after the loop.
        double shot_dist_min = 1000.0, shot_dist_max = 0, shot_dist_sum = 0;

        for (int wb = 0;wb < 256;wb++) {
            shot_delta[wb][0] = shot_delta_tmp[wb][0];
            shot_delta[wb][1] = shot_delta_tmp[wb][1];
            // The casts are exact because the nose-vector and origin columns hold whole numbers
            // only.
            ship_delta[wb][0] = (int)shot_delta_tmp[wb][2];
            ship_delta[wb][1] = (int)shot_delta_tmp[wb][3];
            shot_origin[wb][0] = (int)shot_delta_tmp[wb][4];
            shot_origin[wb][1] = (int)shot_delta_tmp[wb][5];
            for (int f = 2;f < 74;f++) {
                // getShotPrediction reads the current x, y, dx and dy, so any velocity held now
                // stays part of every raw offset. For example, with x = vx and dx = 0, row 0 at
                // frame 10 gives 19 + (10-2)*7.875 = 82.
                getShotPrediction(lPoint,f,wb);
                shot_offset_x[wb][f] = (short)(lPoint.x - vx);
                shot_offset_y[wb][f] = (short)(lPoint.y - vy);
            }
            double delta_x = shot_delta[wb][0];
            double delta_y = shot_delta[wb][1];
            shot_dist[wb] = Math.sqrt(delta_x * delta_x + delta_y * delta_y);
            shot_alpha[wb] = Math.toDegrees(Math.atan2(delta_x,delta_y));

            if (Debug.shot_dist) {
                if (shot_dist[wb] < shot_dist_min) shot_dist_min = shot_dist[wb];
                if (shot_dist[wb] > shot_dist_max) shot_dist_max = shot_dist[wb];
                shot_dist_sum += shot_dist[wb];
            }
        }
        if (Debug.shot_dist) System.out.println(String.format("Ship.shot: min,avg,max = %5f/%5f/%5f",shot_dist_min,shot_dist_sum/256,shot_dist_max));
    }

    /**
     * Placing the ship clears its velocity. It then rebuilds the wrapped offsets so target
     * searches start from the new spot right away.
     */
    public void setVisible (int vx,int vy) {
        visible = true;
        x = vx;
        y = vy;
        dx = dy = 0;
        updateShotOffsets();
    }

    public void draw (Graphics g) {
        g.setColor(Color.blue);
        // Screen y is flipped as 1024 - y, so larger game y is drawn higher. The oval is 10 pixels
        // wide and centred on the ship.
        g.fillOval(x-5,1024-y-5,10,10);
        // NOSE (x,y)-(x2,y2)
        g.drawLine (x,1024-y,x+(x2-x)/50,1024-(y+(y2-y)/50));
        // Projects 100 shot steps along the current winkelbyte. For row 0, svx = x + 787.
        int svx = (int)(x+100*shot_delta[winkelbyte][0]);
        int svy = (int)(y+100*shot_delta[winkelbyte][1]);
        // FORWARD LINE Ship
        g.drawLine (x,1024-y,svx,1024-svy);
    }

    public void update (int nx,int ny) {
        // Saves this frame's movement in the ring buffer before the position is overwritten below.
        ship_dx[ship_di] = nx - x;
        ship_dy[ship_di] = ny - y;
        ship_di = (ship_di + 1) % ship_dx.length;

        // Averages all eight slots, including those still zero from construction. A single 8-pixel
        // move after start therefore gives an average of 8/8 = 1.
        dx = dy = 0;
        for (int i = 0;i < ship_dy.length;i++) {
            dx += ship_dx[i];
            dy += ship_dy[i];
        }
        dx /= ship_dx.length;
        dy /= ship_dx.length;

        // The 256×72 wrapped table (18432 entries) is rebuilt only when the position really
        // changed.
        boolean changedPos = (x != nx || y != ny);
        x = nx;
        y = ny;
        if (changedPos) updateShotOffsets();
    }

    /**
     * Adds the current position to every raw offset and wraps it into 0..1023 horizontally and
     * 0..767 vertically. For example, x = 1000 with offset 82 gives 1082, stored as 58. One
     * correction step is enough only while an offset stays within one screen size.
     */
    private void updateShotOffsets() {
        int ox,oy;
        Log.debug(String.format("Frame#%5d: ship.updateShotOffsets!",AsteroidApp.frame_cnt));
        for (int wb = 0;wb < 256;wb++) {
            for (int f = 2;f < 74;f++) {
                ox = x + shot_offset_x[wb][f];
                oy = y + shot_offset_y[wb][f];
                if (ox < 0) ox += 1024;
                else if (ox > 1023) ox -= 1024;
                if (oy < 0) oy += 768;
                else if (oy > 767) oy -= 768;
                shot_offset_norm_x[wb][f] = (short)ox;
                shot_offset_norm_y[wb][f] = (short)oy;
            }
        }
    }

    public void getShotPrediction(Point sp,int nFrame,int wb) {
        int OriginX = x + shot_origin[wb][0];
        int OriginY = y + shot_origin[wb][1];
        // The shot appears at its origin at frame 2, so its own step counts from nFrame-2. The
        // ship velocity is added for all nFrame frames. The result is not wrapped.
        sp.x = OriginX + (int)((nFrame-2)*shot_delta[wb][0] + nFrame*dx);
        sp.y = OriginY + (int)((nFrame-2)*shot_delta[wb][1] + nFrame*dy);
    }

    public void getShotPrediction(Point sp,int nFrame) {
        // Uses the winkelbyte reported by AsteroidApp rather than the static field directly.
        getShotPrediction( sp,nFrame,AsteroidApp.getWinkelbyte());
    }

    /**
     * Inserts the new shot before the first shot with fewer frames. Equal values therefore go
     * after existing ones: adding 20 to [30,20,10] gives [30,20,20,10]. On an empty list, or if no
     * shot has fewer frames, it is appended.
     */
    public static void addShot (Shot ns) {
        // absteigend nach frames einsortieren
        for (int i = 0;i < shots.size();i++) {
            Shot s = shots.elementAt(i);
            if (ns.frames > s.frames) {
                shots.insertElementAt(ns,i);
                return;
            }
        }
        shots.add(ns);
    }
    public int nextShotAvailable() {
        // With fewer than four shots it returns 0 at once. Otherwise it returns the smallest
        // calc_remaining_frames, starting from 100, so four shots with 40, 12, 70 and 9 return 9.
        if (shots.size() < 4) return 0;
        int min_frame = 100;
        for (Shot shot : shots) {
            if (shot.calc_remaining_frames < min_frame) min_frame = shot.calc_remaining_frames;
        }
        return min_frame;
    }

    /**
     * Returns true as soon as one shot's calc_remaining_frames is below nFrame. An empty list
     * returns false. The number of shots is not checked.
     */
    public boolean shotAvailable(int nFrame) {
        for (Shot shot : shots) {
            if (shot.calc_remaining_frames < nFrame) return true;
        }
        return false;
    }
    /**
     * Winkelbyte drehen und gegen die beobachtete Schiffsausrichtung pruefen
     */
    public void rotate (boolean rotLeft) {
        if (winkelbyte_resync) {
            rotate_resync(rotLeft);
        } else {
            //
            // vergleiche ship_delta[wb] mit tatsaechlicher Schiffsausrichtung
            //
            int ship_tmp_x = ship_delta[winkelbyte][0];
            // Compares the nose vector expected for the current winkelbyte with the one just
            // observed.
            int ship_tmp_y = ship_delta[winkelbyte][1];
            if ( ship_tmp_x != x2-x || ship_tmp_y != y2-y ) {
                //
                // alle passenden Winkelbytes als Kandidaten sammeln
                //
                possiblePosition.clear();
                if (Debug.winkelbyte) Log.warn(String.format("Frame#%5d: WB1 resync [%5d,%5d]",AsteroidApp.frame_cnt,x2-x,y2-y));
                // Rows that share a nose vector all match here. The table repeats vectors, such as
                // 1536,0, so several candidates are normal.
                for (int i = 0;i < 256;i++) {
                    if (x2-x == ship_delta[i][0] && y2-y == ship_delta[i][1]) {
                        possiblePosition.add(i);
                    }
                }
                // Narrows at once, using the direction of this rotation, so a single candidate is
                // settled in the same call.
                winkelbyte_resync = true;
                rotate_resync(rotLeft);
            }
        }
        // Steps the index after any resync, so a candidate picked by rotate_resync is advanced
        // too. Masking wraps both ways: 255+1 gives 0, and 0+255 gives 255, which is one step
        // down.
        winkelbyte = rotLeft ? (winkelbyte+1) & 0xff : (winkelbyte+255) & 0xff;
    }

    /**
     * Keeps the candidates i whose neighbour in the rotation direction has a nose vector equal to
     * the observed one, storing i rather than the neighbour. Exactly one survivor ends the resync
     * and becomes winkelbyte. If none survive, every row is scanned again: the last matching i
     * becomes winkelbyte, its neighbour is added as a candidate, and the resync flag stays set.
     */
    public void rotate_resync (boolean rotLeft) {
        Vector<Integer> tmpVector = new Vector<Integer>();

        for (Integer i : possiblePosition) {
            int j = rotLeft ? ((i+1) & 0xff) : ((i+255) & 0xff);
            if (x2-x == ship_delta[j][0] && y2-y == ship_delta[j][1]) {
                tmpVector.add(i);
            }
        }
        possiblePosition = tmpVector;
        if (possiblePosition.size() == 1) {
            // eindeutig
            winkelbyte_resync = false;
            winkelbyte = possiblePosition.elementAt(0);
        } else if (possiblePosition.size() == 0) {
            // rebuild
            for (int i = 0;i < 256;i++) {
                int j = rotLeft ? ((i+1) & 0xff) : ((i+255) & 0xff);
                if (Debug.winkelbyte)  System.err.println(String.format("Frame#%5d: WB2 resync [%5d,%5d]",AsteroidApp.frame_cnt,x2-x,y2-y));
                if (x2-x == ship_delta[j][0] && y2-y == ship_delta[j][1]) {
                    winkelbyte = i;
                    possiblePosition.add(j);
                }
            }
        }
    }


    /**
     * Relies on each asteroid's stored distance, which findCollisionTarget sets from frame 1. The
     * first of equal distances wins, and an empty vector returns null.
     */
    public Asteroid findNearestAsteroid(Vector<Asteroid> asteroids) {
        Asteroid ast_best = null;
        for (Asteroid asteroid : asteroids) {
            if (ast_best == null || asteroid.distance < ast_best.distance) ast_best = asteroid;
        }
        return ast_best;
    }

    /**
     * Samples frames 1, 11, 21, and so on below nMaxFrame; for nMaxFrame 35 that is 1, 11, 21 and
     * 31. A target counts as close if any sample is within dist_min.
     */
    public int findHardTargets(Vector<Target> hardTargets,Vector<Target> aTargets,int nMaxFrame,int dist_min) {
        hardTargets.clear();
        int s = 0;
        int dist_min2 = dist_min*dist_min;
        for (Target aTarget : aTargets) {
            boolean ok = false;
            for (int f = 1;!ok && f < nMaxFrame;f += 10) {
                if (getSquaredTorusDistance(aTarget,f) < dist_min2) {
                    ok = true;
                }
            }
            // Inverts the test: kept are targets never seen close, every UFO, and asteroids that
            // are not small. The only targets dropped are small asteroids seen close. The count
            // returned equals the number of targets added.
            ok = !ok || aTarget instanceof UFO || (aTarget instanceof Asteroid && ((Asteroid)aTarget).sizeType != Asteroid.SIZE_SMALL);
            if (ok) {
                hardTargets.add(aTarget);
                s++;
            }
        }
        return s;
    }

    public Target findCollisionTarget (Vector<Target> targets,int frame_rest) {
        double dist,minDist;
        Target nearest_frame = null;
        int frame_min = frame_rest;
        for (Target a : targets) {
            a.collision = false;
            a.collisionFrame = 1000;
            // Contact distance is half the summed sizes, squared to match getSquaredTorusDistance.
            // A target of size 15 gives (25+15)/2 = 20, so 400.
            minDist = (pixelSize + a.pixelSize)/2;
            minDist *= minDist;
            for (int f = 1;f < frame_rest;f++) {
                dist = getSquaredTorusDistance(a,f);
                // A target's distance is set only when frame_rest is above 1.
                if (1 == f) a.distance = Math.sqrt(dist);
                if (dist <= minDist) {
                    a.collision = true;
                    a.collisionFrame = Math.min(f,a.collisionFrame);
                    // Only targets with framewait 0 can be returned. The earliest collision frame
                    // strictly below frame_rest wins; if there is none, the result is null.
                    if (a.framewait == 0 && f < frame_min) {
                        frame_min = f;
                        nearest_frame = a;
                    }
                }
            }
        }
        return nearest_frame;
    }

    public int getMaxShots(Target target,int frame_rest) {
        // UFOs and small asteroids get one shot. Any other target is cast to Asteroid, which
        // throws ClassCastException if it is neither type.
        if (target instanceof UFO) {
            return 1;
        } else {
            Asteroid ast = (Asteroid)target;
            if (Asteroid.SIZE_SMALL == ast.sizeType) return 1;
            if (Asteroid.SIZE_MEDIUM == ast.sizeType) {
                // Medium and large asteroids get 3 shots when within the per-level Config distance
                // at frame_rest, and 2 otherwise.
                return getTorusDistance(ast,frame_rest) <= Config.MediumMinDist[AsteroidApp.level_part] ? 3 : 2;
            } else {
                return getTorusDistance(ast,frame_rest) <= Config.LargeMinDist[AsteroidApp.level_part] ? 3 : 2;
            }
        }
    }
    /**
     * Pruefen, welches Target ein Projektil treffen wird.
     */
    public void checkShotHits(Vector<Target> targets,int frame_rest) {
        int nChecks = 0;

        for (Shot shot : shots) {
            // A shot is re-checked at frames 1 and 9, when it is older than 60 frames and
            // frame_rest is below 10, or when its target is exploding.
            boolean checkShot = (1 == shot.frames ||
                    9 == shot.frames ||
                    (shot.frames > 60 && frame_rest < 10));

            if (shot.target != null && shot.target.exploding) {
                if (Debug.shot_target) Log.debug(String.format("Frame#%5d: Shot Target explodiert, shot.lifetime=%2d", AsteroidApp.frame_cnt,shot.calc_remaining_frames));
                checkShot = true;
            }
            if (checkShot) {
                nChecks++;
                boolean target_found = false;
                // Searches forward frame by frame and stops after the first frame in which any
                // target is hit. Several targets hit in that same frame are all processed, and the
                // last one keeps shot.target.
                for (int f = 1;!target_found && f < shot.max_remaining_frames-1;f++) {
                    for (Target a : targets) {
                        if (a.shotWillHit(shot,f)) {
                            // The first shot to reach a target claims it. A target that takes one
                            // shot and is claimed by another shot is skipped by continue.
                            if (a.shot == null) {
                                a.shot = shot;
                                a.hit_in_frames = f;
                            }
                            if (a.maxShots () == 1 && a.shot != shot) {
                                // Target ist bereits einem anderen Shot zugeordnet
                                if (Debug.shot_target) Log.info(String.format("Frame#%5d: staggered Asteroid shot", AsteroidApp.frame_cnt));
                                continue;
                            }

                            a.shots_fired_at++;
                            shot.target = a;
                            shot.calc_remaining_frames = f;

                            // Once enough shots are aimed at the target, or the shot is at least 9
                            // frames old, the target is held back until two frames after the
                            // expected hit.
                            if (a.shots_fired_at >= getMaxShots(a,0) || shot.frames >= 9) {
                                a.framewait = f+2;
                            }
                            target_found = true;
                        }
                    }
                }
                // If no hit is found, the old target is released and the shot's remaining frames
                // go back to its maximum.
                if (!target_found) {
                    if (shot.target != null) {
                        shot.target.framewait = 0;
                        shot.target.shot = null;
                        shot.target = null;
                    }
                    shot.calc_remaining_frames = shot.max_remaining_frames;
                }
            }
        }
        if (Debug.shot_target && nChecks > 0 ) Log.debug(String.format("Frame#%5d: %2d Shot Prüfungen", AsteroidApp.frame_cnt,nChecks));
    }

    /**
     * aBest needs at least two slots. Slot 0 gets the best target with no look-ahead. If that
     * target needs no rotation, it is removed briefly so a second target can be found with a
     * two-frame horizon for the next shot. It is then added back, at the end of the vector.
     */
    public Target markTargetReachability(Target[] aBest,Vector<Target> targets,int frame_rest) {
        aBest[1] = null;
        aBest[0] = useJNIMethods ?
                findBestTargetJNI(x,y,targets,AsteroidApp.getWinkelbyte(),0,frame_rest,Shot.getLifeSpan(),0) :
                findBestTarget(targets,AsteroidApp.getWinkelbyte(),0,frame_rest,0);

        if (Debug.findTargetsJNI) {
            for (Target t : targets) {
                System.out.println(String.format("L%4d|%4d R%4d|%4d",t.leftMinHitInFrames,t.leftMinHitInFramesKeys,t.rightMinHitInFrames,t.rightMinHitInFramesKeys));
            }
            if (aBest[0] != null) System.out.println(String.format("Frame#%5d: C++ tBest L%2d|%2d R%2d|%2d",
                    AsteroidApp.frame_cnt,
                    aBest[0].leftMinHitInFrames,aBest[0].leftMinHitInFramesKeys,
                    aBest[0].rightMinHitInFrames,aBest[0].rightMinHitInFramesKeys));
        }
        if (aBest[0] != null && aBest[0].leftMinHitInFramesKeys == 0) {
            targets.remove(aBest[0]);
            aBest[1] = useJNIMethods ? findBestTargetJNI(x,y,targets,AsteroidApp.getWinkelbyte(),0,frame_rest,Shot.getLifeSpan(),2) :
                    findBestTarget(targets,AsteroidApp.getWinkelbyte(),0,frame_rest,2);
            targets.add(aBest[0]);
        }
        return aBest[0];
    }

    /**
     * Tries 0..maxKeys-1 key presses, turning one way by raising the index and the other way by
     * lowering it. A shot fired after k presses exists from frame k+2, and fk rebases f onto the
     * offset tables. tFrames ends the frame loop once no earlier hit is possible. Strict
     * comparisons let fewer presses win ties.
     */
    private Target findBestTarget(Vector<Target> targets,int start_winkelbyte,int minKeys,int maxKeys,int frameHorizon) {
        Target tBest = null;
        int tFrames = 1000;

        for (Target target : targets) {
            target.leftMinHitInFrames = 1000;
            target.leftMinHitInFramesKeys = 1000;
            target.rightMinHitInFrames = 1000;
            target.rightMinHitInFramesKeys = 1000;
        }
        int wb_left = start_winkelbyte;
        int wb_right = start_winkelbyte;

        for (int keypress = minKeys;keypress < maxKeys;keypress++) {

            // For example, keypress 3 with a lifespan of 70 gives frames 5..72 and fk 2..69. fk
            // stays below 74 only while the lifespan is at most 73.
            int maxShotFrame = keypress+2+Shot.getLifeSpan(frameHorizon+keypress) - 1;

            for (int f = keypress+2;f < maxShotFrame && f <= tFrames;f++) {
                int fk = f-keypress;  // relative Schussposition vom Schiff ausgehend
                lPoint.x = shot_offset_norm_x[wb_left][fk];
                lPoint.y = shot_offset_norm_y[wb_left][fk];
                rPoint.x = shot_offset_norm_x[wb_right][fk];
                rPoint.y = shot_offset_norm_y[wb_right][fk];
                for (Target ast : targets) {
                    if (ast.shotWillHit(lPoint,frameHorizon + f)) {
                        if (f < ast.leftMinHitInFrames) {
                            ast.leftMinHitInFrames = f;
                            ast.leftMinHitInFramesKeys = keypress;
                        }
                        if (tBest == null || ast.leftMinHitInFrames < tFrames) {
                            tBest = ast;
                            tFrames = ast.leftMinHitInFrames;
                        }
                    }
                    if (ast.shotWillHit(rPoint,frameHorizon + f)) {
                        if (f < ast.rightMinHitInFrames) {
                            ast.rightMinHitInFrames = f;
                            ast.rightMinHitInFramesKeys = keypress;
                        }
                        if (tBest == null || ast.rightMinHitInFrames < tFrames) {
                            tBest = ast;
                            tFrames = ast.rightMinHitInFrames;
                        }
                    }
                }
            }
            wb_left = (wb_left+1  ) & 0xff;
            wb_right= (wb_right-1 ) & 0xff;
        }
        if (tBest != null) {
            System.out.println(String.format("Frame#%5d: Java Best L%2d|%2d R%2d|%2d",
                    AsteroidApp.frame_cnt,
                    tBest.leftMinHitInFrames,tBest.leftMinHitInFramesKeys,
                    tBest.rightMinHitInFrames,tBest.rightMinHitInFramesKeys));
        }
        return tBest;
    }

    public Target findTarget(Vector<Target> nearTargets,int maxShotWaitFrames) {
        // Tests only the current heading. With a lifespan of 70, frames 2..70 are checked.
        // Positions use raw offsets plus the current position, and normalize wraps them. Each
        // target is tested maxShotWaitFrames later, and the first hit is returned with zero key
        // presses on both sides.
        int f_max = 2+ Shot.getLifeSpan(maxShotWaitFrames) - 1;
        int wb = AsteroidApp.getWinkelbyte();
        for (int f = 2;f < f_max;f++) {
            lPoint.x = x + shot_offset_x[wb][f];
            lPoint.y = y + shot_offset_y[wb][f];
            MovingObject.normalize(lPoint);

            for (Target tg : nearTargets) {
                if (tg.shotWillHit(lPoint,f+maxShotWaitFrames)) {
                    tg.leftMinHitInFrames = f;
                    tg.rightMinHitInFrames = f;
                    tg.leftMinHitInFramesKeys = 0;
                    tg.rightMinHitInFramesKeys = 0;
                    return tg;
                }
            }
        }
        return null;
    }

    protected byte moveToTarget(Target b1,Target b2) {
        // If the first target needs no turning, the decision passes to the second target, whose
        // own null partner ends the recursion with 0. Otherwise it returns 16 when the left count
        // is smaller, and 8 on a tie or when right is smaller.
        if (b1.leftMinHitInFramesKeys == 0) {
            // ohne Drehung erreichbar: zweites Target ansteuern
            return b2 != null ? moveToTarget(b2,null) : (byte)0;
        } else if (b1.leftMinHitInFramesKeys < b1.rightMinHitInFramesKeys)
            return 16;
        else
            return 8;
    }
}
