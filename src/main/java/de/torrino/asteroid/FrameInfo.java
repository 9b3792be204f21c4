/*
 * Decodes one frame packet of the game server into the objects it draws: the ship, asteroids,
 * saucer, bullets, explosions, the ship explosion, texts and the count of remaining-life icons.
 * The constructor reads the frame number, lets decode walk the vector RAM once, then reads the
 * shown score and whether a game runs from the texts that decode collected. Other per-frame values
 * start at defaults and are filled in after construction through setters: the working score, the
 * ship's direction bytes, the predicted shooting direction, the lifetime increment and lazily
 * created decision data. A static table maps each of the 256 direction bytes to the ship's
 * direction, bullet velocity and bullet offset.
 */
package de.torrino.asteroid;

import de.torrino.util.Tools;
import de.zendavex.asteroids.DknDecisionData;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The decoded content of one frame packet of the game server.
 */
public class FrameInfo {

    /** JSRL addresses of the asteroid shapes 1 to 4. */
    private static final int[] ASTEROID_ADDRESSES = { 0x8F3, 0x8FF, 0x90D, 0x91A };
    /** JSRL addresses of the asteroid explosions 1 to 4. */
    private static final int[] EXPLOSION_ADDRESSES = { 0x880, 0x896, 0x8B5, 0x8D0 };
    /**
     * JSRL address of the saucer; the scale of the LABS before the call chooses its size.
     */
    private static final int UFO_ADDRESS = 0x929;
    /**
     * JSRL address of a remaining-life icon; each call adds one to nrShips.
     */
    private static final int SHIP_ICON_ADDRESS = 0xA6D;
    /** Texts shown while no game is running. */
    private static final String[] NOT_RUNNING_TEXTS = { "PUSH START", "GAME 0VER", "PLEASE ENTER Y0UR INITIALS" };

    /**
     * Running count given by the receiver, unlike id, which is the server's frame number and wraps
     * within 0 to 255.
     */
    private final int index;
    private final long receiveTime;
    private final int id;
    private SpaceShip spaceShip;
    private final List<Asteroid> asteroids = new ArrayList<Asteroid>();
    private Ufo ufo;
    private final List<Bullet> bullets = new ArrayList<Bullet>();
    private final List<Explosion> explosions = new ArrayList<Explosion>();
    private ShipExplosion shipExplosion;
    private final List<Text> texts = new ArrayList<Text>();
    /**
     * Counted from ship-icon calls, 0 when none are drawn.
     */
    private int nrShips;
    /** the score as the frame shows it */
    final int shownScore;
    /**
     * Starts as shownScore but can be replaced through setScore, while shownScore keeps what the
     * frame showed.
     */
    private int score;
    /**
     * Starts true and is cleared in the constructor once any text contains a not-running text; a
     * frame with no text counts as running.
     */
    private boolean gameRunning = true;
    /**
     * Both bytes are 0 until setBothShootingDirectionsLowLevel is called; as bytes they wrap, so a
     * left turn from 127 gives -128, read unsigned as 128.
     */
    private byte shootingDirectionLowLevel;
    private byte nextShootingDirectionLowLevel;
    /**
     * Null until a prediction is set; getProbableShootingDir then falls back to
     * shootingDirectionLowLevel.
     */
    private Integer probableShootingDir;
    /**
     * Defaults to 1, as if no frame was skipped.
     */
    private int lifetimeIncrement = 1;
    /**
     * Created on the first call of getDecisionData.
     */
    private DknDecisionData decisionData;

    /**
     * Decodes a frame packet.
     * @param index running index of the frame
     * @param receiveTime the time the frame was received in ms
     * @param packet the 1024 bytes of vector RAM, the frame number and the ping byte
     */
    public FrameInfo(int index, long receiveTime, byte[] packet) {
        this.index = index;
        this.receiveTime = receiveTime;
        // Byte 1024 follows the 512 words of vector RAM and holds the server's frame number; byte
        // 1025, the ping, is not read here.
        this.id = Tools.byteToUnsigned(packet[1024]);
        // Decoding must come first: the score and the running flag below are read from the texts
        // it collects.
        decode(packet);
        int shown = 0;
        for (Text text : texts) {
            // The first text made of optional leading spaces, a digit and then digits or spaces is
            // taken as the score, so "  1230" gives 1230; texts are kept in drawing order, so an
            // earlier numeric text wins.
            if (text.getText().matches(" *[0-9][0-9 ]*")) {
                shown = Integer.parseInt(text.getText().replace(" ", ""));
                break;
            }
        }
        // Zero when no text qualifies.
        shownScore = shown;
        score = shown;
        // Each text is checked against each not-running text, and one match clears the flag for
        // good. The character map has no entry for the letter O, which decodes as the digit 0, so
        // these texts are spelled with 0.
        for (Text text : texts) {
            for (String notRunning : NOT_RUNNING_TEXTS) {
                gameRunning &= !text.getText().contains(notRunning);
            }
        }
    }

