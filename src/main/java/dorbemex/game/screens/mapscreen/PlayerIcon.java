/*
 * Draws the player's avatar on the map screen as stacked sprite layers tinted from the current
 * save file, and animates a small hop. jump records the resting height and an upward speed. move
 * then applies a constant downward pull each frame until the icon lands back at that height. draw
 * renders at the shared position only while visible is set.
 */
package dorbemex.game.screens.mapscreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import dorbemex.persistence.SaveData;
import dorbemex.utils.Customizations;

public class PlayerIcon {

    /**
     * Vertical speed in world units per frame step; jump sets it and move reduces it.
     */
    private float yVelocity = 0;
    /**
     * Floor height that move clamps to; it starts at 0, so before any jump move keeps y at or
     * above 0.
     */
    private float initialYPos = 0;
    private boolean visible = false;
    private final Vector2 position = new Vector2();
    private final TextureRegion outlineTexture;
    private final TextureRegion colourTexture;
    private final Texture patternsTexture;
    private final Texture hatsTexture;
    private final SaveData saveData;

    public PlayerIcon(Texture playerTexture, Texture patternsTexture, Texture hatsTexture, SaveData saveData)
    {
        // The player texture holds the outline in its top 16x16 cell and the tinted body in the
        // cell directly below.
        this.outlineTexture = new TextureRegion(playerTexture, 0, 0, 16, 16);
        this.colourTexture = new TextureRegion(playerTexture, 0, 16, 16, 16);
        this.patternsTexture = patternsTexture;
        this.hatsTexture = hatsTexture;
        this.saveData = saveData;
    }

    /**
     * Returns the live vector, so any change the caller makes to it moves the icon.
     */
    public Vector2 getPosition()
    {
        return position;
    }

    public void setPosition(float x, float y)
    {
        this.position.set(x, y);
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void move(float deltaFPS)
    {
        // With deltaFPS of 1 the speed goes 0.0425, 0.035 and so on, peaking about 0.14 units
        // above the start on the sixth step and falling back under it on the thirteenth, where the
        // clamp below ends the hop.
        yVelocity -= 0.0075f * deltaFPS;
        position.y += yVelocity * deltaFPS;
        if (position.y < initialYPos)
        {
            position.y = initialYPos;
            yVelocity = 0;
        }
    }

    public void jump()
    {
        yVelocity = 0.05f;
        initialYPos = position.y;
    }

    public void draw(SpriteBatch batch)
    {
        if (visible)
        {
            // Regions are rebuilt on every draw from the save data, so customisation changes show
            // at once; patterns are stacked in 16-pixel rows.
            TextureRegion pattern = new TextureRegion(patternsTexture, 0, 16 * saveData.getCurrentFile().getPatternIndex(), 16, 16);
            // Hats sit in a 16-pixel grid addressed by the hat vector's x and y, cast to int.
            TextureRegion hatTexture = new TextureRegion(hatsTexture, 16 * (int) saveData.getCurrentFile().getCurrentHat().x, 16 * (int) saveData.getCurrentFile().getCurrentHat().y, 16, 16);

            // Some hats are drawn behind the body, the rest on top of it
            if (Customizations.HAT_BEHIND.get(saveData.getCurrentFile().getCurrentHat()))
                batch.draw(hatTexture, position.x, position.y + 11.0f / 24.0f, hatTexture.getRegionWidth() / 24.0f, hatTexture.getRegionHeight() / 24.0f);

            // Sizes divide pixels by 24, so a 16-pixel layer spans 16/24 of a world unit; the
            // layers go outline, then primary-tinted body, then secondary-tinted pattern.
            batch.draw(outlineTexture, position.x, position.y, outlineTexture.getRegionWidth() / 24.0f, outlineTexture.getRegionHeight() / 24.0f);
            batch.setColor(Color.valueOf(saveData.getCurrentFile().getPrimaryColour()));
            batch.draw(colourTexture, position.x, position.y, colourTexture.getRegionWidth() / 24.0f, colourTexture.getRegionHeight() / 24.0f);
            batch.setColor(Color.valueOf(saveData.getCurrentFile().getSecondaryColour()));
            batch.draw(pattern, position.x, position.y, pattern.getRegionWidth() / 24.0f, pattern.getRegionHeight() / 24.0f);

            // Remaining hats go last, over the pattern, with the tint reset to white so the hat
            // keeps its own colours.
            if (!Customizations.HAT_BEHIND.get(saveData.getCurrentFile().getCurrentHat()))
            {
                batch.setColor(Color.WHITE);
                batch.draw(hatTexture, position.x, position.y + 11.0f / 24.0f, hatTexture.getRegionWidth() / 24.0f, hatTexture.getRegionHeight() / 24.0f);
            }
        }
        // This reset runs even when hidden, so later draws in the same batch are not left tinted.
        batch.setColor(Color.WHITE);
    }

}
