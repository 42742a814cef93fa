/*
 * A tile tagged SPIKE_LEFT whose hit box covers only the half of the tile at x offset 0.5.
 */
package dorbemex.gameobjects.tiles;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class SpikeLeftTile extends Tile {

    public SpikeLeftTile(TextureRegion textureRegion, Vector2 position) {
        super(textureRegion, position, TileType.SPIKE_LEFT);
        this.hitBox.set(0.5f, 0f, 0.5f, 1f);
    }
}
