/*
 * Runs the player's per-frame physics, collision response and layered drawing. Each frame, move
 * snapshots the previous position and velocity and then applies friction, a speed clamp, buffered
 * jumps and gravity before integrating the position. checkTileCollisions then sweeps from the
 * snapshot to the new position in small steps and pushes the player out of tiles. That collision
 * pass sets onGround, jumpMode, sticky and hasCollidedWithWall again, because move clears these at
 * its end, so the pass must run after every move. draw stacks outline, primary colour, tinted
 * pattern and hat; when dead, it uses alpha-only writes to limit the pattern to the death mask.
 */
package dorbemex.gameobjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;

import dorbemex.game.Assets;
import dorbemex.gameobjects.entities.Entity;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.gameobjects.tiles.TileType;
import dorbemex.level.area.Transition;
import dorbemex.persistence.SaveData;
import dorbemex.persistence.Settings;
import dorbemex.utils.Customizations;

import java.util.Comparator;

/**
 * The hit box is 2 by 1.625 world units. Positions are in world units, and velocities are per unit
 * of deltaFPS.
 */
public class Player extends GameObject {

    /**
     * LEFT_WALL is set when the player presses against the left face of a sticky wall, and
     * RIGHT_WALL against its right face. GROUND is the default that move restores at the end of
     * each step.
     */
    public enum JumpMode {
        GROUND, LEFT_WALL, RIGHT_WALL
    }

    // Collision and movement data
    private final Vector2 velocity;
    /**
     * Recorded at the start of move. The integration step and the tile resolution both read it to
     * tell the side from which a tile was approached.
     */
    private final Vector2 previousPosition;
    private final Vector2 previousVelocity;
    /**
     * Cleared at the end of every move. It only stays true if the next collision pass lands the
     * player or sticks them to a sticky wall.
     */
    private boolean onGround;
    /**
     * The x speed that friction pulls velocity.x toward. move resets it to 0, so it lasts for one
     * step only.
     */
    private float groundVelocity;
    private JumpMode jumpMode;
    /**
     * Holds a jump request made while airborne. move retries it while jumpBufferTimer stays above
     * 0.
     */
    private final Vector2 jumpBuffer;
    private float jumpBufferTimer;
    /**
     * Set to 6 on landing. While it is positive, onGround survives a downward velocity at the
     * start of move.
     */
    private float coyoteTimer;
    /**
     * Set by any sideways tile push-out during a collision pass. wallCollisionTimer adds deltaFPS
     * for each move that follows such a pass, and drops to 0 after a pass with no wall contact.
     */
    private boolean hasCollidedWithWall;
    private float wallCollisionTimer;
    private boolean dead;
    /**
     * Set by standing on sticky ground. It scales a jump by 3/4 and friction by 3/2.
     */
    private boolean sticky;
    private boolean levelCleared;

    /**
     * When true and the player is on the ground, draw uses the jump frames and a lower hat offset.
     */
    private boolean showJump = false;
    /**
     * Lets the squelch sound play once per jump; jump sets it again.
     */
    private boolean playSquelch = true;

    // Textures and animations
    private final TextureRegion outlineTexture;
    /**
     * 16-pixel cells drawn at a size of width/8, so each covers 2 by 2 world units.
     */
    private final TextureRegion colourTexture
           ,jumpOutlineTexture
           ,jumpColourTexture, patterns;

    /**
     * A hat sheet of 16-pixel cells, picked by the grid coordinates of the current hat.
     */
    private final TextureRegion hats;

    /**
     * Three layers of the same death animation, kept in step: outline, colour and alpha mask.
     */
    private final Animation deathAnimationOutline;
    private final Animation deathAnimationColour;
    private final Animation deathAnimationPatternMask;

    private final Sound jumpSound;
    private final Sound deathSound;
    private final Sound squelchSound;


    private final Settings settings;
    private final SaveData saveData;


