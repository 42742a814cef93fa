/*
 * A water body that fills width × height unit cells from its position and draws an animated
 * surface row above them. Its top moves toward the shared target water level in LevelState, and it
 * writes the current level back there each frame it moves. One looping running-water sound is
 * shared by all instances through static fields. The sound plays while the level is changing and
 * stops once the level matches the target. Touching the water kills the player.
 */
package dorbemex.gameobjects.entities;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import dorbemex.game.Assets;
import dorbemex.game.DorbeMex;
import dorbemex.gameobjects.Animation;
import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.level.LevelState;
import dorbemex.persistence.Settings;

public class Water extends Entity {
    private final int width;
    private int height;
    private final Animation animation;
    private final Settings settings;

    private static Sound waterSound;
    /**
     * Zero means no loop is playing. The id is static, so the stop call in each constructor ends a
     * loop that an earlier Water started.
     */
    private static long soundId;
    //Current water level is set to the target water level
    public Water(int width, int height, DorbeMex game, Texture image, String delay) {
        super(new TextureRegion(image, 0, 0, 8, 8));
        // The off branch reads only waterSound and soundId, not settings, which has not been
        // assigned yet at this point.
        setPlayingWaterRunningSound(false);

        LevelState.setTargetWaterLevel(height); // setTargetWaterLevel precedes setCurrentWaterLevel always.
        LevelState.setCurrentWaterLevel(height);

        this.width = width;
        this.height = height;
        hitBox.set(0, 0, width, height);

        waterSound = game.getAssets().get(Assets.WATER_RUNNING_SOUND);
        this.settings = game.getSettings();

        // An empty delay string selects the default frame delay of 3. Any other string must parse
        // as a float.
        if (delay.isEmpty()) {
            this.animation = new Animation(3f, true);
        } else {
            this.animation = new Animation(Float.parseFloat(delay), true);
        }
        // Frames 1 to 9 are the 8-pixel cells to the right of the body cell at column 0.
        for (int i = 1; i <= 9; i++) {
            this.animation.addFrame(new TextureRegion(image, 8 * i, 0, 8, 8));
        }
    }

    //Current position is set to the input parameters.
    public Water(int width, int height, DorbeMex game, Texture image, String delay, float x, float y) {
        super(new TextureRegion(image, 0, 0, 8, 8));
        setPlayingWaterRunningSound(false);
        // The level is absolute: the top of the water is height plus y. For example, height 4 at y
        // 2 gives level 6.
        LevelState.setTargetWaterLevel(height + y); // setTargetWaterLevel precedes setCurrentWaterLevel always.
        LevelState.setCurrentWaterLevel(height + y);
        position.set(x, y);

        this.width = width;
        this.height = height;
        hitBox.set(0, 0, width, height);

        waterSound = game.getAssets().get(Assets.WATER_RUNNING_SOUND);
        this.settings = game.getSettings();

        if (delay.isEmpty()) {
            this.animation = new Animation(3f, true);
        } else {
            this.animation = new Animation(Float.parseFloat(delay), true);
        }
        for (int i = 1; i <= 9; i++) {
            this.animation.addFrame(new TextureRegion(image, 8 * i, 0, 8, 8));
        }
    }

    @Override
    public void draw(SpriteBatch batch) {
        //draw water body
        Vector2 waterPos = new Vector2(position);
        // position is moved to each cell in turn so that the inherited draw renders one body cell
        // per unit. It is restored before the surface is drawn.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                position.set(waterPos.x + i, waterPos.y + j);
                super.draw(batch);
            }
        }
        //draw animated surface
        position.set(waterPos);
        for (int i = 0; i < width; i++) {
            // Each column's frame index is shifted by 8 per column. The surface row sits at y +
            // height.
            batch.draw(animation.getFrame(animation.getCurrentFrameIndex() + (i * 8)), position.x + i, position.y + height, 1, 1);
        }
    }

    @Override
    public void move(float deltaFPS) {
        animation.update(deltaFPS);

        if ((height + position.y) < LevelState.getTargetWaterLevel()) { // rise towards target level
            // If the target lies above the current height, the body grows to ceil(target) cells
            // and y drops by the same amount, so the top stays put. Example: height 4, y 0 and
            // target 6.5 give height 7 and y −3, with the top still at 4.
            if (height < (int) Math.ceil(LevelState.getTargetWaterLevel())) {
                int previousHeight = height;
                height = (int) Math.ceil(LevelState.getTargetWaterLevel());
                position.y -= height - previousHeight;
            }
            position.y += LevelState.getWaterVelocity() * deltaFPS;
            // Clamps the rise so that it stops exactly at the target instead of overshooting it.
            if (height + position.y > LevelState.getTargetWaterLevel()) {
                position.y = LevelState.getTargetWaterLevel() - height;
            }
            hitBox.set(0, 0, width, height);

            LevelState.setCurrentWaterLevel(height + position.y);
            setPlayingWaterRunningSound(true);
        } else if ((height + position.y) > LevelState.getTargetWaterLevel()) { // lower towards target level
            // Lowering moves only y; height is never reduced.
            position.y -= LevelState.getWaterVelocity() * deltaFPS;

            if ((height + position.y) < LevelState.getTargetWaterLevel()) {
                position.y = LevelState.getTargetWaterLevel() - height;
            }
            LevelState.setCurrentWaterLevel(height + position.y);
            setPlayingWaterRunningSound(true);
        } else {
            setPlayingWaterRunningSound(false);
        }

        // A zero delta mutes the loop. Any other delta sets the volume from the current settings.
        if (soundId != 0) {
            if (deltaFPS == 0.0f) {
                waterSound.setVolume(soundId, 0.0f);
            } else {
                waterSound.setVolume(soundId, settings.getSoundVolume());
            }
        }
    }

    @Override
    public void onPlayerCollision(float deltaFPS, Player player) {
        player.kill();
    }

    @Override
    public void checkTileCollisions(float deltaFPS, Array<Tile> tiles) {

    }

    @Override
    public int getPriority() {
        return 1;
    }

    private void setPlayingWaterRunningSound(boolean on) {
        // Starts the loop only when none is playing, so calling this every frame does not stack
        // sounds.
        if (on && soundId == 0) {
            soundId = waterSound.play(settings.getSoundVolume());
            waterSound.setLooping(soundId, true);
        } else if (!on && soundId != 0) {
            waterSound.stop(soundId);
            soundId = 0;
        }
    }
}