    private static int word(byte[] ram, int w) {
        // Little-endian: bytes 0x34 then 0x12 at offset 2w give 0x1234. The loop in decode keeps w
        // below 512, so both bytes lie within the 1024 RAM bytes.
        return (ram[2 * w] & 0xFF) | (ram[2 * w + 1] & 0xFF) << 8;
    }

    /** A 10 bit value with its sign in bit 10. */
    private static int signed(int w) {
        // Sign and magnitude rather than two's complement: 0x005 gives 5 and 0x405 gives -5; bits
        // above bit 10 are dropped.
        return (w & 0x400) != 0 ? -(w & 0x3FF) : w & 0x3FF;
    }

    /**
     * Walks the display list word by word, tracking the position and scale of the last LABS and
     * the text being gathered; each recognised call or vector adds an object placed at that LABS
     * point.
     */
    private void decode(byte[] ram) {
        int x = 0, y = 0, scale = 0;
        StringBuilder text = null;
        int textX = 0, textY = 0;
        // the beam relative to the last LABS, for the ship explosion's pieces
        int beamX = 0, beamY = 0;
        int shipVectors = 0, shipDx = 0, shipDy = 0;
        boolean dark = false;
        // Word 0 is skipped. Two-word instructions check w + 1 < 512, so their second word never
        // reads past the RAM.
        for (int w = 1; w < 512; w++) {
            int w0 = word(ram, w);
            // The top four bits of the first word select the instruction, 0 to 15.
            int op = w0 >> 12;
            // A LABS, 0xB or 0xE closes the current text; 0xB and 0xE also end decoding, as does a
            // LABS in the last word.
            if (op == 0xA || op == 0xB || op == 0xE) {
                if (text != null) {
                    texts.add(new Text(textX, textY, text.toString()));
                    text = null;
                }
                if (op != 0xA || w + 1 >= 512) {
                    return;
                }
                int w1 = word(ram, ++w);
                // A LABS sets the absolute position from the low 10 bits of both words and the
                // scale from the top bits of its second word.
                y = w0 & 0x3FF;
                x = w1 & 0x3FF;
                scale = w1 >> 12;
                // Resetting here keeps the ship-vector count, relative beam and dark flag from
                // carrying over from one object to the next.
                beamX = beamY = shipVectors = 0;
                dark = false;
            } else if (op == 0xC) {
                // The low 12 bits give the call's target, matched in turn against asteroids,
                // saucer, ship icon, explosions and finally characters; an address that matches
                // none is ignored.
                int address = w0 & 0xFFF;
                int kind = indexOf(ASTEROID_ADDRESSES, address);
                if (kind >= 0) {
                    // Scale 15 gives a medium asteroid (16), 14 a small one (8), any other scale a
                    // large one (32); the index is the call's word position.
                    Asteroid asteroid = new Asteroid(x, y, kind + 1, scale == 15 ? 16 : scale == 14 ? 8 : 32);
                    asteroid.setIndex(w);
                    asteroids.add(asteroid);
                } else if (address == UFO_ADDRESS) {
                    // Scale 14 gives the small saucer, any other the large one; a later saucer in
                    // the same frame replaces the earlier one.
                    ufo = new Ufo(x, y, scale == 14 ? 8 : 16);
                    ufo.setIndex(w);
                } else if (address == SHIP_ICON_ADDRESS) {
                    nrShips++;
                } else if ((kind = indexOf(EXPLOSION_ADDRESSES, address)) >= 0) {
                    Explosion explosion = new Explosion(x, y, kind + 1);
                    explosion.setIndex(w);
                    explosions.add(explosion);
                } else if (de.cynolix.Text.map[address] != null) {
                    // Consecutive characters after one LABS form a single text placed at that
                    // LABS; other calls or vectors between characters do not split it.
                    if (text == null) {
                        text = new StringBuilder();
                        textX = x;
                        textY = y;
                    }
                    text.append(de.cynolix.Text.map[address]);
                }
            } else if (op <= 9 && w + 1 < 512) {
                int w1 = word(ram, ++w);
                int dy = signed(w0);
                int dx = signed(w1);
                int z = w1 >> 12;
                // A zero-length vector at brightness 15 is a bullet dot; its index is the first
                // word of the pair.
                if (dx == 0 && dy == 0 && z == 15) {
                    Bullet bullet = new Bullet(x, y, w - 1);
                    bullets.add(bullet);
                } else if (op == 6 && z == 12 && dx != 0 && dy != 0) {
                    if (++shipVectors == 1) {
                        shipDx = dx;
                        shipDy = dy;
                    } else if (shipVectors == 2 && spaceShip == null) {
                        spaceShip = new SpaceShip(x, y, shipDx - dx, shipDy - dy);
                        spaceShip.setIndex(w - 3);
                    }
                } else if (z == 0) {
                    dark = true;
                } else if (z < 12 && dark) {
                    if (shipExplosion == null) {
                        shipExplosion = new ShipExplosion(x, y);
                        shipExplosion.setIndex(w - 1);
                    }
                    // Each piece starts at the beam offset before its own delta is added, since
                    // the beam advances only below.
                    shipExplosion.addLine(beamX, beamY, dx, dy);
                }
                // Every vector, bullets and dark moves included, advances the relative beam.
                beamX += dx;
                beamY += dy;
            }
        }
        // A text still open when the loop runs out of words is added here; the early returns add
        // theirs before returning.
        if (text != null) {
            texts.add(new Text(textX, textY, text.toString()));
        }
    }

