/*
 * Moves from one screen to the next through black while the game finishes loading. First it draws
 * the previous screen under a black overlay whose alpha rises from 0 to 1 over FADE_DURATION. It
 * then draws only black until game.isLoading() turns false, and shows the next screen. Last, it
 * draws the next screen while the overlay fades back to 0, then makes it the game's screen and
 * disposes itself. A null previous or next screen skips its fade.
 */
package dorbemex.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.ScreenUtils;

import dorbemex.game.DorbeMex;

public class LoadingScreen implements Screen {
    private final DorbeMex game;

    private final Screen previousScreen, nextScreen;
    /**
     * showPrevious starts true and showNext false; render() moves through the phases by switching
     * them.
     */
    private boolean showPrevious, showNext;
    private final ShapeRenderer shapeRenderer;
    /**
     * Seconds into the current fade, counted up on the way out and down on the way in; the overlay
     * alpha is fadeProgress / FADE_DURATION.
     */
    private float fadeProgress;

    public LoadingScreen(DorbeMex game, Screen previousScreen, Screen nextScreen) {
        this.game = game;
        this.previousScreen = previousScreen;
        this.nextScreen = nextScreen;
        showPrevious = true;
        showNext = false;
        shapeRenderer = new ShapeRenderer();
        fadeProgress = 0.0f;
    }

    @Override
    public void render(float delta) {
        ScreenUtils.clear(Color.BLACK);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (previousScreen != null && showPrevious) {
            previousScreen.render(delta);
            // After 0.15 seconds of a 0.3 second fade, the overlay alpha is 0.15 / 0.3 = 0.5.
            fadeProgress += delta;
            renderFade();
            if (fadeProgress >= FADE_DURATION) {
                showPrevious = false;
            }
        } else if (nextScreen != null && (showNext)){
            nextScreen.render(delta);
            fadeProgress -= delta;
            renderFade();
            if (fadeProgress <= 0.0f) {
                game.setScreen(nextScreen);
                // The transition is over and this screen is not shown again.
                dispose();
            }
        } else if (!game.isLoading()) {
            // The next screen is shown before it is first drawn behind the fading overlay.
            if (nextScreen != null) nextScreen.show();
            showNext = true;
            showPrevious = false;
            // Starting from FADE_DURATION makes the first fade-in frame fully black, matching the
            // end of the fade-out.
            fadeProgress = FADE_DURATION;
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {
        // No input processor is set during the transition, so neither screen reacts to input while
        // it fades.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void hide() {

    }

    @Override
    public void resize(int width, int height) {
        // Both screens are resized because either may be drawn under the overlay during the
        // transition.
        if (previousScreen != null) previousScreen.resize(width, height);
        if (nextScreen != null) nextScreen.resize(width, height);
    }

    @Override
    public void dispose() {
        shapeRenderer.dispose();
    }

    private void renderFade() {
        // Blending must be on for the overlay's alpha to darken the screen below it rather than
        // replace it.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        shapeRenderer.setColor(0.0f, 0.0f, 0.0f, fadeProgress / FADE_DURATION);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // Covers the whole window in pixels through the renderer's own projection, independent of
        // the viewports the screens use.
        shapeRenderer.rect(
                0, 0,
                Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight()
        );
        shapeRenderer.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private final float FADE_DURATION = 0.3f;
}
