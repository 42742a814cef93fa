/*
 * Keeps a second set of tiles, keyed by their offset from the group's position, and draws them
 * instead of the inherited tiles whenever the group's state colour is on in LevelState. Subclasses
 * must assign stateColor. Moving the group repositions both sets through updateTilePositions.
 */
package dorbemex.gameobjects.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;

import dorbemex.gameobjects.tiles.Tile;
import dorbemex.level.LevelState;

public abstract class StateTileGroup extends TileGroup {
    protected LevelState.StateColor stateColor;
    private final ObjectMap<Vector2, Tile> activeTiles = new ObjectMap<>();

    @Override
    public void draw(SpriteBatch batch) {
        if (LevelState.stateOn(stateColor)) {
            for (Tile tile : activeTiles.values()) {
                tile.draw(batch);
            }
        } else {
            super.draw(batch);
        }
    }

    public boolean isActive() {
        return LevelState.stateOn(stateColor);
    }

    public void addActiveTile(Tile tile) {
        activeTiles.put(new Vector2(tile.getPosition()), tile);
        // The hit box only grows, so that its width and height reach the far edge of every active
        // tile. Its origin stays where it is.
        if (tile.getHitBox().x + tile.getHitBox().width > hitBox.width) {
            hitBox.width = tile.getHitBox().x + tile.getHitBox().width;
        }
        if (tile.getHitBox().y + tile.getHitBox().height > hitBox.height) {
            hitBox.height = tile.getHitBox().y + tile.getHitBox().height;
        }
    }

    @Override
    protected void updateTilePositions() {
        super.updateTilePositions();
        for (Vector2 tilePos : activeTiles.keys()) {
            activeTiles.get(tilePos).setPosition(tilePos.x + position.x, tilePos.y + position.y);
        }
    }
}
