/*
 * Holds the fixed layout of decorative tiles behind the map screen as a table from grid cell to
 * tile coordinates in a Tileset built from the scenery texture. The constructor fills whole rows
 * and columns with loops and then sets single cells. Callers iterate keys() and pass each cell to
 * getTile to fetch its image.
 */
package dorbemex.game.screens.mapscreen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;

import dorbemex.gameobjects.tiles.factory.Tileset;

public class SceneryMap {

    private final Tileset sceneryTiles;
    /**
     * Keys are grid cells and values are column and row in the tileset; libGDX Vector2 compares by
     * value, so a fresh Vector2 with the same coordinates finds the same entry.
     */
    private final ObjectMap<Vector2, Vector2> sceneryMap;

    public SceneryMap(Texture sceneryTexture)
    {
        sceneryTiles = new Tileset(sceneryTexture, 24);
        sceneryMap = new ObjectMap<Vector2, Vector2>();
        sceneryMap.put(new Vector2(-10, 7), new Vector2(0, 1));
        sceneryMap.put(new Vector2(-10, 6), new Vector2(0, 2));
        sceneryMap.put(new Vector2(-10, 5), new Vector2(0, 3));
        // Rows 7, 6, 5 and 0 run as strips from x -10; the left end uses column 0 and the loop
        // below fills x -9 through 5 with column 1.
        sceneryMap.put(new Vector2(-10, 0), new Vector2(0, 0));
        for (int k = -9; k <= 5; k++)
        {
            sceneryMap.put(new Vector2(k, 7), new Vector2(1, 1));
            sceneryMap.put(new Vector2(k, 6), new Vector2(1, 2));
            sceneryMap.put(new Vector2(k, 5), new Vector2(1, 3));
            sceneryMap.put(new Vector2(k, 0), new Vector2(1, 0));
        }
        // Cells at x 6 and 7 carry the upper rows on with tiles other than the loop's.
        sceneryMap.put(new Vector2(6, 7), new Vector2(1, 1));
        sceneryMap.put(new Vector2(6, 6), new Vector2(1, 2));
        sceneryMap.put(new Vector2(6, 5), new Vector2(3, 3));
        sceneryMap.put(new Vector2(6, 0), new Vector2(2, 0));
        sceneryMap.put(new Vector2(7, 7), new Vector2(2, 1));
        sceneryMap.put(new Vector2(7, 6), new Vector2(4, 3));
        // Scattered single cells between the strips, each using a tile from column 3 or 4.
        sceneryMap.put(new Vector2(-5, 3), new Vector2(4, 0));
        sceneryMap.put(new Vector2(-3, 2), new Vector2(3, 0));
        sceneryMap.put(new Vector2(-3, 4), new Vector2(4, 0));
        sceneryMap.put(new Vector2(-1, 4), new Vector2(3, 0));
        sceneryMap.put(new Vector2(0, 2), new Vector2(4, 0));
        sceneryMap.put(new Vector2(2, 4), new Vector2(4, 2));
        sceneryMap.put(new Vector2(3, 1), new Vector2(3, 0));
        sceneryMap.put(new Vector2(4, 4), new Vector2(4, 1));
        sceneryMap.put(new Vector2(5, 2), new Vector2(3, 1));
        sceneryMap.put(new Vector2(6, 4), new Vector2(3, 0));
        // Fills an 8-wide, 3-tall block from x 8 to 15 at rows 0 to 2; several of these cells are
        // replaced by later puts.
        for (int k = 8; k <= 15; k++)
        {
            sceneryMap.put(new Vector2(k, 2), new Vector2(6, 0));
            sceneryMap.put(new Vector2(k, 1), new Vector2(6, 1));
            sceneryMap.put(new Vector2(k, 0), new Vector2(6, 2));
        }
        // Three columns at x 15 to 17 from row 2 to 7; (15, 2) was already set by the loop above
        // and is overwritten here.
        for (int k = 2; k <= 7; k++)
        {
            sceneryMap.put(new Vector2(15, k), new Vector2(5, 1));
            sceneryMap.put(new Vector2(16, k), new Vector2(6, 1));
            sceneryMap.put(new Vector2(17, k), new Vector2(7, 1));
        }
        // A later put replaces the earlier value for the same key, so these cells override the
        // loops: (8, 0) changes from (6, 2) to (6, 1), (9, 0) to (5, 3), and (15, 2) ends as (5,
        // 2) after three writes.
        sceneryMap.put(new Vector2(7, 0), new Vector2(5, 1));
        sceneryMap.put(new Vector2(8, 0), new Vector2(6, 1));
        sceneryMap.put(new Vector2(9, 0), new Vector2(5, 3));
        sceneryMap.put(new Vector2(7, 1), new Vector2(6, 3));
        sceneryMap.put(new Vector2(8, 2), new Vector2(7, 2));
        sceneryMap.put(new Vector2(8, 1), new Vector2(7, 3));
        sceneryMap.put(new Vector2(15, 2), new Vector2(5, 2));
        sceneryMap.put(new Vector2(16, 0), new Vector2(8, 0));
        sceneryMap.put(new Vector2(16, 1), new Vector2(5, 0));
        sceneryMap.put(new Vector2(17, 1), new Vector2(7, 0));
        // Scattered cells above the block and out to x 30 use tiles from columns 3, 4 and 8 to 10.
        sceneryMap.put(new Vector2(8, 6), new Vector2(3, 2));
        sceneryMap.put(new Vector2(10, 5), new Vector2(3, 1));
        sceneryMap.put(new Vector2(11, 6), new Vector2(4, 0));
        sceneryMap.put(new Vector2(13, 4), new Vector2(3, 1));
        sceneryMap.put(new Vector2(14, 6), new Vector2(3, 0));
        sceneryMap.put(new Vector2(16, 3), new Vector2(8, 1));
        sceneryMap.put(new Vector2(18, 4), new Vector2(8, 2));
        sceneryMap.put(new Vector2(18, 6), new Vector2(3, 0));
        sceneryMap.put(new Vector2(18, 1), new Vector2(9, 3));
        sceneryMap.put(new Vector2(19, 1), new Vector2(9, 1));
        sceneryMap.put(new Vector2(19, 5), new Vector2(10, 3));
        sceneryMap.put(new Vector2(20, 1), new Vector2(10, 1));
        sceneryMap.put(new Vector2(20, 5), new Vector2(9, 0));
        sceneryMap.put(new Vector2(21, 2), new Vector2(10, 3));
        sceneryMap.put(new Vector2(22, 2), new Vector2(9, 2));
        sceneryMap.put(new Vector2(22, 4), new Vector2(9, 3));
        sceneryMap.put(new Vector2(22, 6), new Vector2(4, 0));
        sceneryMap.put(new Vector2(23, 5), new Vector2(10, 0));
        sceneryMap.put(new Vector2(23, 1), new Vector2(9, 3));
        sceneryMap.put(new Vector2(24, 1), new Vector2(10, 2));
        sceneryMap.put(new Vector2(25, 1), new Vector2(9, 2));
        sceneryMap.put(new Vector2(25, 5), new Vector2(10, 3));
        sceneryMap.put(new Vector2(25, 6), new Vector2(3, 2));
        sceneryMap.put(new Vector2(26, 3), new Vector2(8, 3));
        sceneryMap.put(new Vector2(27, 2), new Vector2(9, 3));
        sceneryMap.put(new Vector2(28, 2), new Vector2(3, 0));
        sceneryMap.put(new Vector2(28, 5), new Vector2(4, 0));
        sceneryMap.put(new Vector2(30, 6), new Vector2(3, 0));
    }

    /**
     * The cell must be one of the keys; for any other position get returns null and reading its x
     * throws. The stored float coordinates are cast to int for the tileset lookup.
     */
    public TextureRegion getTile(Vector2 tilePos)
    {
        return sceneryTiles.getTile((int) this.sceneryMap.get(tilePos).x, (int) this.sceneryMap.get(tilePos).y);
    }

    /**
     * Exposes only the occupied cells, which is the set getTile accepts.
     */
    public ObjectMap.Keys<Vector2> keys()
    {
        return this.sceneryMap.keys();
    }

}
