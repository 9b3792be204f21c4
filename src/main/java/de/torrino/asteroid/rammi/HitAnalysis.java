/*
 * Finds likely bullet hits in a recorded game by comparing each frame with the one before it. A
 * bullet that disappears is paired with any asteroid, ship or ufo that disappeared in the same
 * frame. analyse keeps the previous frame's bullets and asteroids sorted by identity, finds what
 * is missing, and ranks every bullet/object pair by distance. It keeps the closest pairs that lie
 * within range, and HitInfoDispatcher files each one into one of six lists by object kind and
 * score. The lists are then read by getProperties, the HTML tables and the getters, and the
 * collecting flag decides whether a new analyse call starts them empty.
 */
package de.torrino.asteroid.rammi;

import de.torrino.asteroid.Asteroid;
import de.torrino.asteroid.Bullet;
import de.torrino.asteroid.Explosion;
import de.torrino.asteroid.FrameInfo;
import de.torrino.asteroid.GameObject;
import de.torrino.asteroid.GameObjectVisitor;
import de.torrino.asteroid.MovingGameObject;
import de.torrino.asteroid.Property;
import de.torrino.asteroid.ShipExplosion;
import de.torrino.asteroid.SpaceShip;
import de.torrino.asteroid.Text;
import de.torrino.asteroid.Ufo;
import de.torrino.asteroid.analysis.DumpFile;
import de.torrino.asteroid.analysis.FrameKeyInfo;
import de.torrino.asteroid.analysis.statistics.AbstractBasicDumpFileStatistics;
import de.torrino.util.Tools;

import java.awt.geom.Point2D;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Analyses the distribution of typical hits on asteroids, ufos or ships.<p/>
 */
public class HitAnalysis extends AbstractBasicDumpFileStatistics {

    /**
     * Immutable record of one candidate hit: the vanished bullet, the vanished object and the
     * index of the frame in which both were first missing. Its distances are recomputed from the
     * two objects' corrected positions on every call.
     */
    public static class HitInfo {
        private final Bullet bullet;
        private final MovingGameObject object;
        private final int frameIndex;

        HitInfo(Bullet bullet, MovingGameObject object, int frameIndex) {
            this.bullet = bullet;
            this.object = object;
            this.frameIndex = frameIndex;
        }

        public Bullet getBullet() {
            return bullet;
        }

        public MovingGameObject getObject() {
            return object;
        }

        public int getFrameIndex() {
            return frameIndex;
        }

        /**
         * Returns the imaginary difference vector between the bullet and the gameobject
         * immediately before the registered destruction of the gameobject.
         * This is the latest non-destructive position.
         *
         * @return the difference vector
         */
        public Point2D getPreDestructionDelta() {
            return object.getCorrectedDelta(bullet);
        }

        /**
         * Returns the imaginary difference vector between the bullet and the gameobject
         * immediately after the registered destruction of the gameobject.
         * Because the collision could only be recognized one frame after, this is _after_
         * the collision.
         *
         * @return the difference vector
         */
        public Point2D getDestructionDelta() {
            // Both positions are advanced by one step before the difference is taken, because the
            // disappearance is only seen one frame after the collision.
            Point2D nextPosBullet = bullet.getCorrectedNextLocation();
            Point2D nextPosObject = object.getCorrectedNextLocation();
            return GameObject.getTorusDelta(nextPosBullet, nextPosObject);
        }

        /**
         * Returns the absolute distance between the bullet and the gameobject immediately before
         * the destruction of the game object.
         *
         * @return the distance
         */
        public double getPreDestructionDistance() {
            // Recomputed on each call, so the comparators below derive the positions again for
            // every comparison made during a sort.
            return Tools.getLength(getPreDestructionDelta());
        }

        /**
         * Returns the absolute distance between the bullet and the gameobject immediately after
         * the destruction of the game object.
         *
         * @return the distance
         */
        public double getDestructionDistance() {
            return Tools.getLength(getDestructionDelta());
        }
    }

