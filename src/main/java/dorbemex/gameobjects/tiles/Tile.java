/*
 * Base for grid tiles: it copies the given position, sets a full 0,0,1,1 hit box and stores a
 * fixed TileType.
 */
package dorbemex.gameobjects.tiles;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import dorbemex.gameobjects.GameObject;

public abstract class Tile extends GameObject {

    private final TileType type;

    public Tile(TextureRegion textureRegion, Vector2 position, TileType type) {
        super(textureRegion);
        this.position.set(position);
        // Subclasses that need a smaller hit box overwrite it after this call.
        this.hitBox.set(0f, 0f, 1f, 1f);
        this.type = type;
    }

    public TileType getType() {
        return type;
    }

}