    /**
     * The player sheet has outlines in row 0 and colour in row 16, with the idle frame in column 0
     * and the jump frame in column 16.
     */
    public Player(Assets assets, Settings settings, SaveData saveData) {
        super(new TextureRegion(assets.get(Assets.PLAYER), 0, 0, 16, 16));
        // The hit box is 0.375 units shorter than the 2-unit sprite.
        hitBox.set(0, 0, 2, 1.625f);

        velocity = new Vector2();
        previousPosition = new Vector2();
        previousVelocity = new Vector2();
        jumpMode = JumpMode.GROUND;
        onGround = true;
        groundVelocity = 0;
        jumpBuffer = new Vector2();
        jumpBufferTimer = 0;
        coyoteTimer = 0;
        hasCollidedWithWall = false;
        wallCollisionTimer = 0;
        dead = false;
        sticky = false;
        levelCleared = false;
        playSquelch = true;

        outlineTexture = new TextureRegion(assets.get(Assets.PLAYER), 0, 0, 16, 16);
        colourTexture = new TextureRegion(assets.get(Assets.PLAYER), 0, 16, 16, 16);
        jumpOutlineTexture = new TextureRegion(assets.get(Assets.PLAYER), 16, 0, 16, 16);
        jumpColourTexture = new TextureRegion(assets.get(Assets.PLAYER), 16, 16, 16, 16);

        patterns = new TextureRegion(assets.get(Assets.PATTERNS));
        hats = new TextureRegion(assets.get(Assets.HATS));

        deathAnimationOutline = new Animation(2, false);
        deathAnimationColour = new Animation(2, false);
        deathAnimationPatternMask = new Animation(2, false);
        jumpSound = assets.get(Assets.JUMP_SOUND);
        deathSound = assets.get(Assets.DEATH_SOUND);
        squelchSound = assets.get(Assets.SQUELCH_SOUND);
        showJump = false;

        this.settings = settings;
        this.saveData = saveData;

        // The death sheet has nine 32-pixel frames across, in rows 0, 32 and 64 for outline,
        // colour and mask. Drawn at /8 they are 4 units wide, so the -1 offset in draw centres
        // them on the 2-unit body.
        for (int i = 0; i < 9; i++) {
            deathAnimationOutline.addFrame(new TextureRegion(assets.get(Assets.DEATH_ANIMATION), 32 * i, 0, 32, 32));
            deathAnimationColour.addFrame(new TextureRegion(assets.get(Assets.DEATH_ANIMATION), 32 * i, 32, 32, 32));
            deathAnimationPatternMask.addFrame(new TextureRegion(assets.get(Assets.DEATH_ANIMATION), 32 * i, 64, 32, 32));
        }
    }

