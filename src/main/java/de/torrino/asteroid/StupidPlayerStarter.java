package de.torrino.asteroid;

/**
 * Sample starter for a {@link StupidPlayer}.
 */
public class StupidPlayerStarter implements PlayerStarter {
    /**
     * Start everything.
     * @param com the Communication object
     */
    public void startPlayer(Communication com) {
        StupidPlayer player = new StupidPlayer(com);
        // The player adds its HallOfFameFiller in its constructor, so that listener is registered
        // before the player.
        com.addFrameListener(player);
    }

}
