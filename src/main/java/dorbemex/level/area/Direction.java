/*
 * Lists the four sides a transition can open on, with a one-letter code per value for the area
 * text format; getDirectionFromChar reverses getDirectionAsChar, and any unrecognised character
 * decodes as LEFT.
 */
package dorbemex.level.area;

//Represents the direction of a transition
public enum Direction {
    LEFT,
    RIGHT,
    UP,
    DOWN;

    public static char getDirectionAsChar(Direction direction) {
        switch (direction) {
            case LEFT:
                return 'L';
            case RIGHT:
                return 'R';
            case UP:
                return 'U';
            case DOWN:
                return 'D';
            default:
                return 'L';
        }
    }

    public static Direction getDirectionFromChar(char c) {
        switch (c) {
            case 'R':
                return RIGHT;
            case 'U':
                return UP;
            case 'D':
                return DOWN;
            default:
                return LEFT;
        }
    }
}
