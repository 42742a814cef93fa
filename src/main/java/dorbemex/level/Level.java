/*
 * Holds a level as an ordered list of areas and turns the current area into live tiles, entities
 * and one respawn point. load builds the factories from the game's current tileset, resets stats,
 * parses the level file and builds area 0. nextArea, previousArea and changeArea only move the
 * index and then rebuild through loadCurrentArea. The factories are created only in load, so
 * restart, getTileset and loading any non-empty area depend on load having run. writeLevel
 * serialises the areas back into the text format that readLevel parses.
 */
package dorbemex.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Sort;

import dorbemex.game.DorbeMex;
import dorbemex.gameobjects.entities.Entity;
import dorbemex.gameobjects.entities.factory.EntityFactory;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.gameobjects.tiles.TileType;
import dorbemex.gameobjects.tiles.factory.TileFactory;
import dorbemex.gameobjects.tiles.factory.Tileset;
import dorbemex.level.area.Area;
import dorbemex.level.area.Direction;

import java.util.Comparator;

public class Level {

    private final DorbeMex game;

    private String levelName;
    private final Array<Area> areas;

    /**
     * Index into areas. Each area's own stored number is separate from this index.
     */
    private int currentArea;
    /**
     * These three containers are cleared and refilled on every area load. References returned by
     * the getters therefore stay valid, but their contents change.
     */
    private final Array<Tile> currentTiles;
    private final Array<Entity> currentEntities;
    private final Vector2 currentRespawnPoint;

    private final LevelStats stats;

    /**
     * Decides which of the current area's respawn points loadCurrentArea picks.
     */
    private Direction lastTransitionDirection;

    private TileFactory tileFactory;
    private EntityFactory entityFactory;

    public Level(DorbeMex game) {
        this.game = game;
        areas = new Array<>();
        currentArea = 0;
        currentTiles = new Array<>();
        currentEntities = new Array<>();
        currentRespawnPoint = new Vector2();
        lastTransitionDirection = Direction.RIGHT;
        stats = new LevelStats();
    }

    // Sets factories, reInitialises level data, reads level from file, and loads current area
    public void load() {
        // setLevelName must be called before load, because readLevel builds the file path from
        // levelName.
        lastTransitionDirection = Direction.RIGHT;
        currentArea = 0;
        areas.clear();

        tileFactory = new TileFactory(game.getAssets().getCurrentTileset());
        entityFactory = new EntityFactory(tileFactory, game);

        // Stats are reset before parsing, so a parse exception still leaves them cleared.
        stats.initialise();
        readLevel(levelName);
        loadCurrentArea();
    }

    // Re-initialises the level with a single empty area, without reading the file.
    public void reset() {
        areas.clear();
        lastTransitionDirection = Direction.RIGHT;
        currentArea = 0;
        // The single area is built with the no-argument Area constructor. It has no tiles or
        // entities, so neither factory is used for it.
        areas.add(new Area());
        loadCurrentArea();
    }