    /**
     * Routes a HitInfo to the matching outer list by visitor double dispatch. toDispatch carries
     * the hit from dispatch into the handle callback, so it must be set before visitedBy is
     * called.
     */
    private class HitInfoDispatcher implements GameObjectVisitor {
        private HitInfo toDispatch;

        public void dispatch(HitInfo hitInfo) {
            this.toDispatch = hitInfo;
            // visitedBy calls back the handle overload for the object's runtime type, which reads
            // toDispatch.
            hitInfo.getObject().visitedBy(this);
        }

        public void handle(Asteroid asteroid) {
            // The score selects the size class: 20 goes to large, 50 to middle and 100 to small
            // asteroids. Any other score matches no case and the hit is not recorded.
            switch (asteroid.getScore()) {
                case 20: {
                    largeAsteroidsInfo.add(toDispatch);
                    break;
                }
                case 50: {
                    middleAsteroidsInfo.add(toDispatch);
                    break;
                }
                case 100: {
                    smallAsteroidsInfo.add(toDispatch);
                    break;
                }
            }
        }

        /**
         * analyse only puts asteroids, the ship and the ufo into the candidate objects, so these
         * handlers receive nothing and do nothing.
         */
        public void handle(Bullet bullet) {
        }

        public void handle(Explosion explosion) {
        }

        public void handle(ShipExplosion explosion) {
        }

        /**
         * Ship hits are not split by score, so all of them land in the single ships list.
         */
        public void handle(SpaceShip ship) {
            shipsInfo.add(toDispatch);
        }

        public void handle(Text text) {
        }

        public void handle(Ufo ufo) {
            // A score of 200 files the hit as a large ufo and 1000 as a small ufo. Other scores
            // are not recorded.
            switch (ufo.getScore()) {
                case 200: {
                    largeUfosInfo.add(toDispatch);
                    break;
                }
                case 1000: {
                    smallUfosInfo.add(toDispatch);
                    break;
                }
            }
        }
    }


    private List<HitInfo> smallAsteroidsInfo = new LinkedList<HitInfo>();
    private List<HitInfo> middleAsteroidsInfo = new LinkedList<HitInfo>();
    private List<HitInfo> largeAsteroidsInfo = new LinkedList<HitInfo>();
    private List<HitInfo> smallUfosInfo = new LinkedList<HitInfo>();
    private List<HitInfo> largeUfosInfo = new LinkedList<HitInfo>();
    private List<HitInfo> shipsInfo = new LinkedList<HitInfo>();

    /**
     * Holds the six result lists in the order the constructor adds them. This order drives
     * clearing, the final sort and the order of getProperties.
     */
    private Collection<List<HitInfo>> hitInfoLists = new LinkedList<List<HitInfo>>();
    private HitInfoDispatcher dispatcher;

    public static final Comparator<MovingGameObject> ID_COMPARATOR =
            new Comparator<MovingGameObject>() {
                public int compare(MovingGameObject o1, MovingGameObject o2) {
                    // Orders by ascending identity. Old and new lists are both sorted with it, so
                    // analyse can find vanished objects in one forward pass.
                    return o1.getIdentity() - o2.getIdentity();
                }
            };
    public static final Comparator<HitInfo> PRE_DESTRUCTION_COMPARATOR =
            new Comparator<HitInfo>() {
                public int compare(HitInfo o1, HitInfo o2) {
                    double delta = o1.getPreDestructionDistance() - o2.getPreDestructionDistance();
                    // The sign of the double difference is mapped to -1, 0 or 1 rather than cast,
                    // so small fractional differences are not truncated to zero.
                    return delta > 0 ? 1 : (delta < 0 ? -1 : 0);
                }
            };
    public static final Comparator<HitInfo> DESTRUCTION_COMPARATOR =
            new Comparator<HitInfo>() {
                public int compare(HitInfo o1, HitInfo o2) {
                    double delta = o1.getDestructionDistance() - o2.getDestructionDistance();
                    return delta > 0 ? 1 : (delta < 0 ? -1 : 0);
                }
            };
    public static final Comparator<HitInfo> FRAME_COMPARATOR =
            new Comparator<HitInfo>() {
                public int compare(HitInfo o1, HitInfo o2) {
                    return o1.getFrameIndex() - o2.getFrameIndex();
                }
            };

