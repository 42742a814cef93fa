/*
 * Cuts a texture into square regions and stores them by grid cell, keyed as Vector2(column, row).
 * Lookups build a fresh Vector2, so they rely on Vector2 value equality rather than identity.
 */
package dorbemex.gameobjects.tiles.factory;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;

public class Tileset {

    private final Texture texture;
    private final ObjectMap<Vector2, TextureRegion> tiles;

    public Tileset(Texture tilesetTexture) {
        this.texture = tilesetTexture;
        tiles = new ObjectMap<>();
        // Defaults to 8-pixel tiles.
        loadTiles(8);
    }

    public Tileset(Texture tilesetTexture, int tileSize) {
        this.texture = tilesetTexture;
        tiles = new ObjectMap<>();
        loadTiles(tileSize);
    }

    public TextureRegion getTile(int gridX, int gridY) {
        return tiles.get(new Vector2(gridX, gridY));
    }

    /**
     * Returns the largest column and row index, not a count. For example, a 32x16 texture with
     * 8-pixel tiles gives (3, 1). An empty map gives (0, 0).
     */
    public Vector2 getNumberOfTiles() {
        Vector2 numberOfTiles = new Vector2();

        for (Vector2 tile : tiles.keys()) {
            if (tile.x > numberOfTiles.x) {
                numberOfTiles.x = tile.x;
            }
            if (tile.y > numberOfTiles.y) {
                numberOfTiles.y = tile.y;
            }
        }

        return numberOfTiles;
    }

    /**
     * Integer division drops any partial strip at the right or bottom edge. For example, a width
     * of 20 with tileSize 8 gives only 2 columns. Pixel offsets follow TextureRegion's top-left
     * origin.
     */
    private void loadTiles(int tileSize) {
        for (int i=0; i < (texture.getWidth() / tileSize); i++) {
            for (int j=0; j < (texture.getHeight() / tileSize); j++) {
                tiles.put(new Vector2(i, j), new TextureRegion(texture,
                        (i* tileSize), (j* tileSize),
                        tileSize, tileSize));
            }
        }
    }
}
