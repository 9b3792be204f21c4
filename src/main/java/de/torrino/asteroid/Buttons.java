package de.torrino.asteroid;

/**
 * The keys of one key packet, as a mask of the key bits.
 */
public class Buttons {

    /** The key bits, lowest first, and their names. */
    private static final String[] NAMES = { "hyperspace", "fire", "thrust", "right", "left", "start" };

    /** The key mask. */
    private final int keys;

    /**
     * Create the buttons of a key mask.
     * @param keys the key mask: 1 hyperspace, 2 fire, 4 thrust, 8 right, 16 left, 32 start
     */
    public Buttons(int keys) {
        this.keys = keys & 0xff;
    }

    /**
     * @return the key mask
     */
    public int getKeys() {
        return keys;
    }

    /**
     * Names the pressed keys, for instance {@code [fire, left]}.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int bit = 0; bit < NAMES.length; ++bit) {
            if ((keys & (1 << bit)) != 0) {
                if (b.length() > 1) b.append(", ");
                b.append(NAMES[bit]);
            }
        }
        return b.append("]").toString();
    }
}
