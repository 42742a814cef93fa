/*
 * Pans the map camera sideways by dragging, limiting it to a fixed range and to how far the
 * current save file has progressed.
 */
package dorbemex.game.screens.mapscreen;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Camera;

import dorbemex.persistence.SaveData;

public class ScrollInputAdapter extends InputAdapter {

    private final Camera camera;
    private final SaveData saveData;
    private float startX;

    public ScrollInputAdapter(Camera camera, SaveData saveData)
    {
        this.camera = camera;
        this.saveData = saveData;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        startX = screenX;
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        // Each drag moves by the change since the last event, at 72 screen pixels per world unit;
        // dragging left moves the camera right.
        camera.translate((startX - screenX) / 72.0f, 0, 0);
        startX = screenX;

        if (camera.position.x < -4.5f)
            camera.position.x = -4.5f;
        if (camera.position.x > 24.5f)
            camera.position.x = 24.5f;

        // The cap grows by 3 units per progress step plus 1 for every third step: progress 4 gives
        // 12 - 1.5 + 1 = 11.5. It runs after the fixed bounds, so it overrides 24.5 when lower.
        final int progression = saveData.getCurrentFile().getProgress();

        // Don't scroll past the furthest point reached in the current save file
        if (camera.position.x > ((progression * 3) - 1.5f) + (int) Math.floor(progression / 3f))
            camera.position.x = ((progression * 3) - 1.5f) + (int) Math.floor(progression / 3f);

        return true;

    }

}
