/*
 * Drives the running game through GameHarness to check the pause menu and the fullscreen toggle.
 * The first test puts a file at progress 1 in slot 1 and loads forest2. It pauses by Esc and by
 * the "||" button, takes Restart and Quit through their No and Yes answers, and then reads that
 * file's LevelData to see what each attempt left. The second test reads the window size, switches
 * to fullscreen with F and back with F11, and expects the same size. Game state is read and
 * changed inside GameHarness.call and run, on the render thread.
 */
package dorbemex.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;

import dorbemex.GameHarness;
import dorbemex.game.DorbeMex;
import dorbemex.game.screens.gamescreen.GameScreen;
import dorbemex.game.screens.mapscreen.MapScreen;
import dorbemex.persistence.FileData;
import dorbemex.persistence.LevelData;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The pause menu, and fullscreen on F or F11. */
class PauseJobTest {

    /** Whether the level is paused; call it on the render thread. */
    static boolean paused(DorbeMex game) throws Exception {
        // Reads the screen's private paused field by reflection, so the current screen must have
        // one; a renamed field fails only when the test runs.
        return (Boolean) GameHarness.field(game.getScreen(), "paused");
    }

    @Test
    void pauseMenuContinuesRestartsAndQuitsWithAnUnclearedAttempt() throws Exception {
        DorbeMex game = GameHarness.start();
        FileData file = new FileData();
        file.setProgress(1);
        // The test keeps this file object, so once the level records into it the attempt's totals
        // can be read straight from it.
        GameHarness.run(() -> {
            game.getSaveData().getFiles().put(1, file);
            game.getSaveData().setCurrentFile(1);
        });
        GameHarness.loadLevel("forest2");
        // Esc pauses, Esc again resumes.
        GameHarness.press(GLFW.GLFW_KEY_ESCAPE);
        assertTrue(GameHarness.call(() -> paused(game)));
        assertTrue(GameHarness.call(() -> GameHarness.button("Continue") != null));
        // Esc is read as held, so it toggles again only after a sixth of a second.
        Thread.sleep(400);
        GameHarness.press(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(GameHarness.call(() -> paused(game)));

        GameHarness.click("||");
        assertTrue(GameHarness.call(() -> paused(game)));
        GameHarness.click("Continue");
        assertFalse(GameHarness.call(() -> paused(game)));

        // Restart, answered No, then Yes.
        GameHarness.run(() -> GameHarness.player().kill());
        // A death before the restart lets the test show that the restart zeroes the live stats
        // while the saved totals keep that death.
        GameHarness.waitFor("a respawn", () -> game.getLevel().getStats().getDeaths() == 1);
        GameHarness.click("||");
        GameHarness.click("Restart");
        GameHarness.click("No");
        // No goes back to the pause menu; waiting for Continue makes sure the menu is back before
        // Restart is clicked again.
        GameHarness.waitFor("the pause menu", () -> GameHarness.button("Continue") != null);
        GameHarness.click("Restart");
        GameHarness.click("Yes");
        GameHarness.waitFor("the restart", () -> game.getScreen() instanceof GameScreen && !paused(game));
        assertEquals(0, game.getLevel().getStats().getDeaths());
        LevelData data = file.getLevelData("forest2");
        assertEquals(1, data.getTotalDeaths());
        assertFalse(data.isCleared());

        // Settings from the pause menu lead back to it.
        GameHarness.click("||");
        GameHarness.click("Settings");
        GameHarness.click("Confirm");
        GameHarness.waitFor("the pause menu", () -> GameHarness.button("Continue") != null);

        // Quit, answered No, then Yes: back on the map with the attempt recorded.
        GameHarness.run(() -> GameHarness.player().kill());
        GameHarness.click("Quit");
        GameHarness.click("No");
        GameHarness.waitFor("the pause menu", () -> GameHarness.button("Continue") != null);
        assertTrue(game.getScreen() instanceof GameScreen);
        GameHarness.click("Quit");
        GameHarness.click("Yes");
        GameHarness.waitFor("the map", () -> game.getScreen() instanceof MapScreen);
        assertFalse(data.isCleared());
        // Quitting records the uncleared attempt: its time joins the total, while the best time
        // stays at -1, the value it holds before any clear.
        assertTrue(data.getTotalTime() > 0);
        assertEquals(-1, data.getBestTime());
    }

    @Test
    void fOrF11TogglesFullscreenAndBackToTheSameWindow() throws Exception {
        GameHarness.start();
        int width = GameHarness.call(() -> Gdx.graphics.getWidth());
        int height = GameHarness.call(() -> Gdx.graphics.getHeight());
        GameHarness.press(GLFW.GLFW_KEY_F);
        GameHarness.waitFor("fullscreen", () -> Gdx.graphics.isFullscreen());
        // The pause keeps F11 apart from the F press, as the two Esc presses are kept apart above.
        Thread.sleep(400);
        GameHarness.press(GLFW.GLFW_KEY_F11);
        GameHarness.waitFor("a window", () -> !Gdx.graphics.isFullscreen());
        // Some frames pass after the switch back, and only then is the size read and compared with
        // the one from before.
        GameHarness.frames(10);
        assertEquals(width, (int) GameHarness.call(() -> Gdx.graphics.getWidth()));
        assertEquals(height, (int) GameHarness.call(() -> Gdx.graphics.getHeight()));
    }
}
