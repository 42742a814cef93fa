/*
 * Builds game tiles from one tileset texture: the constructor slices the texture into a Tileset,
 * and create picks the Tile subclass that matches the given TileType. The subclass gets the
 * texture region at the requested tileset cell and the tile's world position. Any type not named
 * in the switch becomes a GroundTile.
 */
package dorbemex.gameobjects.tiles.factory;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

import dorbemex.gameobjects.tiles.BackgroundTile;
import dorbemex.gameobjects.tiles.GoalTile;
import dorbemex.gameobjects.tiles.GroundTile;
import dorbemex.gameobjects.tiles.PlatformTile;
import dorbemex.gameobjects.tiles.SpikeDownTile;
import dorbemex.gameobjects.tiles.SpikeLeftTile;
import dorbemex.gameobjects.tiles.SpikeRightTile;
import dorbemex.gameobjects.tiles.SpikeUpTile;
import dorbemex.gameobjects.tiles.StickyGroundTile;
import dorbemex.gameobjects.tiles.StickyWallTile;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.gameobjects.tiles.TileType;

public class TileFactory {

    /**
     * Shared by every tile this factory creates, so all tiles draw from regions of the same
     * texture.
     */
    private final Tileset tileset;

    /**
     * Uses the one-argument Tileset constructor, so the texture is cut into 8-pixel squares.
     */
    public TileFactory(Texture tilesetTexture) {
        this.tileset = new Tileset(tilesetTexture);
    }

    public Tileset getTileset() {
        return tileset;
    }

    /**
     * The tileset coordinates are grid indices, not pixels. A cell outside the sliced grid has no
     * map entry, so the tile gets a null region.
     */
    public Tile create(Vector2 position, int tilesetX, int tilesetY, TileType type) {
        switch (type) {
            case PLATFORM:
                return new PlatformTile(tileset.getTile(tilesetX, tilesetY), position);
            case SPIKE_LEFT:
                return new SpikeLeftTile(tileset.getTile(tilesetX, tilesetY), position);
            case SPIKE_RIGHT:
                return new SpikeRightTile(tileset.getTile(tilesetX, tilesetY), position);
            case SPIKE_UP:
                return new SpikeUpTile(tileset.getTile(tilesetX, tilesetY), position);
            case SPIKE_DOWN:
                return new SpikeDownTile(tileset.getTile(tilesetX, tilesetY), position);
            case STICKY_GROUND:
                return new StickyGroundTile(tileset.getTile(tilesetX, tilesetY), position);
            case STICKY_WALL:
                return new StickyWallTile(tileset.getTile(tilesetX, tilesetY), position);
            case GOAL:
                return new GoalTile(tileset.getTile(tilesetX, tilesetY), position);
            case BACKGROUND:
                return new BackgroundTile(tileset.getTile(tilesetX, tilesetY), position);
            default:
                return new GroundTile(tileset.getTile(tilesetX, tilesetY), position);
        }
    }
}