    @Override
    public void draw(SpriteBatch batch) {
        if (dead) {
            // Rows are chosen by pattern index. Column 0 is the idle pattern; the jump pattern
            // uses column 16.
            TextureRegion patternTexture = new TextureRegion(patterns, 0, 16 * saveData.getCurrentFile().getPatternIndex(), 16, 16);
            //draw outline of death
            batch.draw(deathAnimationOutline.getCurrentFrame(), position.x - 1, position.y - 1, 
                    deathAnimationOutline.getCurrentFrame().getRegionWidth() / 8f, deathAnimationOutline.getCurrentFrame().getRegionHeight() / 8f);
            //draw colour of death
            batch.setColor(Color.valueOf(saveData.getCurrentFile().getPrimaryColour()));
            batch.draw(deathAnimationColour.getCurrentFrame(), position.x - 1, position.y - 1, 
                    deathAnimationColour.getCurrentFrame().getRegionWidth() / 8f, deathAnimationColour.getCurrentFrame().getRegionHeight() / 8f);
            //draw alpha mask
            batch.flush();
            Gdx.gl.glColorMask(false, false, false, true);
            // With only alpha written and blend ONE, ZERO, the mask frame's alpha replaces the
            // stored alpha.
            batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ZERO);
            batch.draw(deathAnimationPatternMask.getCurrentFrame(), position.x - 1, position.y - 1, 
                    deathAnimationPatternMask.getCurrentFrame().getRegionWidth() / 8f, deathAnimationPatternMask.getCurrentFrame().getRegionHeight() / 8f);
            // Blend ZERO, SRC_ALPHA multiplies the stored alpha by the pattern's alpha, so alpha
            // is left only where both the mask and the pattern are opaque.
            batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_SRC_ALPHA);
            //draw the pattern
            batch.draw(patternTexture, position.x, position.y, patternTexture.getRegionWidth() / 8f, patternTexture.getRegionHeight() / 8f);
            batch.flush();
            Gdx.gl.glColorMask(true, true, true, true);
            // Colour writes are back on. Blending by destination alpha makes the tinted pattern
            // show only where the stored alpha built above allows it.
            batch.setBlendFunction(GL20.GL_DST_ALPHA, GL20.GL_ONE_MINUS_DST_ALPHA);
            //draw tint over pattern
            batch.setColor(Color.valueOf(saveData.getCurrentFile().getSecondaryColour()));
            batch.draw(patternTexture, position.x, position.y, patternTexture.getRegionWidth() / 8f, patternTexture.getRegionHeight() / 8f);
        } else {
            // getCurrentHat supplies grid coordinates; multiplying by 16 turns them into pixel
            // offsets on the hat sheet.
            TextureRegion hatTexture = new TextureRegion(hats, 16 * (int) saveData.getCurrentFile().getCurrentHat().x, 16 * (int) saveData.getCurrentFile().getCurrentHat().y, 16, 16);
            // The hat sits 1.375 units above the feet; the crouched jump frame lowers it to 1.125.
            float hatOffset = 1.375f;
            //draw the outline of the frog
            if (onGround && showJump) {
                TextureRegion patternTexture = new TextureRegion(patterns, 16, 16 * saveData.getCurrentFile().getPatternIndex(), 16, 16);
                hatOffset = 1.125f;
                //draw hat behind the animation frame
                if (Customizations.HAT_BEHIND.get(saveData.getCurrentFile().getCurrentHat())) {
                    batch.draw(hatTexture, position.x, position.y + hatOffset, hatTexture.getRegionWidth() / 8f, hatTexture.getRegionHeight() / 8f);
                }
                batch.draw(jumpOutlineTexture, position.x, position.y, jumpOutlineTexture.getRegionWidth() / 8f, jumpOutlineTexture.getRegionHeight() / 8f);
                //draw the colour of the frog
                batch.setColor(Color.valueOf(saveData.getCurrentFile().getPrimaryColour()));
                batch.draw(jumpColourTexture, position.x, position.y, jumpColourTexture.getRegionWidth() / 8f, jumpColourTexture.getRegionHeight() / 8f);
                //draw the pattern
                batch.setColor(Color.valueOf(saveData.getCurrentFile().getSecondaryColour()));
                batch.draw(patternTexture, position.x, position.y, patternTexture.getRegionWidth() / 8f, patternTexture.getRegionHeight() / 8f);
                //draw hat in front of the animation frame
                if (!Customizations.HAT_BEHIND.get(saveData.getCurrentFile().getCurrentHat())) {
                    // Resets the tint so the hat is not coloured with the secondary colour left
                    // from the pattern draw.
                    batch.setColor(Color.WHITE);
                    batch.draw(hatTexture, position.x, position.y + hatOffset, hatTexture.getRegionWidth() / 8f, hatTexture.getRegionHeight() / 8f);
                }
            } else {
                TextureRegion patternTexture = new TextureRegion(patterns, 0, 16 * saveData.getCurrentFile().getPatternIndex(), 16, 16);
                //draw hat behind the animation frame
                if (Customizations.HAT_BEHIND.get(saveData.getCurrentFile().getCurrentHat())) {
                    batch.draw(hatTexture, position.x, position.y + hatOffset, hatTexture.getRegionWidth() / 8f, hatTexture.getRegionHeight() / 8f);
                }
                batch.draw(outlineTexture, position.x, position.y, outlineTexture.getRegionWidth() / 8f, outlineTexture.getRegionHeight() / 8f);
                //draw the colour of the frog
                batch.setColor(Color.valueOf(saveData.getCurrentFile().getPrimaryColour()));
                batch.draw(colourTexture, position.x, position.y, colourTexture.getRegionWidth() / 8f, colourTexture.getRegionHeight() / 8f);
                //draw the pattern
                batch.setColor(Color.valueOf(saveData.getCurrentFile().getSecondaryColour()));
                batch.draw(patternTexture, position.x, position.y, patternTexture.getRegionWidth() / 8f, patternTexture.getRegionHeight() / 8f);
                //draw hat in front of the animation frame
                if (!Customizations.HAT_BEHIND.get(saveData.getCurrentFile().getCurrentHat())) {
                    batch.setColor(Color.WHITE);
                    batch.draw(hatTexture, position.x, position.y + hatOffset, hatTexture.getRegionWidth() / 8f, hatTexture.getRegionHeight() / 8f);
                }
            }

        }
        // Restores the batch's default alpha blending and white tint for whatever draws next with
        // the same batch, including after the death branch changed both.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        batch.setColor(Color.WHITE);
    }

    /**
     * Adds to the current velocity instead of replacing it.
     */
    public void changeVelocity(float deltaX, float deltaY) {
        velocity.x += deltaX;
        velocity.y += deltaY;
    }

    public JumpMode getJumpMode() {
        return jumpMode;
    }

    public boolean isOnGround() {
        return onGround;
    }

    /**
     * move clears this value after each step, so a caller has to set it again every frame to keep
     * friction pulling toward it.
     */
    public void setGroundVelocity(float velocity) {
        this.groundVelocity = velocity;
        if (groundVelocity == 0) {
            this.velocity.x += groundVelocity;
        }
    }

    public boolean isDead() {
        return dead;
    }

    /**
     * All three death layers are updated together with the same frame count, so the outline stands
     * for all of them.
     */
    public boolean isDeathAnimationFinished() {
        return deathAnimationOutline.isFinished();
    }

    /**
     * The sound plays only on the first kill and only at or above y = 0. A fall out of the area
     * kills once the hit box top is below -1, meaning position.y is below -2.625, so that death is
     * silent.
     */
    public void kill() {
        if (!dead && position.y >= 0) {
            deathSound.play(settings.getSoundVolume());
        }
        dead = true;
    }

    public boolean hasClearedLevel() {
        return levelCleared;
    }
    
    /**
     * Sets the render of the jumping frog if grounded, or not
     * @param showJump whether the jumping frame is shown while grounded
     */
    public void setShowJump(boolean showJump) {
        this.showJump = showJump;
    }

    /**
     * deltaFPS scales every velocity, friction and timer here. The timer limits of 6 are therefore
     * counted in deltaFPS units.
     */
    public void move(float deltaFPS) {
        // Play death animation
        if (dead) {
            deathAnimationOutline.update(deltaFPS);
            deathAnimationColour.update(deltaFPS);
            deathAnimationPatternMask.update(deltaFPS);
            return;
        }

        // Store previous position and velocity for collision detection
        previousPosition.set(position);
        previousVelocity.set(velocity);

        // This counts how long wall contact has lasted over consecutive steps. The flag is cleared
        // so that this step's collision pass alone decides whether contact goes on.
        if (hasCollidedWithWall) {
            wallCollisionTimer += deltaFPS;
        } else {
            wallCollisionTimer = 0;
        }
        hasCollidedWithWall = false;

        // Check coyote time (allowing frames after walking off a platform to jump)
        if (onGround && velocity.y < 0) {
            if (coyoteTimer > 0) {
                coyoteTimer -= deltaFPS;
            } else {
                onGround = false;
            }
        }

        // Deceleration and drag
        if (onGround && jumpMode == JumpMode.GROUND) {
            if (Math.abs(velocity.x) > 10 * UNIT_X_JUMP_VELOCITY) {
                decelerateX(4.5f * GRAVITY * deltaFPS);
            } else {
                decelerateX(2.25f * GRAVITY * deltaFPS);
            }
        }

        // Apply velocity clamp
        if (velocity.x > 25 * UNIT_X_JUMP_VELOCITY) {
            velocity.x = 25 * UNIT_X_JUMP_VELOCITY;
        } else if (velocity.x < -25 * UNIT_X_JUMP_VELOCITY) {
            velocity.x = -25 * UNIT_X_JUMP_VELOCITY;
        }

        // Check jump buffer (allowing frames before landing on the ground to jump)
        if (jumpBufferTimer > 0) {
            jumpBufferTimer -= deltaFPS;
            if (onGround) {
                jump(jumpBuffer);
            }
        }

        // Gravity
        if (jumpMode != JumpMode.GROUND) {
            if (velocity.y > -2.4f / 32) {
                velocity.y -= (2 * GRAVITY) * deltaFPS;
            } else {
                velocity.y = -2.4f / 32;
            }
        } else {
            // In ground mode the player rises under GRAVITY and falls under 1.2 × GRAVITY (0.0375
            // per unit). This makes descents quicker than ascents.
            if (velocity.y >= 0) {
                velocity.y -= GRAVITY * deltaFPS;
            } else {
                velocity.y -= (1.2f * GRAVITY) * deltaFPS;
            }
        }
        // Terminal fall speed is 1 unit per deltaFPS.
        if (velocity.y < -1) {
            velocity.y = -1;
        }

        // Trapezoidal integration to find new position
        position.x += (previousVelocity.x + (velocity.x - previousVelocity.x) / 2) * deltaFPS;
        position.y += (previousVelocity.y + (velocity.y - previousVelocity.y) / 2) * deltaFPS;

        // Contact state is reset here, and the following collision pass sets it again from the
        // actual contacts.
        jumpMode = JumpMode.GROUND;
        onGround = false;
        sticky = false;
        groundVelocity = 0;
    }

    /**
     * deltaPos is scaled by 0.8 and rounded. For example, (5, 4) becomes distance 4 and height 3.
     * Sticky ground then gives 3 and 2.25, with a height of at least 1.
     */
    public void jump(Vector2 deltaPos) {
        if (onGround) {
            float jumpDistance = Math.round(deltaPos.x * 0.8f);
            float jumpHeight = Math.round(deltaPos.y * 0.8f);

            if (sticky) {
                jumpDistance *= 3f / 4;
                jumpHeight *= 3f / 4;
                if (jumpHeight < 1) {
                    jumpHeight = 1;
                }
            }

            // A jump against the current horizontal motion replaces the x velocity. A jump the
            // same way adds to it, so momentum carries over.
            if (velocity.x * jumpDistance < 0) {
                velocity.x = jumpDistance * UNIT_X_JUMP_VELOCITY;
            } else {
                velocity.x += jumpDistance * UNIT_X_JUMP_VELOCITY;
            }
            // sqrt(2hG) is the launch speed that comes to rest after rising h under gravity G,
            // which is the ground-mode rising rate. For h = 3, vy = sqrt(6/32), about 0.433.
            velocity.y = (float) Math.sqrt(2 * jumpHeight * GRAVITY);

            onGround = false;
            playSquelch = true;
            jumpSound.play(settings.getSoundVolume());
        } else {
            // While airborne, a copy of the request is kept for 6 deltaFPS units and retried by
            // move.
            jumpBuffer.set(deltaPos);
            jumpBufferTimer = 6;
        }
    }

    /**
     * Contact flags are left as they are; the next move and collision pass derive them again.
     */
    public void respawn(Vector2 position) {
        this.position.x = position.x;
        this.position.y = position.y;
        velocity.x = 0;
        velocity.y = 0;
        jumpBufferTimer = 0;
        dead = false;
        deathAnimationOutline.reset();
        deathAnimationColour.reset();
        deathAnimationPatternMask.reset();
        levelCleared = false;
    }

    /**
     * This must run after move, because it sweeps from the previousPosition that move recorded.
     */
    public void checkTileCollisions(Array<Tile> tiles) {
        if (dead) {
            return;
        }

        // Find area of possible movement
        Rectangle movementArea = new Rectangle(Math.min(position.x, previousPosition.x),
                Math.min(position.y, previousPosition.y),
                Math.abs(position.x - previousPosition.x) + hitBox.getWidth(),
                Math.abs(position.y - previousPosition.y) + hitBox.getHeight());

        // Get tiles in area
        Array<Tile> collidedTiles = new Array<>();
        for (Tile tile : tiles) {
            if (movementArea.overlaps(tile.getHitBox())) {
                collidedTiles.add(tile);
            }
        }
        if (collidedTiles.isEmpty()) {
            return;
        }

        // The axis that moved farther steps 0.25 at a time, and the other axis moves in
        // proportion. For example, dx = 1 right and dy = 0.5 down gives steps of (0.25, -0.125).
        // With no movement at all the ratio is NaN, so every comparison below is false and only
        // the final check runs.
        float step = 0.25f;
        float xStep;
        float yStep;
        if (movementArea.getWidth() - hitBox.getWidth() > movementArea.getHeight() - hitBox.getHeight()) {
            if (position.x > previousPosition.x) {
                xStep = step;
            } else {
                xStep = -step;
            }
            yStep = Math.abs(xStep) * ((movementArea.getHeight() - hitBox.getHeight()) / (movementArea.getWidth() - hitBox.getWidth()));
            if (position.y < previousPosition.y) {
                yStep *= -1;
            }
        } else {
            if (position.y > previousPosition.y) {
                yStep = step;
            } else {
                yStep = -step;
            }
            xStep = Math.abs(yStep) * ((movementArea.getWidth() - hitBox.getWidth()) / (movementArea.getHeight() - hitBox.getHeight()));
            if (position.x < previousPosition.x) {
                xStep *= -1;
            }
        }

        // Move one small step at a time
        position.set(previousPosition);
        float x = 0;
        float y = 0;
        float movementAreaWidth = movementArea.getWidth() - hitBox.getWidth();
        float movementAreaHeight = movementArea.getHeight() - hitBox.getHeight();
        // x and y track the distance covered, not the actual position, since resolutions may move
        // the player. The loop ends when either axis lacks room for one more full step.
        while (x <= movementAreaWidth - Math.abs(xStep)
                && y <= movementAreaHeight - Math.abs(yStep)) {

            // Check local collisions
            position.add(xStep, yStep);
            x += Math.abs(xStep);
            y += Math.abs(yStep);
            checkLocalTileCollisions(collidedTiles);

            // If stuck on a wall, stop moving in the x direction
            if (hasCollidedWithWall && wallCollisionTimer > 6) {
                xStep = 0;
                x = movementAreaWidth;
            }
        }
        // The remainder is the leftover distance, shorter than one step, signed like the step. It
        // is applied as a last move followed by a final resolution.
        float xRemainder = movementAreaWidth - x;
        float yRemainder = movementAreaHeight - y;
        if (xStep < 0) {
            xRemainder *= -1;
        }
        if (yStep < 0) {
            yRemainder *= -1;
        }

        // Move to final location
        position.add(xRemainder, yRemainder);
        checkLocalTileCollisions(collidedTiles);
    }

    /**
     * Each overlapping entity handles its own effect on the player.
     */
    public void checkEntityCollisions(float deltaFPS, Array<Entity> entities) {
        for (Entity entity : entities) {
            if (entity.isCollidingWith(this)) {
                entity.onPlayerCollision(deltaFPS, this);
            }
        }
    }

    /**
     * The first transition whose hit box overlaps the player decides the result. If the motion
     * does not match its direction, null is returned at once, and the clamp and fall check below
     * are skipped for that call.
     */
    public Transition checkTransitionCollisions(Array<Transition> transitions, int areaWidth) {
        // Return screen transition if touched
        for (Transition transition : transitions) {
            if (getHitBox().overlaps(transition.getHitBox())) {
                switch (transition.getDirection()) {
                    case LEFT:
                        // A left or right exit counts only while moving that way and within 1 unit
                        // of the transition's x edge.
                        if (velocity.x < 0 && position.x - transition.getHitBox().x < 1) {
                            return transition;
                        }
                        break;
                    case RIGHT:
                        if (velocity.x > 0 && transition.getHitBox().x - position.x < 1) {
                            return transition;
                        }
                        break;
                    case UP:
                        if (velocity.y > 0) {
                            // Replaces the upward velocity with a fixed value before the
                            // transition is returned.
                            velocity.y = (float) Math.sqrt(0.013333334f) * 4.6875f;
                            return transition;
                        }
                        break;
                    case DOWN:
                        if (velocity.y < 0) {
                            return transition;
                        }
                        break;
                    default:
                        break;
                }
                return null;
            }
        }

        // Keep the player inside the area horizontally
        if (getHitBox().x < 0) {
            position.x = 0;
            velocity.x = 0;
        } else if (getHitBox().x + getHitBox().width > areaWidth) {
            position.x = areaWidth - getHitBox().width;
            velocity.x = 0;
        }
    
        // Kill player if fallen out of the area
        if (getHitBox().y + getHitBox().height < -1) {
            kill();
        }
        return null;
    }

    // Decelerate in the x direction by the amount of friction
    private void decelerateX(float friction) {
        if (sticky) {
            friction *= 3f / 2;
        }

        if (velocity.x > groundVelocity) {
            velocity.x -= friction;
            if (velocity.x < groundVelocity) {
                velocity.x = groundVelocity;
            }
        } else if (velocity.x < groundVelocity) {
            velocity.x += friction;
            if (velocity.x > groundVelocity) {
                velocity.x = groundVelocity;
            }
        }
    }

    // Collision resolution for tiles near the player, one tile at a time
    private void checkLocalTileCollisions(Array<Tile> tiles) {
        // Sort and resolve collisions starting with the goal tile, then from largest to smallest distance
        Sort.instance().sort(tiles, new Comparator<Tile>() {
            @Override
            public int compare(Tile tile1, Tile tile2) {
                if (tile2.getType() == TileType.GOAL && tile1.getType() != tile2.getType()) {
                    return 1;
                }
                if (tile1.getType() == TileType.GOAL && tile1.getType() != tile2.getType()) {
                    return -1;
                }
                return -Float.compare(getDistance(tile1), getDistance(tile2));
            }

            private float getDistance(Tile tile) {
                return (Math.min(Math.abs(tile.getHitBox().x + tile.getHitBox().width - position.x),
                        Math.abs(position.x + getHitBox().width - tile.getHitBox().x)))
                        + Math.min(Math.abs(tile.getHitBox().y + tile.getHitBox().height - position.y),
                                Math.abs(position.y + getHitBox().height - tile.getHitBox().y));
            }
        });

        for(Tile tile : tiles) {
            // Overlap is tested again for each tile because an earlier resolution may already have
            // moved the player clear of it.
            if (isCollidingWith(tile)) {
                resolveTileCollision(tile);
            }
        }

    }

    /**
     * Each tile type decides whether its overlap pushes the player out, kills the player or is
     * ignored.
     */
    private void resolveTileCollision(Tile tile) {
        switch (tile.getType()) {
            case BACKGROUND:
                break;
            case PLATFORM:
                // Platforms are one-way. They catch the player only if the previous bottom was no
                // more than 0.25 below the platform's top and the player is not rising; otherwise
                // the player passes through.
                if (previousPosition.y >= tile.getHitBox().y + tile.getHitBox().height - 0.25f && velocity.y <= 0) {
                    position.y = tile.getHitBox().y + tile.getHitBox().height;
                    landOnGround();
                }
                break;
            case SPIKE_LEFT:
                // Each spike kills only when approached from its pointed side, judged by the
                // previous position and the velocity; other overlaps are ignored.
                if (previousPosition.x + getHitBox().width <= tile.getPosition().x + 1 && velocity.x >= 0) {
                    kill();
                }
                break;
            case SPIKE_RIGHT:
                if (previousPosition.x >= tile.getPosition().x && velocity.x <= 0) {
                    kill();
                }
                break;
            case SPIKE_DOWN:
                if (previousPosition.y + getHitBox().height <= tile.getPosition().y + 1 && velocity.y >= 0) {
                    kill();
                }
                break;
            case SPIKE_UP:
                // An upward spike kills when hit from above unless the player is already grounded
                // in ground mode. A grounded player who is not killed treats the spike as a solid
                // block.
                if (previousPosition.y >= tile.getPosition().y && velocity.y <= 0) {
                    if (!onGround || jumpMode != JumpMode.GROUND) {
                        kill();
                        break;
                    }
                }
                if (onGround) {
                    resolveGroundTileCollision(tile);
                }
                break;
            // The goal falls through on purpose into the default case, so it also acts as a solid
            // block. Every other type is solid.
            case GOAL:
                levelCleared = true;
            default:
                resolveGroundTileCollision(tile);
        }
    }

    /**
     * Pushes the player out along the axis with the smaller overlap, and toward the nearer edge of
     * the tile on that axis.
     */
    private void resolveGroundTileCollision(Tile tile) {
        float xOverlap = Math.min(Math.abs(getHitBox().x + getHitBox().width - tile.getHitBox().x),
                Math.abs(tile.getHitBox().x + tile.getHitBox().width - getHitBox().x));
        float yOverlap = Math.min(Math.abs(getHitBox().y + getHitBox().height - tile.getHitBox().y),
                Math.abs(tile.getHitBox().y + tile.getHitBox().height - getHitBox().y));
        if (xOverlap < yOverlap) {
            if (Math.abs(getHitBox().x + getHitBox().width - tile.getHitBox().x)
                    < Math.abs(tile.getHitBox().x + tile.getHitBox().width - getHitBox().x)) {
                position.x = tile.getHitBox().x - getHitBox().width;
                // A sticky wall grounds the player. The small x velocity toward the wall keeps the
                // next step pressing into it, so contact is found again.
                if (tile.getType() == TileType.STICKY_WALL) {
                    onGround = true;
                    velocity.x = 0.01f;
                    jumpMode = JumpMode.LEFT_WALL;
                    playSquelchSound();
                }
            } else {
                position.x = tile.getHitBox().x + tile.getHitBox().width;
                if (tile.getType() == TileType.STICKY_WALL) {
                    onGround = true;
                    velocity.x = -0.01f;
                    jumpMode = JumpMode.RIGHT_WALL;
                    playSquelchSound();
                }
            }
            // In ground mode, x motion stops when falling against a wall that was already touched
            // on an earlier step, or when rising against it for at least 6 units. A brief rising
            // contact keeps its speed.
            if (velocity.y <= 0 && wallCollisionTimer > 0
                    || velocity.y > 0 && wallCollisionTimer >= 6) {
                if (jumpMode == JumpMode.GROUND) {
                    velocity.x = 0;
                }
            }
            hasCollidedWithWall = true;
        } else {
            if (Math.abs(getHitBox().y + getHitBox().height - tile.getHitBox().y)
                    < Math.abs(tile.getHitBox().y + tile.getHitBox().height - getHitBox().y)) {
                // Hitting a tile's underside stops upward motion. If this pass had already
                // grounded the player in ground mode, the player is squeezed between tiles and
                // dies.
                position.y = tile.getHitBox().y - getHitBox().height;
                velocity.y = 0;
                if (onGround && jumpMode == JumpMode.GROUND) {
                    kill();
                }
            } else {
                // Landing on top happens only when not rising, so a player jumping up past a tile
                // edge is not snapped onto it.
                if (velocity.y <= 0) {
                    position.y = tile.getHitBox().y + tile.getHitBox().height;
                    landOnGround();
                    if (tile.getType() == TileType.STICKY_GROUND) {
                        sticky = true;
                        playSquelchSound();
                    }
                }
            }
        }
    }

    /**
     * Gives 6 units of coyote time and leaves wall mode.
     */
    private void landOnGround() {
        velocity.y = 0;
        onGround = true;
        coyoteTimer = 6;
        jumpMode = JumpMode.GROUND;
    }

    /**
     * Plays at most once between jumps, so staying on sticky surfaces does not repeat the sound.
     */
    private void playSquelchSound() {
        if (playSquelch) {
            squelchSound.play(settings.getSoundVolume());
            playSquelch = false;
        }
    }

    /**
     * Gravity per unit of deltaFPS, squared. UNIT_X_JUMP_VELOCITY is about 0.0395, the x speed
     * added for each unit of jump distance.
     */
    private final float GRAVITY = 1f / 32;
    private final float UNIT_X_JUMP_VELOCITY = (float) Math.sqrt(0.0015625f);

}