    /**
     * Used both to rank candidate pairs within a frame and to order the finished lists, so the
     * smallest post-collision distance is tried first.
     */
    private static final Comparator<HitInfo> HITINFO_COMPARATOR =
            DESTRUCTION_COMPARATOR;

    /**
     * When true, analyse adds to the lists from earlier calls instead of clearing them.
     */
    private boolean collecting;

    public HitAnalysis() {
        this(false);
    }

    public HitAnalysis(boolean collecting) {
        hitInfoLists.add(smallAsteroidsInfo);
        hitInfoLists.add(middleAsteroidsInfo);
        hitInfoLists.add(largeAsteroidsInfo);
        hitInfoLists.add(smallUfosInfo);
        hitInfoLists.add(largeUfosInfo);
        hitInfoLists.add(shipsInfo);
        this.dispatcher = new HitInfoDispatcher();
        this.collecting = collecting;
    }

    public String getTitle() {
        return "Bullet Hit";
    }

    public void analyse(Collection<FrameKeyInfo> infos) {
        // Without collecting, each analyse call reports only the frames passed to it.
        if (!collecting) {
            for (List<HitInfo> list : hitInfoLists) {
                list.clear();
            }
        }
        List<Asteroid> oldAsteroids = null;
        List<Bullet> oldBullets = null;
        int oldShipCount = 0;
        SpaceShip oldShip = null;
        Ufo oldUfo = null;
        boolean first = true;
        for (FrameKeyInfo fkInfo : infos) {
            // The first frame is skipped without being stored. The second frame becomes the first
            // reference, so comparisons begin with the third frame.
            if (first) {
                first = false;
                continue;
            }
            FrameInfo info = fkInfo.getFrameInfo();
            // Copies are sorted so the frame's own lists keep their order. Both copies are kept as
            // the next frame's reference.
            List<Asteroid> newAsteroids = new ArrayList<Asteroid>(info.getAsteroids());
            List<Bullet> newBullets = new ArrayList<Bullet>(info.getBullets());
            Collections.sort(newAsteroids, ID_COMPARATOR);
            Collections.sort(newBullets, ID_COMPARATOR);
            if (oldAsteroids != null) {
                // check bullets:
                List<Bullet> vanishedBullets = new LinkedList<Bullet>();
                Iterator<Bullet> newBull = newBullets.iterator();
                // A single cursor walks the sorted new bullets. Each old bullet that equals the
                // cursor's id advances it, and any other old bullet counts as vanished. Example:
                // old 3,5,7 and new 5,7,9 give newId 5, so 3 vanishes, then 5 and 7 match.
                // Comparing against a null cursor with equals gives false.
                Integer newId = newBull.hasNext() ? newBull.next().getIdentity() :
                        null;
                for (Bullet bull : oldBullets) {
                    if (bull.getIdentity().equals(newId)) {
                        newId = newBull.hasNext() ?
                                newBull.next().getIdentity() : null;
                        continue;
                    }
                    vanishedBullets.add(bull);
                }
                // Objects are only checked for disappearance in frames where at least one bullet
                // vanished.
                if (!vanishedBullets.isEmpty()) {
                    List<MovingGameObject> vanishedObjects =
                            new LinkedList<MovingGameObject>();
                    Iterator<Asteroid> newAst = newAsteroids.iterator();
                    newId = newAst.hasNext() ? newAst.next().getIdentity() :
                            null;
                    for (Asteroid ast : oldAsteroids) {
                        if (ast.getIdentity().equals(newId)) {
                            newId = newAst.hasNext() ?
                                    newAst.next().getIdentity() : null;
                            continue;
                        }
                        vanishedObjects.add(ast);
                    }
                    // The ship counts as vanished only if the ship count dropped, a ship was shown
                    // before and none is shown now.
                    if (oldShipCount > info.getNrShips() && oldShip != null &&
                            info.getSpaceShip() == null) {
                        vanishedObjects.add(oldShip);
                    }
                    // Any disappearance of the ufo between two frames makes it a candidate.
                    if (oldUfo != null && info.getUfo() == null) {
                        vanishedObjects.add(oldUfo);
                    }
                    // find the bullet-object collisions: all possible pairs
                    List<HitInfo> possibleHits = new ArrayList<HitInfo>(vanishedBullets.size() * vanishedObjects.size());
                    // Every vanished bullet is paired with every vanished object. For example, 2
                    // bullets and 3 objects give 6 candidates, all stamped with the current frame
                    // index.
                    for (Bullet bull : vanishedBullets) {
                        for (MovingGameObject obj : vanishedObjects) {
                            possibleHits.add(new HitInfo(bull, obj, info.getIndex()));
                        }
                    }
                    // sort all these collisions by imaginary distance
                    // (possibly just registration collisions)
                    Collections.sort(possibleHits, HITINFO_COMPARATOR);
                    // go through this list and
                    while (!possibleHits.isEmpty()) {
                        // 1. call dispatcher
                        HitInfo hitInfo = possibleHits.remove(0);
                        // A pair is recorded only if its post-collision distance is at most twice
                        // the object's size. For example, an object of size 8 accepts distances up
                        // to 16.
                        if (hitInfo.getDestructionDistance() <= 2 * hitInfo.getObject().getSize()) {
                            dispatcher.dispatch(hitInfo);
                        }
                        // 2. remove list entries with same object and bullet
                        ListIterator<HitInfo> it =
                                possibleHits.listIterator();
                        // Greedy matching: after the closest remaining pair is taken, all
                        // candidates sharing its bullet or its object are dropped, whether or not
                        // it was recorded. Each bullet and each object therefore ends up in at
                        // most one hit per frame, and the loop ends because every pass removes at
                        // least the head.
                        while (it.hasNext()) {
                            HitInfo i = it.next();
                            if (i.getBullet() == hitInfo.getBullet() ||
                                    i.getObject() == hitInfo.getObject()) {
                                it.remove();
                            }
                        }
                    }
                }
            }
            // The current frame becomes the reference for the next one, including its ship count,
            // ship and ufo.
            oldAsteroids = newAsteroids;
            oldBullets = newBullets;
            oldShipCount = info.getNrShips();
            oldShip = info.getSpaceShip();
            oldUfo = info.getUfo();
        }

        // Sorting ascending and then reversing puts the largest destruction distance first. In
        // collecting mode this re-sorts everything gathered so far.
        for (List<HitInfo> list : hitInfoLists) {
            Collections.sort(list, HITINFO_COMPARATOR);
            Collections.reverse(list);
        }
    }