    // Returns to the first area, re-initialises stats and reloads its tiles, entities and respawn point.
    // Doesn't re-read the level or recreate the tile and entity factories.
    public void restart() {
        lastTransitionDirection = Direction.RIGHT;
        currentArea = 0;
        stats.initialise();
        loadCurrentArea();
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelName() {
        return levelName;
    }

    public Tileset getTileset() {
        return tileFactory.getTileset();
    }

    public Area getCurrentArea() {
        return areas.get(currentArea);
    }

    public Array<Tile> getCurrentTiles() {
        return currentTiles;
    }

    public Array<Entity> getCurrentEntities() {
        return currentEntities;
    }

    public Vector2 getRespawnPoint() {
        return currentRespawnPoint;
    }

    public LevelStats getStats() {
        return stats;
    }

    public void nextArea() {
        // Does nothing at the last area. previousArea likewise does nothing at the first.
        if (currentArea < areas.size - 1) {
            lastTransitionDirection = Direction.RIGHT;
            currentArea++;
            loadCurrentArea();
        }
    }

    public void previousArea() {
        if (currentArea > 0) {
            lastTransitionDirection = Direction.LEFT;
            currentArea--;
            loadCurrentArea();
        }
    }

    public void changeArea(int areaNumber, Direction transitionDirection) {
        // An out-of-range area number is ignored silently, and the transition direction is left
        // unchanged.
        if ((areaNumber >= 0) && (areaNumber < areas.size)) {
            lastTransitionDirection = transitionDirection;
            currentArea = areaNumber;
            loadCurrentArea();
        }
    }

    public void addArea() {
        // The new area's number is the list size before the add, which equals its index.
        areas.add(new Area(areas.size));
    }

    /**
     * Stores a fresh Area numbered areaNumber, whatever number the source carries. The copied
     * collections hold the same element references as the source.
     */
    public void setArea(int areaNumber, Area area) {
        if ((areaNumber >= 0) && (areaNumber < areas.size)) {
            Area areaCopy = new Area(areaNumber);
            areaCopy.setWidth(area.getWidth());
            areaCopy.setHeight(area.getHeight());
            areaCopy.getTileMap().putAll(area.getTileMap());
            areaCopy.getEntityData().addAll(area.getEntityData());
            areaCopy.getRespawnPoints().addAll(area.getRespawnPoints());
            areaCopy.getTransitions().addAll(area.getTransitions());
            areas.set(areaNumber, areaCopy);
        }
    }

    /**
     * Renumbers every later area so its number again equals its index. An index outside the list
     * makes Array.removeIndex throw.
     */
    public void removeArea(int areaNumber) {
        areas.removeIndex(areaNumber);
        for (int i=areaNumber; i<areas.size; i++) {
            areas.get(i).setAreaNumber(i);
        }
    }

    /**
     * Rebuilds the tiles from the area's tile map, then the entities, then picks the respawn
     * point.
     */
    public void loadCurrentArea() {
        currentTiles.clear();
        for (Vector2 tilePosition : areas.get(currentArea).getTileMap().keys()) {
            currentTiles.add(tileFactory.create(tilePosition,
                    areas.get(currentArea).getTileMap().get(tilePosition).getTilesetX(),
                    areas.get(currentArea).getTileMap().get(tilePosition).getTilesetY(),
                    areas.get(currentArea).getTileMap().get(tilePosition).getType()));
        }

        loadCurrentEntities();

        // An area without respawn points puts the player at (0, 0).
        if (areas.get(currentArea).getRespawnPoints().isEmpty()) {
            currentRespawnPoint.set(0, 0);
        } else {
            currentRespawnPoint.set(areas.get(currentArea).getRespawnPoints().get(0));
            for (int i=1; i<areas.get(currentArea).getRespawnPoints().size; i++) {
                Vector2 point = areas.get(currentArea).getRespawnPoints().get(i);
                // Picks the point nearest the side the player entered from. RIGHT takes the
                // smallest x, LEFT the largest x, UP the smallest y and DOWN the largest y. For
                // example, with points (2,5), (30,5) and (10,1), RIGHT picks (2,5) and UP picks
                // (10,1). Ties keep the earlier point, because the comparisons are strict.
                switch (lastTransitionDirection) {
                    case LEFT:
                        if (point.x > currentRespawnPoint.x) {
                            currentRespawnPoint.set(point);
                        }
                        break;
                    case RIGHT:
                        if (point.x < currentRespawnPoint.x) {
                            currentRespawnPoint.set(point);
                        }
                        break;
                    case UP:
                        if (point.y < currentRespawnPoint.y) {
                            currentRespawnPoint.set(point);
                        }
                        break;
                    case DOWN:
                        if (point.y > currentRespawnPoint.y) {
                            currentRespawnPoint.set(point);
                        }
                }
            }
        }
    }

    /**
     * Each stored entity string goes to the entity factory. The sort afterwards puts
     * lower-priority entities first in the list.
     */
    public void loadCurrentEntities() {
        currentEntities.clear();
        for (String entityData : areas.get(currentArea).getEntityData()) {
            currentEntities.add(entityFactory.create(entityData));
        }

        // Order entities by ascending priority
        Sort.instance().sort(currentEntities, new Comparator<Entity>() {
            @Override
            public int compare(Entity e1, Entity e2) {
                return Integer.compare(e1.getPriority(), e2.getPriority());
            }
        });
    }

    /**
     * The file is split on '&' into areas, and each area on '#' into seven fields: number, width,
     * height, tiles, entities, respawn points and transitions. A field of "_" means empty. Entries
     * in a field are separated by ';', and their values by ','.
     */
    private void readLevel(String levelName) {
        // Reads from internal files, whereas writeLevel writes to local files.
        String[] levelData = Gdx.files.internal("levels/" + levelName + ".dorbemex").readString().split("&");

        for (String s : levelData) {
            // trim strips the newline that writeLevel puts after each '&'.
            String[] areaData = s.trim().split("#");
            // The area number comes from the file, not from the area's position in it.
            Area area = new Area(Integer.parseInt(areaData[0]));

            area.setWidth(Integer.parseInt(areaData[1]));
            area.setHeight(Integer.parseInt(areaData[2]));

            if (!areaData[3].equals("_")) {
                // Each tile is "x,y,abc". The first two characters encode the tileset column and
                // row as letters offset from 'A' (65), so "CB" means column 2, row 1. The third
                // character gives the tile type.
                for (String tile : areaData[3].split(";")) {
                    String[] tileData = tile.split(",");
                    area.addTile(Integer.parseInt(tileData[0]), Integer.parseInt(tileData[1]),
                            tileData[2].charAt(0) - 65, tileData[2].charAt(1) - 65,
                            TileType.getTypeFromChar(tileData[2].charAt(2)));
                }
            }

            if (!areaData[4].equals("_")) {
                for (String entity : areaData[4].split(";")) {
                    area.addEntity(entity);
                }
            }

            // Each respawn point is "x,y" in integers.
            if (!areaData[5].equals("_")) {
                for (String respawnPoint : areaData[5].split(";")) {
                    String[] position = respawnPoint.split(",");
                    area.addRespawnPoint(Integer.parseInt(position[0]), Integer.parseInt(position[1]));

                }
            }

            if (!areaData[6].equals("_")) {
                for (String transition : areaData[6].split(";")) {
                    // Each transition has six values: five integers and then a direction
                    // character.
                    String[] transitionData = transition.split(",");
                    area.addTransition(Integer.parseInt(transitionData[0]), Integer.parseInt(transitionData[1]),
                    Integer.parseInt(transitionData[2]), Integer.parseInt(transitionData[3]),
                    Integer.parseInt(transitionData[4]), Direction.getDirectionFromChar(transitionData[5].charAt(0)));
                }
            }

            areas.add(area);
        }
    }

    public void writeLevel(String levelName) {
        StringBuilder levelData = new StringBuilder();

        for (Area area : areas) {
            // Each area is followed by '&' and a newline, the separator that readLevel splits on.
            levelData.append(area.getAreaAsString()).append("&\n");
        }
        try {
            // The trim leaves a final '&', which is harmless because split drops trailing empty
            // strings. A failed write is printed and passed on to the caller.
            String data = levelData.toString().trim();
            Gdx.files.local("levels/" + levelName + ".dorbemex").writeString(data, false);
        } catch (GdxRuntimeException e) {
            System.out.println("Error writing level: " + e);
            throw e;
        }
    }
}
