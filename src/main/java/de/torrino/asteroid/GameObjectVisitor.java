package de.torrino.asteroid;

/**
 * Visitor of the Dynamic Visitor implementation: one method for each kind of game object.
 */
public interface GameObjectVisitor {
    void handle(Asteroid asteroid);

    void handle(Bullet bullet);

    void handle(Explosion explosion);

    void handle(ShipExplosion explosion);

    void handle(SpaceShip ship);

    void handle(Text text);

    void handle(Ufo ufo);
}
