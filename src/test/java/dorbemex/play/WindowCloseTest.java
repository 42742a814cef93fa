/*
 * Checks that closing the window partway through a level saves the attempt. After a death in
 * forest2, the test closes the window through GLFW and waits for the render thread to end. It then
 * loads the preferences from disk into a new SaveData, separate from the game, and checks what was
 * recorded.
 */
package dorbemex.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3FileHandle;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;

import dorbemex.GameHarness;
import dorbemex.game.DorbeMex;
import dorbemex.persistence.LevelData;
import dorbemex.persistence.SaveData;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Closing the window mid-level saves, and the next start records the attempt. */
@Order(Integer.MAX_VALUE)
class WindowCloseTest {

    @Test
    void closingTheWindowMidLevelSavesAnAttemptTheNextStartRecords() throws Exception {
        DorbeMex game = GameHarness.start();
        GameHarness.openMap(1);
        GameHarness.loadLevel("forest2");
        GameHarness.run(() -> GameHarness.player().kill());
        // The level must show one death before the close, so the saved attempt has something to
        // count.
        GameHarness.waitFor("a respawn", () -> game.getLevel().getStats().getDeaths() == 1);
        GameHarness.frames(30);
        // GameHarness.call runs on the render thread, so this captures the thread whose end means
        // the app has shut down.
        Thread renderThread = GameHarness.call(Thread::currentThread);
        // The window's close button.
        GameHarness.run(() -> GLFW.glfwSetWindowShouldClose(((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle(), true));
        // Waits at most 20 seconds, then the assertion below fails if shutdown hung.
        renderThread.join(20000);
        assertFalse(renderThread.isAlive());

        // Reads the "DorbeMex" preferences file in the harness folder, so only what reached disk
        // is seen.
        SaveData next = new SaveData(new Lwjgl3Preferences(new Lwjgl3FileHandle(
                GameHarness.preferencesFolder.resolve("DorbeMex").toFile(), Files.FileType.Absolute)));
        next.load();
        LevelData attempt = next.getFiles().get(1).getLevelData("forest2");
        // The one death is saved, the level is not marked cleared, and progress stays 1.
        assertEquals(1, attempt.getTotalDeaths());
        assertFalse(attempt.isCleared());
        assertEquals(1, next.getFiles().get(1).getProgress());
    }
}
