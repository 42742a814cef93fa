package dorbemex.level.area;

import com.badlogic.gdx.math.Rectangle;

/**
 * The hit box is always two tiles deep along the direction of travel. For LEFT and DOWN it lies
 * before the given position. For example, LEFT at (10, 5) with length 3 gives the box (8, 5, 2,
 * 3).
 */
public class Transition {

    private final int nextArea;
    private final int nextAreaGridOffset;
    private final Rectangle hitBox;
    private final Direction direction;

    //gridX and gridY represent the top-left coordinates of the creation location
    //gridLength is the length of the opening
    //nextAreaGridOffset gives how many tiles from the top-left to set the player's
    //position to
    public Transition(int nextArea, int gridX, int gridY, int gridLength,
                      int nextAreaGridOffset, Direction direction) {
        this.nextArea = nextArea;
        this.direction = direction;
        this.nextAreaGridOffset = nextAreaGridOffset;
        hitBox = new Rectangle();
        // A null direction makes this switch throw a NullPointerException.
        switch (direction) {
            case LEFT:
                hitBox.set(gridX - 2, gridY, 2, gridLength);
                break;

            case RIGHT:
                hitBox.set(gridX, gridY, 2, gridLength);
                break;

            case UP:
                hitBox.set(gridX, gridY, gridLength, 2);
                break;

            case DOWN:
                hitBox.set(gridX, gridY - 2, gridLength, 2);
                break;
        }
    }

    public int getNextArea() {
        return nextArea;
    }

    public int getPlayerPositionOffset() {
        return nextAreaGridOffset;
    }

    public Rectangle getHitBox() {
        return hitBox;
    }

    public Direction getDirection() {
        return direction;
    }

    //Get top-left x of the transition in grid coordinates
    public int getX() {
        // Adds back the two tiles subtracted in the constructor, so LEFT at gridX 10 reports 10,
        // not 8.
        if (direction == Direction.LEFT) return (int) hitBox.x + 2;
        return (int) hitBox.x;
    }

    //Get top-left y of the transition in grid coordinates
    public int getY() {
        // Adds back the two tiles subtracted for DOWN.
        if (direction == Direction.DOWN) return (int) hitBox.y + 2;
        return (int) hitBox.y;
    }

    /**
     * The opening's length is the box side that is not the fixed depth of 2.
     */
    public int getLength() {
        switch (direction) {
            case UP:
            case DOWN:
                return (int) hitBox.width;
            case LEFT:
            case RIGHT:
                return (int) hitBox.height;
            default:
                return 0;
        }
    }
}
