/*
 * Holds one editable level area: a sparse grid of tiles keyed by grid position, entity strings,
 * respawn points and transitions to other areas, with a size that never goes below 40 by 23 tiles.
 * Editing calls add or remove entries by grid coordinates, the shift methods move every tile at
 * once, and getAreaAsString flattens everything into one '#'-separated line of sections whose
 * items are split by ';' and fields by ','.
 */
package dorbemex.level.area;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import dorbemex.gameobjects.tiles.TileType;

public class Area {

    private int areaNumber;
    private int width = 40;
    private int height = 23;
    /**
     * Only occupied cells have entries, and lookups work with freshly built keys because Vector2
     * compares by component values, which removeTile relies on.
     */
    private final ObjectMap<Vector2, TileData> tileMap;
    /**
     * Each entity is an opaque string that getAreaAsString writes out unchanged.
     */
    private final Array<String> entities;
    private final Array<Transition> transitions;
    private final Array<Vector2> respawnPoints;

    public Area() {
        areaNumber = 0;
        tileMap = new ObjectMap<>();
        entities = new Array<>();
        transitions = new Array<>();
        respawnPoints = new Array<>();
    }

    public Area(int areaNumber) {
        this();
        this.areaNumber = areaNumber;
    }

    public int getAreaNumber() {
        return areaNumber;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ObjectMap<Vector2, TileData> getTileMap() {
        return tileMap;
    }

    public Array<String> getEntityData() {
        return entities;
    }

    public Array<Transition> getTransitions() {
        return transitions;
    }

    public Array<Vector2> getRespawnPoints() {
        return respawnPoints;
    }

    public void setAreaNumber(int areaNumber) {
        this.areaNumber = areaNumber;
    }

    public void setWidth(int width) {
        // Widths below the minimum are raised rather than rejected, so setWidth(30) stores 40.
        if (width < 40) width = 40;
        this.width = width;
    }

    public void setHeight(int height) {
        // Same clamp as setWidth, with a minimum of 23.
        if (height < 23) height = 23;
        this.height = height;
    }

    public void addTile(int gridX, int gridY, int tilesetX, int tilesetY, TileType type) {
        tileMap.put(new Vector2(gridX, gridY), new TileData(tilesetX, tilesetY, type));
    }

    public void removeTile(int gridX, int gridY) {
        tileMap.remove(new Vector2(gridX, gridY));
    }

    public void addEntity(String data) {
        entities.add(data);
    }

    public void removeEntity(String entity) {
        // Passing false compares with equals rather than identity, so an equal string built
        // elsewhere still matches; only the first match is removed.
        entities.removeValue(entity, false);
    }

    public void addTransition(int nextArea, int gridX, int gridY, int gridLength,
                              int nextAreaGridOffset, Direction direction) {
        transitions.add(new Transition(nextArea, gridX, gridY, gridLength, nextAreaGridOffset, direction));
    }

    //x and y are in tile coordinates
    public boolean removeTransition(int gridX, int gridY, Direction direction) {
        // Scans from the end, so if several transitions match, the most recently added one is
        // removed and the method stops there.
        for (int i = transitions.size - 1; i >= 0; i--) {
            //Only compare relevant transitions
            if (transitions.get(i).getDirection() == direction) {
                switch (direction) {
                    case LEFT:
                        //Left transitions have their hit box placed two tiles to the left
                        //of the given position
                        if (transitions.get(i).getHitBox().x == gridX - 2
                            && transitions.get(i).getHitBox().y == gridY) {
                            transitions.removeIndex(i);
                            return true;
                        }
                        break;

                    case DOWN:
                        //Down transitions have their hit box placed two tiles below
                        //the given position
                        if (transitions.get(i).getHitBox().x == gridX
                            && transitions.get(i).getHitBox().y == gridY - 2) {
                            transitions.removeIndex(i);
                            return true;
                        }
                        break;

                    default:
                        //For right and up, the same gridX and gridY can be used for
                        //comparisons
                        if (transitions.get(i).getHitBox().x == gridX
                            && transitions.get(i).getHitBox().y == gridY) {
                            transitions.removeIndex(i);
                            return true;
                        }
                        break;
                }
            }
        }
        // Reached when no transition of this direction starts at the given cell.
        return false;
    }

    public void addRespawnPoint(int gridX, int gridY) {
        respawnPoints.add(new Vector2(gridX, gridY));
    }

    public void removeRespawnPoint(int gridX, int gridY) {
        // Removes only the first equal point, so a point added twice needs two calls.
        respawnPoints.removeValue(new Vector2(gridX, gridY), false);
    }

    /**
     * The area number and size are kept; only the contents are emptied.
     */
    public void clear() {
        tileMap.clear();
        entities.clear();
        transitions.clear();
        respawnPoints.clear();
    }

    public void shiftTilesHorizontal(int distance) {
        //A temporary tilemap is needed, as a tile cannot be put directly at (x + shift),
        //because first, the current tile at that place has to be read, which may also be
        //moved
        ObjectMap<Vector2, TileData> newTileMap = new ObjectMap<>();
        // A uniform shift cannot make two old positions collide, so no tile is lost; coordinates
        // are not clamped, e.g. distance -3 moves a tile at x 1 to x -2.
        for (Vector2 tilePos : tileMap.keys()) {
            newTileMap.put(new Vector2(tilePos.x + distance, tilePos.y), tileMap.get(tilePos));
        }
        tileMap.clear();
        tileMap.putAll(newTileMap);
    }

    public void shiftTilesVertical(int distance) {
        //Refer to horizontal shift for reason why a temporary tilemap is used
        ObjectMap<Vector2, TileData> newTileMap = new ObjectMap<>();
        for (Vector2 tilePos : tileMap.keys()) {
            newTileMap.put(new Vector2(tilePos.x, tilePos.y + distance), tileMap.get(tilePos));
        }
        tileMap.clear();
        tileMap.putAll(newTileMap);
    }

    public String getAreaAsString() {
        StringBuilder tileData = new StringBuilder("_");
        // Tile order follows the map's iteration order, which need not match insertion order.
        for (Vector2 vector : tileMap.keys()) {
            // Each tile becomes x,y followed by three characters: the two tileset coordinates,
            // each offset by 65 into a single char, then the type char, e.g. a tile at (3,5)
            // starts with "3,5,".
            tileData.append((int) vector.x).append(",")
                    .append((int) vector.y).append(",")
                    .append((char) (tileMap.get(vector).getTilesetX() + 65))
                    .append((char) (tileMap.get(vector).getTilesetY() + 65))
                    .append(TileType.getTypeAsChar(tileMap.get(vector).getType()))
                    .append(";");
        }
        // Drops the leading '_' and the trailing ';'; an empty section stays as the single '_', so
        // no '#' field is ever empty.
        trim(tileData);

        StringBuilder entityData = new StringBuilder("_");
        for (String string : entities) {
            entityData.append(string).append(";");
        }
        trim(entityData);

        StringBuilder respawnPointData = new StringBuilder("_");
        for (Vector2 vector : respawnPoints) {
            respawnPointData.append((int) vector.x).append(",")
                    .append((int) vector.y).append(";");
        }
        trim(respawnPointData);

        StringBuilder transitionData = new StringBuilder("_");
        for (Transition transition : transitions) {
            // getX and getY give the opening position rather than the hit box corner, undoing the
            // two-tile offset the constructor applies for LEFT and DOWN, so the fields match
            // addTransition's arguments in order.
            transitionData.append(transition.getNextArea()).append(",")
                    .append(transition.getX()).append(",")
                    .append(transition.getY()).append(",")
                    .append(transition.getLength()).append(",")
                    .append(transition.getPlayerPositionOffset()).append(",")
                    .append(Direction.getDirectionAsChar(transition.getDirection())).append(";");
        }
        trim(transitionData);

        // Sections appear in the order number, width, height, tiles, entities, respawn points,
        // transitions.
        return areaNumber + "#" + width + "#" + height + "#" +
                tileData + "#" + entityData + "#" + respawnPointData + "#" + transitionData;
    }

    //Remove characters at the ends (the first and last characters) if length is > 1
    private void trim(StringBuilder string) {
        // Length 1 means only the '_' seed is present, so there is nothing to strip; e.g. "_2,4;"
        // becomes "2,4".
        if (string.length() > 1) {
            string.deleteCharAt(0);
            string.deleteCharAt(string.length() - 1);
        }
    }
}
