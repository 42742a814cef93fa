/*
 * A tile tagged SPIKE_UP whose hit box covers only the half of the tile at y offset 0.
 */
package dorbemex.gameobjects.tiles;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class SpikeUpTile extends Tile {

    public SpikeUpTile(TextureRegion textureRegion, Vector2 position) {
        super(textureRegion, position, TileType.SPIKE_UP);
        this.hitBox.set(0f, 0f, 1f, 0.5f);
    }
}
