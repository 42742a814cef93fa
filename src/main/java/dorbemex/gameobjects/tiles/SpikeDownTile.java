/*
 * A tile tagged SPIKE_DOWN whose hit box covers only the half of the tile at y offset 0.5.
 */
package dorbemex.gameobjects.tiles;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class SpikeDownTile extends Tile {

    public SpikeDownTile(TextureRegion textureRegion, Vector2 position) {
        super(textureRegion, position, TileType.SPIKE_DOWN);
        this.hitBox.set(0f, 0.5f, 1f, 0.5f);
    }
}
