/*
 * Steps through an ordered list of texture frames over time: update adds elapsed time and, once
 * the total exceeds the delay, moves one frame on. It then wraps to the first frame when
 * repeating, or holds the last frame otherwise. Frames must be added before the current frame is
 * read.
 */
package dorbemex.gameobjects;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class Animation {
    private final Array<TextureRegion> frames = new Array<>();
    private int currentFrame;
    private float delayCount;
    private final float delay;
    private final boolean repeats;

    public Animation (float delay, boolean repeats) {
        currentFrame = 0;
        this.delay = delay;
        this.repeats = repeats;
    }

    public void update (float deltaFPS) {
        delayCount += deltaFPS;
        // At most one frame advances per call and leftover time is dropped, so with delay 0.1 two
        // updates of 0.06 advance once.
        if (delayCount > delay) {
            delayCount = 0.0F;
            currentFrame += 1;
            if (currentFrame >= frames.size) {
                if (repeats) {
                    currentFrame = 0;
                } else {
                    currentFrame = frames.size - 1;
                }
            }
        }
    }

    public void addFrame (TextureRegion frame) {
        frames.add(frame);
    }

    public TextureRegion getFrame (int index) {
        return frames.get(index % frames.size);
    }

    public TextureRegion getCurrentFrame () {
        return getFrame(currentFrame);
    }

    public int getCurrentFrameIndex () {
        return currentFrame;
    }

    public boolean isFinished () {
        return (!repeats) && (currentFrame >= frames.size - 1);
    }

    public void reset () {
        currentFrame = 0;
    }
}
