/*
 * Groups tiles into one entity whose position moves them all. Each tile is stored under a copy of
 * its position at the time it is added, and that copy is treated as an offset. Whenever the group
 * moves, each tile is placed at its offset plus the group's position. Drawing and collision checks
 * go through every tile, and the width and height of hitBox are stretched to enclose the far edge
 * of each added tile.
 */
package dorbemex.gameobjects.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;

import dorbemex.gameobjects.GameObject;
import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.tiles.Tile;

public abstract class TileGroup extends Entity {
    private final ObjectMap<Vector2, Tile> tiles;

    public TileGroup() {
        // The group has no region of its own; draw is overridden to draw its tiles instead.
        super(null);
        tiles = new ObjectMap<>();
    }

    @Override
    public void draw(SpriteBatch batch) {
        for (Tile tile : tiles.values()) {
            tile.draw(batch);
        }
    }

    @Override
    public void onPlayerCollision(float deltaFPS, Player player) {
        // Collision handling is handed to the player, which receives all tiles as one array.
        player.checkTileCollisions(tiles.values().toArray());
    }

    @Override
    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
        updateTilePositions();
    }

    @Override
    public void changePosition(float x, float y) {
        position.x = position.x + x;
        position.y = position.y + y;
        updateTilePositions();
    }

    @Override
    public boolean isCollidingWith(GameObject object) {
        for (Tile tile : tiles.values()) {
            if (tile.getHitBox().overlaps(object.getHitBox())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the tile stored at the given offset when there is one (Vector2 keys match by x and y).
     * Otherwise it falls back to testing every tile.
     */
    public boolean isCollidingWithRespectTo(GameObject object, Vector2 tilePos) {
        if (tiles.containsKey(tilePos)) {
            return tiles.get(tilePos).isCollidingWith(object);
        }
        return this.isCollidingWith(object);
    }

    public void addTile(Tile tile) {
        // A new Vector2 is stored, so the key stays fixed even if the tile's own position vector
        // changes later.
        tiles.put(new Vector2(tile.getPosition()), tile);
        if (tile.getHitBox().x + tile.getHitBox().width > hitBox.width) {
            hitBox.width = tile.getHitBox().x + tile.getHitBox().width;
        }
        if (tile.getHitBox().y + tile.getHitBox().height > hitBox.height) {
            hitBox.height = tile.getHitBox().y + tile.getHitBox().height;
        }
    }

    public ObjectMap<Vector2, Tile> getTiles() {
        return tiles;
    }

    protected void updateTilePositions() {
        for (Vector2 tilePos : tiles.keys()) {
            // Example: a tile at offset (2,1) in a group at (10,5) is placed at (12,6).
            tiles.get(tilePos).setPosition(tilePos.x + position.x, tilePos.y + position.y);
        }
    }
}
