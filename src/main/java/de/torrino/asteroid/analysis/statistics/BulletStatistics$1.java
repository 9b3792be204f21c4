package de.torrino.asteroid.analysis.statistics;

/**
 * Has no members or behaviour.
 */
class BulletStatistics$1 {
}
