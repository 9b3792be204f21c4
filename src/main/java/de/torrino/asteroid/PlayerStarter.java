package de.torrino.asteroid;

/**
 * Starts a player on a connection to the game server.
 */
public interface PlayerStarter {
    /**
     * Start the player.
     * @param com the Communication object
     */
    void startPlayer(Communication com);
}
