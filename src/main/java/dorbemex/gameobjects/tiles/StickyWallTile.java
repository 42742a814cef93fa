/*
 * A tile tagged STICKY_WALL, with the full unit hit box that Tile gives by default.
 */
package dorbemex.gameobjects.tiles;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class StickyWallTile extends Tile {

    public StickyWallTile(TextureRegion textureRegion, Vector2 position) {
        super(textureRegion, position, TileType.STICKY_WALL);
    }
}
