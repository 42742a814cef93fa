/*
 * A tile tagged STICKY_GROUND whose hit box is shortened to a height of 0.875 of a tile.
 */
package dorbemex.gameobjects.tiles;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class StickyGroundTile extends Tile {

    public StickyGroundTile(TextureRegion textureRegion, Vector2 position) {
        super(textureRegion, position, TileType.STICKY_GROUND);
        this.hitBox.set(0f, 0f, 1f, 0.875f);
    }
}