    /**
     * Emits one property per recorded hit, walking the lists in hitInfoLists order. Each label
     * holds the object type and size, and each value shows the destruction delta followed by the
     * pre-destruction delta.
     */
    public Collection<Property> getProperties() {
        List<Property> props = new LinkedList<Property>();
        for (List<HitInfo> list : hitInfoLists) {
            for (HitInfo info : list) {
                props.add(new Property(String.format("=== %s size %d ===", info.getObject().getObjectType(), info.getObject().getSize()),
                        String.format("%s / %s", info.getDestructionDelta(), info.getPreDestructionDelta())));
            }
        }
        return props;
    }

    /**
     * Writes one list as an HTML table using the tag helpers inherited from the base class. There
     * are seven columns and one row per hit, in list order.
     */
    private static void appendListTable(StringBuilder b,
                                        List<HitInfo> list) {
        appendOpenTag(b, "table", attr("border", 1));
        appendOpenTag(b, "tr");
        appendTaggedText(b, "Pre Delta", "th");
        appendTaggedText(b, "Pre Dist", "th");
        appendTaggedText(b, "Delta", "th");
        appendTaggedText(b, "Dist", "th");
        appendTaggedText(b, "Bullet   LT", "th");
        // Despite its heading, this column holds the lifetime of the hit object of any kind,
        // including ufos and ships.
        appendTaggedText(b, "Asteroid LT", "th");
        appendTaggedText(b, "Frame", "th");
        appendCloseTag(b, "tr");
        for (HitInfo info : list) {
            appendOpenTag(b, "tr");
            appendTaggedText(b, info.getPreDestructionDelta().toString(), "td");
            appendTaggedText(b, Double.toString(info.getPreDestructionDistance()), "td");
            appendTaggedText(b, info.getDestructionDelta().toString(), "td");
            appendTaggedText(b, Double.toString(info.getDestructionDistance()), "td");
            appendTaggedText(b, Integer.toString(info.getBullet().getLifetime()), "td");
            appendTaggedText(b, Integer.toString(info.getObject().getLifetime()), "td");
            appendTaggedText(b, Integer.toString(info.getFrameIndex()), "td");
            appendCloseTag(b, "tr");
        }
        appendCloseTag(b, "table");
    }

