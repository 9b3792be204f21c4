package de.zendavex.asteroids;

/**
 * Statistics of the player: the bullets that appeared where expected, exactly or deviant, and the
 * score; the batch runner adds the scores of its games as values.
 */
public class DknStatistics {
    private static final DknStatistics INSTANCE = new DknStatistics();

    private int exactBullets;
    private int deviantBullets;
    private int score;
    private int valueCount;
    private long valueSum;

    public static DknStatistics getInstance() {
        return INSTANCE;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void incrementBulletStatistics(boolean exact, boolean deviant) {
        if (exact) {
            exactBullets++;
        }
        if (deviant) {
            deviantBullets++;
        }
    }

    public void addValue(int value) {
        valueCount++;
        valueSum += value;
    }

    /**
     * Ends with the score, so that split("=")[3] of a line without values is the score.
     */
    @Override
    public String toString() {
        String values = valueCount == 0 ? "" :
                String.format("values=%d, average=%.1f, ", valueCount, (double) valueSum / valueCount);
        return values + String.format("exactBullets=%d, deviantBullets=%d, score=%d", exactBullets, deviantBullets, score);
    }
}
