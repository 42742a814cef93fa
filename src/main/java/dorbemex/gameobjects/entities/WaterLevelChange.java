/*
 * An invisible trigger that never collides. On each frame in which its state colour is on, it sets
 * the target water level in LevelState to its fixed value, and Water then moves toward that value.
 */
package dorbemex.gameobjects.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.level.LevelState;

public class WaterLevelChange extends Entity {
    private final float targetWaterLevel;
    private final LevelState.StateColor activationState;

    public WaterLevelChange(float targetWaterLevel, LevelState.StateColor activationState) {
        super(null);
        this.targetWaterLevel = targetWaterLevel;
        this.activationState = activationState;
    }

    @Override
    public void draw(SpriteBatch batch) {

    }

    @Override
    public void move(float deltaFPS) {
        // Nothing is restored when the state turns off, so the last target that was set stays in
        // place.
        if (LevelState.stateOn(activationState)) {
            LevelState.setTargetWaterLevel(targetWaterLevel);
        }
    }

    @Override
    public void onPlayerCollision(float deltaFPS, Player player) {

    }

    @Override
    public void checkTileCollisions(float deltaFPS, Array<Tile> tiles) {

    }
}