    @Override
    public void appendToHtml(StringBuilder html) {
        // When embedded in a larger report, the section uses h2 headings with h3 subsections.
        appendToHtml(html, "h2", "h3");
    }

    /**
     * Writes the six lists in a fixed order, each under its own subsection heading.
     */
    private void appendToHtml(StringBuilder html, String sectionTag, String subsectionTag) {
        appendTaggedText(html, "Hit Positions", sectionTag);
        appendTaggedText(html, "Small Asteroids", subsectionTag);
        appendListTable(html, smallAsteroidsInfo);
        appendTaggedText(html, "Middle Asteroids", subsectionTag);
        appendListTable(html, middleAsteroidsInfo);
        appendTaggedText(html, "Large Asteroids", subsectionTag);
        appendListTable(html, largeAsteroidsInfo);
        appendTaggedText(html, "Small Ufos", subsectionTag);
        appendListTable(html, smallUfosInfo);
        appendTaggedText(html, "Large Ufos", subsectionTag);
        appendListTable(html, largeUfosInfo);
        appendTaggedText(html, "Ships", subsectionTag);
        appendListTable(html, shipsInfo);
    }

    @Override
    protected void appendHtmlBody(StringBuilder b) {
        // A standalone report body uses h1 and h2, one heading level above the embedded form.
        appendToHtml(b, "h1", "h2");
    }

    public boolean needPreparation() {
        return true;
    }

    /**
     * Each getter returns a read-only view backed by the live list, so a later analyse call
     * changes what the view shows.
     */
    public Collection<HitInfo> getSmallAsteroidsInfo() {
        return Collections.unmodifiableCollection(smallAsteroidsInfo);
    }

    public Collection<HitInfo> getMiddleAsteroidsInfo() {
        return Collections.unmodifiableCollection(middleAsteroidsInfo);
    }

    public Collection<HitInfo> getLargeAsteroidsInfo() {
        return Collections.unmodifiableCollection(largeAsteroidsInfo);
    }

    public Collection<HitInfo> getSmallUfosInfo() {
        return Collections.unmodifiableCollection(smallUfosInfo);
    }

    public Collection<HitInfo> getLargeUfosInfo() {
        return Collections.unmodifiableCollection(largeUfosInfo);
    }

    public Collection<HitInfo> getShipsInfo() {
        return Collections.unmodifiableCollection(shipsInfo);
    }

    public static void main(String[] args) throws IOException {
        // Collecting mode makes the hits from all dump files named on the command line add up.
        // Each file is prepared with ImprovedVelocityPreparer before it is analysed, and with no
        // arguments the report has only empty tables.
        HitAnalysis ana = new HitAnalysis(true);
        for (String arg : args) {
            DumpFile df = new DumpFile(arg);
            df.runPreparerDirectly(new ImprovedVelocityPreparer());
            ana.analyse(df.getInfos());
        }

        // The report is written to hitanalysis.html in the working directory, replacing any
        // existing file of that name.
        FileWriter writer = new FileWriter("hitanalysis.html");
        writer.write(ana.getHtmlReport());
        writer.close();
    }
}
