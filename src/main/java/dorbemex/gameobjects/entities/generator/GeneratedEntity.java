/*
 * Contract for the entities that a Generator builds from a data string and owns. The Generator
 * forwards drawing, movement and collision calls to them, calls initialise after creating them,
 * and reads isAlive to remove or respawn them.
 */
package dorbemex.gameobjects.entities.generator;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

import dorbemex.gameobjects.GameObject;
import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.tiles.Tile;

public interface GeneratedEntity {

    void draw(SpriteBatch batch);

    boolean isCollidingWith(GameObject gameObject);

    void move(float deltaFPS);

    void onPlayerCollision(float deltaFPS, Player player);

    void checkTileCollisions(float deltaFPS, Array<Tile> tiles);

    boolean isAlive();

    void initialise();

}
