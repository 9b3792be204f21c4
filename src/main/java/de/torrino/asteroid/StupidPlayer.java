package de.torrino.asteroid;

/**
 * Simple player that keeps pushing button 4 and shoots with every second frame.
 */
public class StupidPlayer implements FrameListener, GameData {

    /** We need the Communication object to interact with the game */
    private Communication com;

    /**
     * Create a new player.
     * @param com the {@link Communication} object 
     */
    public StupidPlayer(final Communication com) {
        this.com = com;
        // add a listener to the Communication to add a HallOfFame entry if called
        com.addFrameListener(new HallOfFameFiller(com, "dumm!"));
    }

    /** The shot state. */
    private boolean fire;

    /**
     * Performs the communication.
     * @param frame the immutable {@link FrameInfo} base information that was delivered by the game.
     */
    public void frameReceived(final FrameInfo frame) {
        // ignore empty frames
        if (frame == null) return;
        // ignore frames where the game is not running
        if (!frame.isGameRunning()) return;
        SpaceShip ship = frame.getSpaceShip();
        // no ship -> ignore
        if (ship == null) return;
        // Button 4 is pushed on every frame that has a running game and a ship.
        com.pushButton(4);
        // shoot with every second frame
        if (fire) com.pushButton(2);
        // fire toggles only on frames that pass all checks, so the first shot comes on the second
        // such frame.
        fire = !fire;
    }

}
