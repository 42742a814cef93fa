/*
 * Lists the tile kinds and maps each one to and from a single character, as level text stores
 * them. The two methods are inverses for the listed letters, and the letters are case-sensitive,
 * so 'S' and 's' are different spikes.
 */
package dorbemex.gameobjects.tiles;

public enum TileType {

    GROUND,
    PLATFORM,
    SPIKE_LEFT,
    SPIKE_RIGHT,
    SPIKE_UP,
    SPIKE_DOWN,
    STICKY_GROUND,
    STICKY_WALL,
    GOAL,
    BACKGROUND;

    public static char getTypeAsChar(TileType type) {
        switch (type) {
            case PLATFORM:
                return 'P';
            case SPIKE_LEFT:
                return 'S';
            case SPIKE_RIGHT:
                return 's';
            case SPIKE_UP:
                return 'T';
            case SPIKE_DOWN:
                return 't';
            case STICKY_GROUND:
                return 'U';
            case STICKY_WALL:
                return 'u';
            case GOAL:
                return 'g';
            case BACKGROUND:
                return 'B';
            // GROUND has no case of its own, so it falls through to 'G'.
            default:
                return 'G';
        }
    }

    public static TileType getTypeFromChar(char type) {
        return switch (type) {
            case 'P' -> PLATFORM;
            case 'S' -> SPIKE_LEFT;
            case 's' -> SPIKE_RIGHT;
            case 'T' -> SPIKE_UP;
            case 't' -> SPIKE_DOWN;
            case 'U' -> STICKY_GROUND;
            case 'u' -> STICKY_WALL;
            case 'g' -> GOAL;
            case 'B' -> BACKGROUND;
            // 'G' has no case, so 'G' and any other unlisted character decode to GROUND.
            default -> GROUND;
        };
    }


}
