package de.zendavex.asteroids;

import de.torrino.asteroid.Communication;
import de.torrino.asteroid.PlayerStarter;

/**
 * Starts the player and registers it as frame listener.
 *
 */
public class DknPlayerStarter implements PlayerStarter {


	@Override
	public void startPlayer(Communication com) {
		// The player is built with the same Communication it registers with, so it receives that
		// connection's frames.
		DknAsteroidsPlayer player = new DknAsteroidsPlayer(com);
		com.addFrameListener(player);
		
	} // startPlayer
	

}
