/*
 * Walks the settings menu tabs, from the title screen and from a level's pause menu, changing
 * audio, controls and UI settings. The changes reach the game's Settings at once but reach stored
 * preferences only on Confirm. Stored values are read back as strings through
 * GameHarness.savedPreferences. The test sets known values first and restores and saves them at
 * the end, so the stored preferences it leaves behind are predictable.
 */
package dorbemex.menus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Slider;

import dorbemex.GameHarness;
import dorbemex.game.DorbeMex;
import dorbemex.game.screens.TitleScreen;
import dorbemex.persistence.Settings;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The settings menu, from the title screen and from the pause menu. */
class SettingsJobTest {

    @Test
    void settingsChangedInTheMenuAreSavedOnConfirm() throws Exception {
        DorbeMex game = GameHarness.start();
        GameHarness.toTitle();
        // Known starting values are saved, so the stored pullToJump reads "true" before the menu
        // opens.
        GameHarness.run(() -> {
            game.getSettings().setPullToJump(true);
            game.getSettings().setTutorials(true);
            game.getSettings().setTimer(Settings.TimerMode.OFF);
            game.getSettings().setMilliseconds(false);
            game.getSettings().save();
        });
        GameHarness.click("Settings");
        GameHarness.waitFor("the settings menu", () -> GameHarness.button("Confirm") != null);
        List<Slider> audio = GameHarness.call(() -> GameHarness.actors(Slider.class));
        // clickAt presses a slider at a fraction of its width, and the first two sliders are music
        // and sound. The 0.06 tolerance allows for where that press lands in the slider's range.
        GameHarness.clickAt(audio.get(0), 0.25f);
        GameHarness.clickAt(audio.get(1), 0.75f);
        GameHarness.click("Controls");
        // "Flick" turns pull-to-jump off, and pressing the Controls tab's first slider at 0.9
        // raises jump sensitivity above 1.2.
        GameHarness.click("Flick");
        GameHarness.clickAt(GameHarness.call(() -> GameHarness.actors(Slider.class)).get(0), 0.9f);
        GameHarness.click("UI");
        // The first "Off" on the UI tab turns tutorials off, and "Level" picks the timer mode that
        // is stored as 1.
        GameHarness.click(GameHarness.call(() -> GameHarness.buttons("Off")).get(0));
        GameHarness.click("Level");
        GameHarness.click("Milliseconds");

        Settings settings = game.getSettings();
        assertEquals(0.25f, settings.getMusicVolume(), 0.06f);
        assertEquals(0.75f, settings.getSoundVolume(), 0.06f);
        assertFalse(settings.isPullToJump());
        assertTrue(settings.getJumpSensitivity() > 1.2f);
        assertFalse(settings.tutorialsOn());
        assertTrue(settings.timerOn() && !settings.useFileTime());
        assertTrue(settings.useMilliseconds());
        // Nothing is written before Confirm.
        assertEquals("true", GameHarness.savedPreferences().getProperty("pullToJump"));

        GameHarness.click("Confirm");
        GameHarness.waitFor("the title", () -> GameHarness.button("Play") != null);
        assertTrue(game.getScreen() instanceof TitleScreen);
        Properties saved = GameHarness.savedPreferences();
        assertEquals("false", saved.getProperty("pullToJump"));
        assertEquals("false", saved.getProperty("tutorials"));
        // "1" is the LEVEL timer code.
        assertEquals("1", saved.getProperty("timer"));
        assertEquals("true", saved.getProperty("useMillis"));
        // The stored volume is parsed back from its string form.
        assertEquals(0.25f, Float.parseFloat(saved.getProperty("musicVolume")), 0.06f);

        // The menu opened again shows the saved values.
        GameHarness.click("Settings");
        GameHarness.click("Audio");
        assertEquals(0.25f, GameHarness.call(() -> GameHarness.actors(Slider.class)).get(0).getValue(), 0.06f);
        GameHarness.click("UI");
        assertTrue(GameHarness.call(() -> GameHarness.button("Level").isChecked()));
        assertTrue(GameHarness.call(() -> GameHarness.button("Milliseconds").isChecked()));

        // From the pause menu of a level.
        GameHarness.click("Confirm");
        GameHarness.waitFor("the title", () -> GameHarness.button("Play") != null);
        GameHarness.run(() -> game.getSaveData().getCurrentFile().setProgress(0));
        GameHarness.loadLevel("forest2");
        GameHarness.click("||");
        GameHarness.click("Settings");
        GameHarness.click("Audio");
        // Setting music to 0 from the pause menu, then pressing Confirm, returns to the pause menu
        // rather than the title and stores "0.0".
        GameHarness.clickAt(GameHarness.call(() -> GameHarness.actors(Slider.class)).get(0), 0.0f);
        GameHarness.click("Confirm");
        GameHarness.waitFor("the pause menu", () -> GameHarness.button("Continue") != null);
        assertEquals("0.0", GameHarness.savedPreferences().getProperty("musicVolume"));
        GameHarness.click("Continue");
        // Restores the starting values, plus full volumes and sensitivity 1, and saves them, so
        // later tests that read the stored preferences start from these values.
        GameHarness.run(() -> {
            game.getSettings().setMusic(1);
            game.getSettings().setSound(1);
            game.getSettings().setJumpSensitivity(1);
            game.getSettings().setPullToJump(true);
            game.getSettings().setTimer(Settings.TimerMode.OFF);
            game.getSettings().setMilliseconds(false);
            game.getSettings().save();
        });
    }
}
