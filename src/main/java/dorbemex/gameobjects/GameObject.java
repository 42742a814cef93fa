/*
 * Base for drawable game entities holding a texture region, a position and a hit box whose offset
 * is relative to that position. Drawing scales the region to one eighth of its pixel size, and
 * collision compares hit boxes shifted by position.
 */
package dorbemex.gameobjects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public abstract class GameObject {
    private final TextureRegion region;
    protected Vector2 position = new Vector2(0.0F, 0.0F);
    protected Rectangle hitBox;

    public GameObject (TextureRegion region) {
        this.region = region;
        hitBox = new Rectangle();
    }

    public void draw (SpriteBatch batch) {
        batch.draw(region, position.x, position.y, (float) region.getRegionWidth() / 8, (float) region.getRegionHeight() / 8);
    }

    public Vector2 getPosition() {
        return position;
    }

    public void changePosition (float x, float y) {
        position.x += x;
        position.y += y;
    }

    public void setPosition (float x, float y) {
        position.x = x;
        position.y = y;
    }

    public Rectangle getHitBox () {
        // Builds a new rectangle, so the stored box is untouched; a box at (1,2) with position
        // (10,5) gives (11,7).
        return new Rectangle(hitBox.x + position.x, hitBox.y + position.y, hitBox.width, hitBox.height);
    }

    public boolean isCollidingWith (GameObject object) {
        return this.getHitBox().overlaps(object.getHitBox());
    }
}
