/*
 * A tile tagged GOAL, with the full unit hit box that Tile gives by default.
 */
package dorbemex.gameobjects.tiles;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class GoalTile extends Tile {

    public GoalTile(TextureRegion textureRegion, Vector2 position) {
        super(textureRegion, position, TileType.GOAL);
    }

}
