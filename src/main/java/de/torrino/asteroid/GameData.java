package de.torrino.asteroid;

/**
 * Marks the players.
 */
public interface GameData {
}
