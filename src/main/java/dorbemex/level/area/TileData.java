package dorbemex.level.area;

import dorbemex.gameobjects.tiles.TileType;

//Each tile has a tileset x and y coordinates and TileType
public class TileData {

    /**
     * A tile's cell in the tileset plus its type. Area stores it keyed by grid position and never
     * changes it.
     */
    private final int tilesetX;
    private final int tilesetY;
    private final TileType type;

    public TileData(int tilesetX, int tilesetY, TileType type) {
        this.tilesetX = tilesetX;
        this.tilesetY = tilesetY;
        this.type = type;
    }

    public int getTilesetX() {
        return tilesetX;
    }

    public int getTilesetY() {
        return tilesetY;
    }

    public TileType getType() {
        return type;
    }
}