    /**
     * Returns the position of the address, or -1; the callers add 1 to turn the position into a
     * shape or explosion type.
     */
    private static int indexOf(int[] addresses, int address) {
        for (int i = 0; i < addresses.length; i++) {
            if (addresses[i] == address) {
                return i;
            }
        }
        return -1;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The frame number the server sent.
     * @return 0 to 255
     */
    public int getId() {
        return id;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public SpaceShip getSpaceShip() {
        return spaceShip;
    }

    public List<Asteroid> getAsteroids() {
        return asteroids;
    }

    public Ufo getUfo() {
        return ufo;
    }

    public List<Bullet> getBullets() {
        return bullets;
    }

    public List<Explosion> getExplosions() {
        return explosions;
    }

    public ShipExplosion getShipExplosion() {
        return shipExplosion;
    }

    public List<Text> getTexts() {
        return texts;
    }

    /**
     * The remaining lives shown as ship icons.
     * @return the number of ship icons
     */
    public int getNrShips() {
        return nrShips;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isGameRunning() {
        return gameRunning;
    }

    /**
     * Counts the saucer as one target beside the asteroids.
     */
    public int getTargetCount() {
        return asteroids.size() + (ufo == null ? 0 : 1);
    }

    /**
     * The objects that can be shot at.
     * @return the asteroids and the saucer
     */
    public List<MovingGameObject> getPotentialTargets() {
        // A fresh list on each call, so adding to it never changes the frame's own asteroid list;
        // getPotentiallyDangerousObjects relies on this when it appends the bullets.
        List<MovingGameObject> targets = new ArrayList<MovingGameObject>(asteroids);
        if (ufo != null) {
            targets.add(ufo);
        }
        return targets;
    }

    /**
     * The objects that can hit the ship.
     * @return the asteroids, the saucer and the bullets
     */
    public List<MovingGameObject> getPotentiallyDangerousObjects() {
        List<MovingGameObject> objects = getPotentialTargets();
        objects.addAll(bullets);
        return objects;
    }

    /**
     * The bullets known as the ship's: those with an identity.
     * @return their number
     */
    public int getShipBulletCount() {
        // Bullets with a null identity are left out.
        int count = 0;
        for (Bullet bullet : bullets) {
            if (bullet.getIdentity() != null) {
                count++;
            }
        }
        return count;
    }

    public DknDecisionData getDecisionData() {
        // Created once and then kept, so repeated calls share one object.
        if (decisionData == null) {
            decisionData = new DknDecisionData();
        }
        return decisionData;
    }

    /** The game's direction byte of the ship in this frame. */
    public byte getShootingDirectionLowLevel() {
        return shootingDirectionLowLevel;
    }

    /** The game's direction byte of the ship in the next frame, after the turn decided now. */
    public byte getNextShootingDirectionLowLevel() {
        return nextShootingDirectionLowLevel;
    }

    public void setBothShootingDirectionsLowLevel(byte direction) {
        // Sets both, so the next direction starts from the current one before any turn is applied.
        shootingDirectionLowLevel = direction;
        nextShootingDirectionLowLevel = direction;
    }

    public void turnNextShootingDirectionLeft() {
        // Left turns count up, matching SHOOTING_DIRECTIONS; the byte wraps, so -1 (255 unsigned)
        // turned left becomes 0.
        nextShootingDirectionLowLevel++;
    }

    public void turnNextShootingDirectionRight() {
        nextShootingDirectionLowLevel--;
    }

    /**
     * The direction a bullet fired now will fly in: the predicted one, else the known one.
     * @return 0 to 255
     */
    public int getProbableShootingDir() {
        // The unsigned view of the byte lets the result index SHOOTING_DIRECTIONS.
        return probableShootingDir != null ? probableShootingDir : Tools.byteToUnsigned(shootingDirectionLowLevel);
    }

    public void setProbableShootingDir(int probableShootingDir) {
        this.probableShootingDir = probableShootingDir;
    }

    /**
     * The number of frames since the previous frame, by their frame numbers.
     * @return the increment of the lifetimes
     */
    public int getLifetimeIncrement() {
        return lifetimeIncrement;
    }

    public void setLifetimeIncrement(int lifetimeIncrement) {
        this.lifetimeIncrement = lifetimeIncrement;
    }

    /**
     * One of the 256 steps of the ship's turn: the ship direction the frame shows, the velocity of
     * a bullet fired in it and the bullet's displacement from the ship where it first appears.
     */
    public static class Direction {
        private final Point shipDirection;
        private final Point2D bulletVelocity;
        private final Point2D displacement;

        /**
         * The row order differs from the field order: velocity comes first, then the ship
         * direction, truncated to int, then the displacement.
         */
        private Direction(double[] row) {
            bulletVelocity = new Point2D.Double(row[0], row[1]);
            shipDirection = new Point((int) row[2], (int) row[3]);
            displacement = new Point2D.Double(row[4], row[5]);
        }

        public Point getShipDirection() {
            return shipDirection;
        }

        public Point2D getBulletVelocity() {
            return bulletVelocity;
        }

        public Point2D getDisplacement() {
            return displacement;
        }
    }

    /** The steps of the ship's turn, indexed by the game's direction byte: 0 points right, left turns count up. */
    public static final Direction[] SHOOTING_DIRECTIONS = new Direction[256];

    static {
        // bullet velocity x, y; ship direction x, y; bullet displacement x, y
        double[][] rows = {
            {7.875,0,1536,0,19,0}, {7.875,0.5,1536,0,19,1}, {7.875,1.125,1528,152,19,2},
            {7.75,1.75,1504,296,19,4}, {7.625,2.25,1472,440,19,5}, {7.375,2.875,1472,440,18,7},
            {7.125,3.375,1416,584,17,8}, {6.875,3.875,1360,720,17,9}, {6.625,4.375,1280,856,16,10},
            {6.25,4.875,1280,856,15,12}, {5.875,5.25,1192,976,14,13}, {5.5,5.75,1088,1088,13,14},
            {5,6.125,976,1192,12,15}, {4.5,6.5,976,1192,11,16}, {4,6.75,856,1280,10,16},
            {3.5,7,720,1360,8,17}, {3,7.25,584,1416,7,18}, {2.5,7.5,584,1416,6,18},
            {1.875,7.625,440,1472,4,19}, {1.375,7.75,296,1504,3,19}, {0.75,7.875,152,1528,1,19},
            {0.125,7.875,152,1528,0,19}, {-0.375,7.875,-152,1528,-1,19}, {-1,7.875,-296,1504,-3,19},
            {-1.625,7.75,-296,1504,-5,19}, {-2.125,7.625,-440,1472,-6,19}, {-2.75,7.5,-584,1416,-7,18},
            {-3.25,7.25,-720,1360,-9,18}, {-3.75,7,-720,1360,-10,17}, {-4.25,6.625,-856,1280,-11,16},
            {-4.75,6.375,-976,1192,-12,15}, {-5.25,6,-1088,1088,-14,15}, {-5.625,5.625,-1088,1088,-15,14},
            {-6,5.125,-1192,976,-15,12}, {-6.375,4.75,-1280,856,-16,11}, {-6.75,4.25,-1360,720,-17,10},
            {-7,3.75,-1360,720,-18,9}, {-7.25,3.125,-1416,584,-19,7}, {-7.5,2.625,-1472,440,-19,6},
            {-7.625,2.125,-1504,296,-20,5}, {-7.875,1.5,-1504,296,-20,3}, {-7.875,1,-1528,152,-20,2},
            {-8,0.375,-1536,0,-20,0}, {-8,-0.25,-1536,0,-20,-1}, {-7.875,-0.75,-1528,-152,-20,-2},
            {-7.875,-1.375,-1528,-152,-20,-4}, {-7.75,-2,-1504,-296,-20,-5}, {-7.625,-2.5,-1472,-440,-20,-7},
            {-7.375,-3.125,-1416,-584,-19,-8}, {-7.125,-3.625,-1416,-584,-18,-10},
            {-6.875,-4.125,-1360,-720,-18,-11}, {-6.5,-4.625,-1280,-856,-17,-12},
            {-6.125,-5.125,-1192,-976,-16,-13}, {-5.75,-5.5,-1192,-976,-15,-14},
            {-5.375,-5.875,-1088,-1088,-14,-15}, {-4.875,-6.25,-976,-1192,-13,-16},
            {-4.5,-6.625,-856,-1280,-12,-17}, {-4,-7,-856,-1280,-10,-18}, {-3.375,-7.25,-720,-1360,-9,-19},
            {-2.875,-7.375,-584,-1416,-8,-19}, {-2.375,-7.625,-440,-1472,-6,-20},
            {-1.75,-7.75,-440,-1472,-5,-20}, {-1.25,-7.875,-296,-1504,-4,-20}, {-0.625,-8,-152,-1528,-2,-20},
            {0,-8,0,-1536,0,-20}, {0.5,-8,152,-1528,1,-20}, {1.125,-7.875,296,-1504,2,-20},
            {1.75,-7.75,440,-1472,4,-20}, {2.25,-7.625,440,-1472,5,-20}, {2.875,-7.375,584,-1416,7,-19},
            {3.375,-7.25,720,-1360,8,-19}, {3.875,-7,856,-1280,9,-18}, {4.375,-6.625,856,-1280,10,-17},
            {4.875,-6.25,976,-1192,12,-16}, {5.25,-5.875,1088,-1088,13,-15}, {5.75,-5.5,1192,-976,14,-14},
            {6.125,-5.125,1192,-976,15,-13}, {6.5,-4.625,1280,-856,16,-12}, {6.75,-4.125,1360,-720,16,-11},
            {7,-3.625,1416,-584,17,-10}, {7.25,-3.125,1416,-584,18,-8}, {7.5,-2.5,1472,-440,18,-7},
            {7.625,-2,1504,-296,19,-5}, {7.75,-1.375,1528,-152,19,-4}, {7.875,-0.75,1528,-152,19,-2},
            {7.875,-0.25,1536,0,19,-1}, {7.875,0.375,1536,0,19,0}, {7.875,1,1528,152,19,2},
            {7.75,1.5,1504,296,19,3}, {7.625,2.125,1504,296,19,5}, {7.5,2.625,1472,440,18,6},
            {7.25,3.125,1416,584,18,7}, {7,3.75,1360,720,17,9}, {6.625,4.25,1360,720,16,10},
            {6.375,4.75,1280,856,15,11}, {6,5.125,1192,976,15,12}, {5.625,5.625,1088,1088,14,14},
            {5.125,6,1088,1088,12,15}, {4.75,6.375,976,1192,11,15}, {4.25,6.625,856,1280,10,16},
            {3.75,7,720,1360,9,17}, {3.125,7.25,720,1360,7,18}, {2.625,7.5,584,1416,6,18},
            {2.125,7.625,440,1472,5,19}, {1.5,7.75,296,1504,3,19}, {1,7.875,296,1504,2,19},
            {0.375,7.875,152,1528,0,19}, {-0.25,7.875,-152,1528,-1,19}, {-0.75,7.875,-152,1528,-2,19},
            {-1.375,7.75,-296,1504,-4,19}, {-2,7.625,-440,1472,-5,19}, {-2.5,7.5,-584,1416,-7,18},
            {-3.125,7.25,-584,1416,-8,18}, {-3.625,7,-720,1360,-10,17}, {-4.125,6.75,-856,1280,-11,16},
            {-4.625,6.5,-976,1192,-12,16}, {-5.125,6.125,-976,1192,-13,15}, {-5.5,5.75,-1088,1088,-14,14},
            {-5.875,5.25,-1192,976,-15,13}, {-6.25,4.875,-1280,856,-16,12}, {-6.625,4.375,-1280,856,-17,10},
            {-7,3.875,-1360,720,-18,9}, {-7.25,3.375,-1416,584,-19,8}, {-7.375,2.875,-1472,440,-19,7},
            {-7.625,2.25,-1472,440,-20,5}, {-7.75,1.75,-1504,296,-20,4}, {-7.875,1.125,-1528,152,-20,2},
            {-8,0.5,-1536,0,-20,1}, {-8,0,-1536,0,-20,0}, {-8,-0.625,-1536,0,-20,-2},
            {-7.875,-1.25,-1528,-152,-20,-4}, {-7.75,-1.75,-1504,-296,-20,-5},
            {-7.625,-2.375,-1472,-440,-20,-6}, {-7.375,-2.875,-1472,-440,-19,-8},
            {-7.25,-3.375,-1416,-584,-19,-9}, {-7,-4,-1360,-720,-18,-10}, {-6.625,-4.5,-1280,-856,-17,-12},
            {-6.25,-4.875,-1280,-856,-16,-13}, {-5.875,-5.375,-1192,-976,-15,-14},
            {-5.5,-5.75,-1088,-1088,-14,-15}, {-5.125,-6.125,-976,-1192,-13,-16},
            {-4.625,-6.5,-976,-1192,-12,-17}, {-4.125,-6.875,-856,-1280,-11,-18},
            {-3.625,-7.125,-720,-1360,-10,-18}, {-3.125,-7.375,-584,-1416,-8,-19},
            {-2.5,-7.625,-584,-1416,-7,-20}, {-2,-7.75,-440,-1472,-5,-20}, {-1.375,-7.875,-296,-1504,-4,-20},
            {-0.75,-7.875,-152,-1528,-2,-20}, {-0.25,-8,-152,-1528,-1,-20}, {0.375,-8,152,-1528,0,-20},
            {1,-7.875,296,-1504,2,-20}, {1.5,-7.875,296,-1504,3,-20}, {2.125,-7.625,440,-1472,5,-20},
            {2.625,-7.5,584,-1416,6,-19}, {3.125,-7.25,720,-1360,7,-19}, {3.75,-7,720,-1360,9,-18},
            {4.25,-6.75,856,-1280,10,-17}, {4.75,-6.375,976,-1192,11,-16}, {5.125,-6,1088,-1088,12,-15},
            {5.625,-5.625,1088,-1088,14,-15}, {6,-5.25,1192,-976,15,-14}, {6.375,-4.75,1280,-856,15,-12},
            {6.625,-4.25,1360,-720,16,-11}, {7,-3.75,1360,-720,17,-10}, {7.25,-3.25,1416,-584,18,-9},
            {7.5,-2.75,1472,-440,18,-7}, {7.625,-2.125,1504,-296,19,-6}, {7.75,-1.625,1504,-296,19,-5},
            {7.875,-1,1528,-152,19,-3}, {7.875,-0.375,1536,0,19,-1}, {7.875,0.125,1536,0,19,0},
            {7.875,0.75,1528,152,19,1}, {7.75,1.375,1528,152,19,3}, {7.625,1.875,1504,296,19,4},
            {7.5,2.5,1472,440,18,6}, {7.25,3,1416,584,18,7}, {7,3.5,1416,584,17,8}, {6.75,4,1360,720,16,10},
            {6.5,4.5,1280,856,16,11}, {6.125,5,1192,976,15,12}, {5.75,5.5,1192,976,14,13},
            {5.25,5.875,1088,1088,13,14}, {4.875,6.25,976,1192,12,15}, {4.375,6.625,856,1280,10,16},
            {3.875,6.875,856,1280,9,17}, {3.375,7.125,720,1360,8,17}, {2.875,7.375,584,1416,7,18},
            {2.25,7.625,440,1472,5,19}, {1.75,7.75,440,1472,4,19}, {1.125,7.875,296,1504,2,19},
            {0.5,7.875,152,1528,1,19}, {0,7.875,0,1536,0,19}, {-0.625,7.875,-152,1528,-2,19},
            {-1.25,7.875,-296,1504,-4,19}, {-1.75,7.75,-440,1472,-5,19}, {-2.375,7.625,-440,1472,-6,19},
            {-2.875,7.375,-584,1416,-8,18}, {-3.375,7.125,-720,1360,-9,17}, {-4,6.875,-856,1280,-10,17},
            {-4.5,6.625,-856,1280,-12,16}, {-4.875,6.25,-976,1192,-13,15}, {-5.375,5.875,-1088,1088,-14,14},
            {-5.75,5.5,-1192,976,-15,13}, {-6.125,5,-1192,976,-16,12}, {-6.5,4.5,-1280,856,-17,11},
            {-6.875,4,-1360,720,-18,10}, {-7.125,3.5,-1416,584,-18,8}, {-7.375,3,-1416,584,-19,7},
            {-7.625,2.5,-1472,440,-20,6}, {-7.75,1.875,-1504,296,-20,4}, {-7.875,1.375,-1528,152,-20,3},
            {-7.875,0.75,-1528,152,-20,1}, {-8,0.125,-1536,0,-20,0}, {-8,-0.375,-1536,0,-20,-1},
            {-7.875,-1,-1528,-152,-20,-3}, {-7.875,-1.625,-1504,-296,-20,-5},
            {-7.625,-2.125,-1504,-296,-20,-6}, {-7.5,-2.75,-1472,-440,-19,-7},
            {-7.25,-3.25,-1416,-584,-19,-9}, {-7,-3.75,-1360,-720,-18,-10}, {-6.75,-4.25,-1360,-720,-17,-11},
            {-6.375,-4.75,-1280,-856,-16,-12}, {-6,-5.25,-1192,-976,-15,-14},
            {-5.625,-5.625,-1088,-1088,-15,-15}, {-5.25,-6,-1088,-1088,-14,-15},
            {-4.75,-6.375,-976,-1192,-12,-16}, {-4.25,-6.75,-856,-1280,-11,-17},
            {-3.75,-7,-720,-1360,-10,-18}, {-3.25,-7.25,-720,-1360,-9,-19}, {-2.75,-7.5,-584,-1416,-7,-19},
            {-2.125,-7.625,-440,-1472,-6,-20}, {-1.625,-7.875,-296,-1504,-5,-20},
            {-1,-7.875,-296,-1504,-3,-20}, {-0.375,-8,-152,-1528,-1,-20}, {0.125,-8,152,-1528,0,-20},
            {0.75,-7.875,152,-1528,1,-20}, {1.375,-7.875,296,-1504,3,-20}, {1.875,-7.75,440,-1472,4,-20},
            {2.5,-7.625,584,-1416,6,-20}, {3,-7.375,584,-1416,7,-19}, {3.5,-7.125,720,-1360,8,-18},
            {4,-6.875,856,-1280,10,-18}, {4.5,-6.5,976,-1192,11,-17}, {5,-6.125,976,-1192,12,-16},
            {5.5,-5.75,1088,-1088,13,-15}, {5.875,-5.375,1192,-976,14,-14}, {6.25,-4.875,1280,-856,15,-13},
            {6.625,-4.5,1280,-856,16,-12}, {6.875,-4,1360,-720,17,-10}, {7.125,-3.375,1416,-584,17,-9},
            {7.375,-2.875,1472,-440,18,-8}, {7.625,-2.375,1472,-440,19,-6}, {7.75,-1.75,1504,-296,19,-5},
            {7.875,-1.25,1528,-152,19,-4}, {7.875,-0.625,1536,0,19,-2}
        };
        // Row i fills entry i, so row 0, {7.875,0,1536,0,19,0}, is the step pointing right: bullet
        // velocity (7.875,0), ship direction (1536,0) and a displacement of 19 to the right.
        for (int i = 0; i < rows.length; i++) {
            SHOOTING_DIRECTIONS[i] = new Direction(rows[i]);
        }
    }
}
