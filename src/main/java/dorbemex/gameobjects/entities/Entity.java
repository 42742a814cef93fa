package dorbemex.gameobjects.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import dorbemex.gameobjects.GameObject;
import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.tiles.Tile;

/**
 * Base for level objects that move each frame and react to the player touching them and to tile
 * collisions.
 */
public abstract class Entity extends GameObject {

	public Entity(TextureRegion texture) {
		super(texture);
	}
	
	public abstract void move(float deltaFPS);
	public abstract void onPlayerCollision(float deltaFPS, Player player);
	public abstract void checkTileCollisions(float deltaFPS, Array<Tile> tiles);
	
	/**
	 * Returns the priority with which the entity should be drawn
	 * @return The priority of the entity (-1 if the entity is drawn behind the Player, 
	 * 0 if the entity is drawn on the same priority as the Player and higher numbers 
	 * if the entity is drawn on a priority above the Player)
	 */
	public int getPriority() {
		// By default an entity draws at the player's priority. Gate overrides this with -1 to sit
		// behind the player.
		return 0;
	}
	
}
