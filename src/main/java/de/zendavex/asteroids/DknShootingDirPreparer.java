/*
 * Keeps the ship's shooting-direction counter in step with the observed ship heading.
 * prepareFrames reads up to six of the newest frames, newest first, into FrameInfoExtract
 * snapshots, stopping at the first frame without a ship. It predicts the counter from earlier
 * frames and their turns, then walks each FrameInfo.SHOOTING_DIRECTIONS entry back through the
 * extracts to find which entries agree with the most observed headings. The chosen counter is
 * written back into the newest frame, along with a text note on whether it was confirmed or
 * resynchronized.
 */
package de.zendavex.asteroids;

import de.torrino.asteroid.FrameInfo;
import de.torrino.asteroid.FramePreparer;
import de.torrino.asteroid.SpaceShip;
import de.torrino.util.Tools;

import java.awt.Point;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DknShootingDirPreparer implements FramePreparer {

    /**
     * Number of extracts the deepest match agreed with; it is only written here and reported in
     * the sync notes.
     */
    private int usedShipDirs = 0;

    public DknShootingDirPreparer() {
    }

    public void prepareFrames(LinkedList<FrameInfo> frameInfos) {

        List<FrameInfoExtract> extracts = new ArrayList<FrameInfoExtract>();

        // Extract 0 is the newest frame; because extraction stops at a shipless frame, every
        // extract holds ship data.
        for (int i = frameInfos.size(); i > frameInfos.size()-MAX_EXTRACTS_FOR_SYNCH && i > 0; i--) {
            FrameInfoExtract extract = new FrameInfoExtract(frameInfos.get(i - 1));
            if (!extract.isWithShip()) {
                break;
            }
            extracts.add(extract);
        }

        if (extracts.size() > 2) {
            //predict current shooting Dir from the previous frame and its turn
            int predictedCurrentShootingDir = normalize(extracts.get(1).getShootingDirection() + extracts.get(2).getTurn());
            extracts.get(0).setShootingDirection(predictedCurrentShootingDir);
            //predict shooting Dir for next Frame
            int predictedNextShootingDir = normalize(extracts.get(0).getShootingDirection() + extracts.get(1).getTurn());
            frameInfos.getLast().setProbableShootingDir(predictedNextShootingDir);
        }

        if (extracts.size() > 0) {
            FrameInfoExtract currExtract = extracts.get(0);

            // Five lists are enough because the last extract is skipped whenever there are
            // several, so at most indices 0 to 4 of six extracts are checked; list j holds the
            // candidates that agreed with extracts 0 through j.
            List<Integer>[] allMatches = new List[5];
            for (int i = 0; i < allMatches.length; i++) {
                allMatches[i] = new ArrayList<Integer>();
            }

            for (int i = 0; i < FrameInfo.SHOOTING_DIRECTIONS.length; i++) {

                int entryFrameNumber = i;
                for (int j = 0; j < extracts.size(); j++) {
                    // The oldest extract is skipped because its turn is unknown; a single extract
                    // is still checked so one frame can be matched.
                    if (j == extracts.size()-1 && extracts.size() > 1) {
                        //last extract can not be used to check turn because its the first frame
                        //so turn is unknown

                    } else {
                        // On a mismatch the loop breaks, so a candidate reaches list j only if it
                        // agreed with all newer extracts.
                        if (FrameInfo.SHOOTING_DIRECTIONS[entryFrameNumber].getShipDirection().equals(extracts.get(j).getShipDirection())) {
                            allMatches[j].add(i);
                            // Steps the candidate index back by the turn recorded two extracts
                            // older, mirroring the prediction above.
                            if (j < extracts.size()-2) {
                                //update current entryFrameNumber for next turn
                                entryFrameNumber = normalize(entryFrameNumber - extracts.get(j + 2).getTurn());
                            }
                        } else {
                            break;
                        }
                    }
                }

            }

            int matchesPos = -1;
            // Scans from the deepest list down and stops at the first non-empty one, so the
            // candidates agreeing with the most frames win.
            for (int i = allMatches.length-1; i >=0 && matchesPos < 0; i--) {
                if (allMatches[i].size() > 0) {
                    matchesPos = i;
                }
            }
            if (matchesPos < 0) {
                //we do not know
                frameInfos.getLast().getDecisionData().synchInfo = new StringBuffer().append("Could not synchronize: ").append(extracts.size()).append(" extracts=").append(extracts).toString();
            } else {
                usedShipDirs = matchesPos + 1;
                List<Integer> matches = allMatches[matchesPos];

                // A predicted direction that is already among the best candidates is kept
                // unchanged.
                if (matches.contains(currExtract.getShootingDirection())) {
                    //curr is synchronized, curr is part of matches so all fine
                    frameInfos.getLast().getDecisionData().synchInfo = new StringBuffer().append("Confirmed synchronization: ").append(currExtract.getShootingDirection()).append(", usedShipDirs=").append(usedShipDirs).append(", with ").append(extracts.size()).append(" extracts=").append(extracts).toString();
                } else {
                    //curr is not synchronized, well...we correct that, but keep in mind that only the first match is used to synch
                    //so maybe also this synch is wrong
                    int synchDirection = matches.get(0);
                    // Falls back to the lowest-numbered candidate, because matches are added in
                    // ascending order of i.
                    extracts.get(0).setShootingDirection(synchDirection);
                    frameInfos.getLast().getDecisionData().synchInfo = new StringBuffer().append("Resynchronized to: ").append(synchDirection).append(", usedShipDirs=").append(usedShipDirs).append(", with ").append(extracts.size()).append(" extracts=").append(extracts).toString();
                }
            }

            // Whether confirmed, resynchronized or left unsynchronized, the extract's value is
            // stored as a signed byte.
            frameInfos.getLast().setBothShootingDirectionsLowLevel(unsignedToByte(currExtract.getShootingDirection()));
        }

    }

    /**
     * Wraps into 0 to 255, e.g. -3 gives 253 and 258 gives 2; values below -256 stay negative.
     */
    public static int normalize(int index) {
        return (index+256) % 256;
    }



    /**
     * Maps 0 to 255 onto the signed byte range, e.g. 200 becomes -56.
     */
    private Byte unsignedToByte(int value) {
        return new Byte(Integer.toString(value < 128 ? value : value-256));
    }




    /**
     * Snapshot of one frame's ship heading, unsigned shooting direction and the step to its next
     * shooting direction.
     */
    public static class FrameInfoExtract {

        private boolean withShip;
        private Point shipDirection;
        private int shootingDirection;
        private int turn;

        public FrameInfoExtract(FrameInfo prevFrame) {

            SpaceShip spaceShip = prevFrame.getSpaceShip();
            withShip = spaceShip != null;

            if (withShip) {
                shipDirection = spaceShip.getDirection();
                shootingDirection = Tools.byteToUnsigned(prevFrame.getShootingDirectionLowLevel());
                int nextShootingDirection = Tools.byteToUnsigned(prevFrame.getNextShootingDirectionLowLevel());

                // A step from 255 to 0 counts as a turn of 1 rather than -255; other turns are the
                // plain difference, e.g. 10 to 13 gives 3.
                if (nextShootingDirection == 0 && shootingDirection == 255) {
                    turn = 1;
                } else {
                    turn = nextShootingDirection - shootingDirection;
                }
            }


        }

        public boolean isWithShip() {
            return withShip;
        }

        public Point getShipDirection() {
            return shipDirection;
        }

        public int getTurn() {
            return turn;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("FrameInfoExtract[").append("withShip=").append(withShip).append(",shipDirection=").append(shipDirection).append(",shootingDirection=").append(shootingDirection).append(",turn=").append(turn).append("]");
            return sb.toString();
        }

        public int getShootingDirection() {
            return shootingDirection;
        }

        public void setShootingDirection(int shootingDirection) {
            this.shootingDirection = shootingDirection;
        }
    }



    /**
     * Caps how many recent frames are read, which together with the skipped oldest extract keeps
     * within the five match lists.
     */
    private static final int MAX_EXTRACTS_FOR_SYNCH = 6;


}
