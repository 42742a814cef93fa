/*
 * Draws the slingshot aiming arrow beside the player as two filled seven-point polygons: a larger
 * black one first and a smaller white one on top, which leaves a black outline. The constructor
 * builds a 1x1 texture in each colour and hands each to a ShapeDrawer on the caller's batch.
 * setArrowPos stores a pixel offset, and draw turns it into a length in world units and an angle.
 * A zero offset draws nothing, and dispose frees only the two textures.
 */
package dorbemex.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import space.earlygrey.shapedrawer.ShapeDrawer;

/**
 * Class for drawing the arrow projected from the player when slingshotting them
 */
public class ArrowDrawer {

    private final ShapeDrawer innerDrawer;
    private final ShapeDrawer outerDrawer;
    private final Texture innerTexture;
    private final Texture outerTexture;

    /**
     * Filled by copying in setArrowPos, so the caller's vector is not kept.
     */
    private final Vector2 deltaPos; // Offset that sets the direction and length of the arrow

    public ArrowDrawer(SpriteBatch batch) {
        // One pixmap serves both textures: it is painted white for the first, repainted black for
        // the second, and disposed once both are created.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGB888);

        pixmap.setColor(Color.WHITE);
        pixmap.drawPixel(0, 0);
        this.innerTexture = new Texture(pixmap);
        this.innerDrawer = new ShapeDrawer(batch, new TextureRegion(innerTexture, 0, 0, 1, 1));

        pixmap.setColor(Color.BLACK);
        pixmap.drawPixel(0, 0);
        this.outerTexture = new Texture(pixmap);
        this.outerDrawer = new ShapeDrawer(batch, new TextureRegion(outerTexture, 0, 0, 1, 1));

        deltaPos = new Vector2();

        pixmap.dispose();
    }
    public void draw(Vector2 playerPos) {

        // Only draw if a valid position is set
        if(deltaPos.x != 0 || deltaPos.y != 0) {
            // Base point of the arrow, offset from playerPos; every vertex below is placed
            // relative to it.
            float xCenter = playerPos.x + 1;
            float yCenter = playerPos.y + 1.125f;

            // Convert from pixels to world units
            float length = (float) Math.sqrt(Math.pow(deltaPos.x, 2) + Math.pow(deltaPos.y, 2)) / 128f;
            // Angle measured from the +y axis, so sin gives the x part of the direction and cos
            // the y part. With y zero and x non-zero, the float division gives ±Infinity and atan
            // returns ±π/2, a horizontal arrow.
            float angle = (float) Math.atan((deltaPos.x) / (deltaPos.y));

            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);

            // Calculate the vertices making up the shape of the outer arrow
            float[] outerVertices = new float[]{
                    xCenter + 0.25f * cos, yCenter - 0.25f * sin,
                    xCenter + 0.25f * cos + (length - 0.125f) * sin, yCenter - 0.25f * sin + (length - 0.125f) * cos,
                    xCenter + 0.775f * cos + (length - 0.125f) * sin, yCenter - 0.775f * sin + (length - 0.125f) * cos,
                    xCenter + (length + 0.675f) * sin, yCenter + (length + 0.675f) * cos,
                    xCenter - 0.775f * cos + (length - 0.125f) * sin, yCenter + 0.775f * sin + (length - 0.125f) * cos,
                    xCenter - 0.25f * cos + (length - 0.125f) * sin, yCenter + 0.25f * sin + (length - 0.125f) * cos,
                    xCenter - 0.25f * cos, yCenter + 0.25f * sin
            };

            // Calculate the vertices making up the shape of the inner arrow
            float[] innerVertices = new float[]{
                    xCenter + 0.125f * cos, yCenter - 0.125f * sin,
                    xCenter + 0.125f * cos + length * sin, yCenter - 0.125f * sin + length * cos,
                    xCenter + 0.5f * cos + length * sin, yCenter - 0.5f * sin + length * cos,
                    xCenter + (length + 0.5f) * sin, yCenter + (length + 0.5f) * cos,
                    xCenter - 0.5f * cos + length * sin, yCenter + 0.5f * sin + length * cos,
                    xCenter - 0.125f * cos + length * sin, yCenter + 0.125f * sin + length * cos,
                    xCenter - 0.125f * cos, yCenter + 0.125f * sin
            };

            // The outer shape is drawn before the inner one so the white covers its middle. update
            // is called before each fill so each drawer works from the batch's current state.
            outerDrawer.update();
            outerDrawer.filledPolygon(outerVertices);
            innerDrawer.update();
            innerDrawer.filledPolygon(innerVertices);
        }
    }
    public void setArrowPos(Vector2 deltaPos) {
        this.deltaPos.set(deltaPos);
    }
    public void dispose() {
        innerTexture.dispose();
        outerTexture.dispose();
    }
}
