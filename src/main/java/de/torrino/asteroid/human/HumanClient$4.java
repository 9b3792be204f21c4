package de.torrino.asteroid.human;

import de.torrino.asteroid.Communication;

/**
 * Maps each server state's ordinal to a case index 1 to 3; other states stay 0.
 */
class HumanClient$4 {
	// maps server states to the case indices of the state switch
	static final int[] SERVER_STATE_SWITCH_MAP = new int[Communication.ServerState.values().length];

	static {
		try {
			SERVER_STATE_SWITCH_MAP[Communication.ServerState.SERVER_BUSY.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_STATE_SWITCH_MAP[Communication.ServerState.IN_GAME.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {}
		try {
			SERVER_STATE_SWITCH_MAP[Communication.ServerState.GAME_OVER.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {}
	}
}
