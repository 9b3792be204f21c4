package de.torrino.asteroid;

/**
 * Enters the first three characters of a name in the high score entry, stepping through the
 * letters with the rotate buttons and taking each with hyperspace.
 */
public class HallOfFameFiller implements FrameListener {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ";
    /** The place of the letters taken so far and the one being chosen. */
    private static final int LETTERS_X = 400;
    private static final int LETTERS_Y = 400;

    private final Communication com;
    private final String initials;
    /** Buttons act when pressed down, so every press is followed by a frame without one. */
    private boolean pressed;

    /**
     * Create a new filler.
     * @param com the {@link Communication} object
     * @param name the name whose first three characters are entered
     */
    public HallOfFameFiller(Communication com, String name) {
        this.com = com;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            char c = i < name.length() ? Character.toUpperCase(name.charAt(i)) : ' ';
            b.append(LETTERS.indexOf(c) >= 0 ? c : ' ');
        }
        initials = b.toString();
    }

    public void frameReceived(FrameInfo frame) {
        String shown = null;
        boolean entry = false;
        for (Text text : frame.getTexts()) {
            entry |= text.getText().contains("PLEASE ENTER Y0UR INITIALS");
            if (text.getX() == LETTERS_X && text.getY() == LETTERS_Y) {
                shown = text.getText();
            }
        }
        if (!entry || shown == null || shown.isEmpty() || shown.length() > initials.length() || pressed) {
            pressed = false;
            return;
        }
        int taken = shown.length() - 1;
        int steps = LETTERS.indexOf(initials.charAt(taken)) - LETTERS.indexOf(shown.charAt(taken));
        if (steps == 0) {
            com.pushButton(1);
        } else if ((steps + LETTERS.length()) % LETTERS.length() <= LETTERS.length() / 2) {
            // rotate left steps forward
            com.pushButton(16);
        } else {
            com.pushButton(8);
        }
        pressed = true;
    }
}
