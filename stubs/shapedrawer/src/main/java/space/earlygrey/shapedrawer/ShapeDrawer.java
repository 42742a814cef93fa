package space.earlygrey.shapedrawer;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.utils.ShortArray;

/**
 * Stand-in for the shapedrawer library, which Maven Central does not serve. DorbeMex's own small
 * replacement holds only what ArrowDrawer calls: it fills a polygon through a batch with one
 * texture region.
 */
public class ShapeDrawer {

    private final Batch batch;
    private final TextureRegion region;
    private final EarClippingTriangulator triangulator = new EarClippingTriangulator();
    private final float[] quad = new float[20];
    private float packedColor;

    public ShapeDrawer(Batch batch, TextureRegion region) {
        this.batch = batch;
        this.region = region;
        update();
    }

    /**
     * Takes the batch's current colour for the shapes drawn next.
     */
    public void update() {
        packedColor = batch.getPackedColor();
    }

    /**
     * Fills a polygon, concave or not, given as x, y pairs. Each triangle is drawn as a quad whose
     * last corner repeats the third.
     */
    public void filledPolygon(float[] vertices) {
        ShortArray triangles = triangulator.computeTriangles(vertices);
        float u = (region.getU() + region.getU2()) / 2;
        float v = (region.getV() + region.getV2()) / 2;
        for (int i = 0; i < triangles.size; i += 3) {
            for (int corner = 0; corner < 4; corner++) {
                int index = triangles.get(i + Math.min(corner, 2)) * 2;
                quad[corner * 5] = vertices[index];
                quad[corner * 5 + 1] = vertices[index + 1];
                quad[corner * 5 + 2] = packedColor;
                quad[corner * 5 + 3] = u;
                quad[corner * 5 + 4] = v;
            }
            batch.draw(region.getTexture(), quad, 0, quad.length);
        }
    }
}
