/*
 * A tile tagged SPIKE_RIGHT whose hit box covers only the half of the tile at x offset 0.
 */
package dorbemex.gameobjects.tiles;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class SpikeRightTile extends Tile {

    public SpikeRightTile(TextureRegion textureRegion, Vector2 position) {
        super(textureRegion, position, TileType.SPIKE_RIGHT);
        this.hitBox.set(0f, 0f, 0.5f, 1f);
    }
}
