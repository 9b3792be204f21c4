package de.torrino.asteroid;

/**
 * Sample starter for a {@link SampleAsteroidPlayer}.
 */
public class SamplePlayerStarter implements PlayerStarter {
    /**
     * Start everything.
     * @param com the Communication object
     */
    public void startPlayer(Communication com) {
        SampleAsteroidPlayer player = new SampleAsteroidPlayer(com);
        // The player adds its HallOfFameFiller in its constructor, so that listener is registered
        // before the player itself.
        com.addFrameListener(player);
    }

}
