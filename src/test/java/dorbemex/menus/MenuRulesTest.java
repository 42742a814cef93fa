/*
 * Checks the rules the menu tests depend on. These cover shop prices and which world's coins pay
 * for each item, and the deep copy made by the FileData copy constructor. They also cover how
 * Settings turns old boolean audio flags into volumes and stores the timer mode as a number.
 * Finally they cover how FormatUtils formats times and level names. The shop test runs through the
 * customization menu, while the copy and format tests call the classes directly.
 */
package dorbemex.menus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.Json;

import dorbemex.GameHarness;
import dorbemex.game.DorbeMex;
import dorbemex.level.LevelStats;
import dorbemex.persistence.FileData;
import dorbemex.persistence.Settings;
import dorbemex.utils.FormatUtils;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules the menu jobs rest on. */
class MenuRulesTest {

    @Test
    void eachShopItemIsSoldForItsPriceInTheCoinsOfItsWorld() throws Exception {
        DorbeMex game = GameHarness.start();
        FileData file = GameHarness.openMap(0);
        GameHarness.click(GameHarness.call(() -> GameHarness.actors(ImageButton.class)).get(9));
        GameHarness.click("Customize");
        GameHarness.waitFor("the customization menu", () -> GameHarness.button("Save") != null);
        List<String> worlds = List.of("forest", "river", "sewers");
        GameHarness.click("Pattern");
        // Patterns come in groups of four per world: (pattern - 1) / 4 gives 0 for patterns 1 to 4
        // (forest), 1 for 5 to 8 (river) and 2 for 9 to 12 (sewers). Each pattern costs 25.
        for (int pattern = 1; pattern < 13; pattern++) {
            String world = worlds.get((pattern - 1) / 4);
            assertBuyEnabledFrom(file, world, 25, "pattern" + pattern);
        }
        GameHarness.click("Hats");
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 4; column++) {
                // Rows are worlds, and each column adds 25 to the price, so column 3 costs 25 × 4
                // = 100. The float cast turns column 2 into "2.0" in the actor name.
                assertBuyEnabledFrom(file, worlds.get(row), 25 * (column + 1), "hat:" + (float) column + ":" + (float) row);
            }
        }
        // The bottom row of hats is never sold.
        GameHarness.clickNamed("hat:0.0:3.0");
        // Selecting a bottom-row hat removes the Buy button rather than disabling it.
        assertTrue(GameHarness.call(() -> GameHarness.button("Buy") == null));
        GameHarness.click("Back");
        GameHarness.waitFor("the map", () -> GameHarness.button("=") != null);
    }

    /** Buy is disabled one coin short of the price, even with plenty of other worlds' coins. */
    private static void assertBuyEnabledFrom(FileData file, String world, int price, String item) throws Exception {
        GameHarness.run(() -> {
            // Every world first gets 999 coins, then the item's world is set one short, so only
            // that world's balance can enable Buy.
            for (String other : List.of("forest", "river", "sewers")) file.getCoins().put(other, 999);
            file.getCoins().put(world, price - 1);
        });
        GameHarness.clickNamed(item);
        assertTrue(GameHarness.call(() -> GameHarness.button("Buy").isDisabled()), item);
        GameHarness.run(() -> file.getCoins().put(world, price));
        // The item is clicked again after the balance changes, so Buy is checked against the new
        // balance.
        GameHarness.clickNamed(item);
        assertFalse(GameHarness.call(() -> GameHarness.button("Buy").isDisabled()), item);
    }

    @Test
    void aCopiedFileIsDeepAndLeavesTheAttemptInProgress() {
        FileData file = new FileData();
        file.setProgress(3);
        file.setPrimaryColour("#285cc4");
        file.setPatternIndex(2);
        file.setCurrentHat(new Vector2(1, 2));
        file.changeCoins("sewers", 40);
        file.updateCollectedBigCoins(new com.badlogic.gdx.utils.Array<>(new String[]{"forest1:0"}));
        file.unlockHat(new Vector2(1, 2));
        file.updateLevelData("forest1", new Json().fromJson(LevelStats.class, "{time:5000,deaths:2}"), true);
        // setCurrentLevelStats holds an unfinished forest2 attempt, kept apart from the recorded
        // level data.
        file.setCurrentLevelStats("forest2", new Json().fromJson(LevelStats.class, "{time:100,deaths:9}"));

        FileData copy = new FileData(file);
        assertEquals(3, copy.getProgress());
        assertEquals("#285cc4", copy.getPrimaryColour());
        assertEquals(2, copy.getPatternIndex());
        assertEquals(new Vector2(1, 2), copy.getCurrentHat());
        assertEquals(40, (int) copy.getCoins().get("sewers"));
        assertEquals(5000, copy.getLevelData("forest1").getBestTime());
        // The copy holds its own LevelData instance rather than sharing the original's.
        assertNotSame(file.getLevelData("forest1"), copy.getLevelData("forest1"));
        copy.changeCoins("sewers", 1);
        // Each change below goes through the copy, including setting its hat vector in place. The
        // checks after it show the original kept its 40 coins, hat (1, 2), single big coin and
        // locked pattern 4.
        copy.getCurrentHat().set(0, 0);
        copy.updateCollectedBigCoins(new com.badlogic.gdx.utils.Array<>(new String[]{"river1:0"}));
        copy.unlockPattern(4);
        assertEquals(40, (int) file.getCoins().get("sewers"));
        assertEquals(new Vector2(1, 2), file.getCurrentHat());
        assertEquals(1, file.getCollectedBigCoins().size);
        assertFalse(file.getUnlockedPatterns().get(4));
        // The attempt in progress belongs to the original only.
        copy.applyCurrentLevelStats();
        // The copy has no attempt to apply, so its forest2 stays at 0 deaths, while the original
        // adds the 9 deaths of its attempt.
        assertEquals(0, copy.getLevelData("forest2").getTotalDeaths());
        file.applyCurrentLevelStats();
        assertEquals(9, file.getLevelData("forest2").getTotalDeaths());
    }

    @Test
    void settingsMigrateTheOldOnOffAudioAndStoreTimerCodes() throws Exception {
        GameHarness.start();
        GameHarness.run(() -> {
            // A separate preferences store named "DorbeMex-old" is cleared and filled with the old
            // boolean music and sound keys.
            Preferences old = Gdx.app.getPreferences("DorbeMex-old");
            old.clear();
            old.putBoolean("music", false);
            old.putBoolean("sound", true);
            old.flush();
            // Constructing Settings reads the old booleans: music false becomes volume 0, sound
            // true becomes volume 1, and both keys are removed.
            Settings settings = new Settings(old);
            assertEquals(0f, settings.getMusicVolume());
            assertEquals(1f, settings.getSoundVolume());
            assertFalse(old.contains("music") || old.contains("sound"));
            // The other settings take their defaults: tutorials on, pull to jump on and timer off.
            assertTrue(settings.tutorialsOn() && settings.isPullToJump() && !settings.timerOn());

            settings.setTimer(Settings.TimerMode.FILE);
            // The timer mode is stored as an integer under "timer": FILE is 2 and LEVEL is 1.
            assertEquals(2, old.getInteger("timer"));
            assertTrue(settings.timerOn() && settings.useFileTime());
            settings.setTimer(Settings.TimerMode.LEVEL);
            assertEquals(1, old.getInteger("timer"));
            assertTrue(settings.timerOn() && !settings.useFileTime());
            settings.setTimer(Settings.TimerMode.OFF);
            assertFalse(settings.timerOn() || settings.useFileTime());
            // A volume set but not saved is reloaded from storage by save().
            settings.setMusic(0.5f);
            assertEquals(0.5f, settings.getMusicVolume());
            old.putFloat("musicVolume", 0.25f);
            settings.save();
            assertEquals(0.25f, settings.getMusicVolume());
            // Stored values are not overwritten by the defaults on the next start.
            assertEquals(0.25f, new Settings(old).getMusicVolume());
            // The store is cleared and flushed at the end, so a later run starts from only the old
            // keys it writes.
            old.clear();
            old.flush();
        });
    }

    @Test
    void timesAndLevelNamesAreFormattedForTheMenus() {
        // 83456 ms is 1 minute 23.456 seconds. Without milliseconds the fraction is cut off, so
        // 5999 ms shows 0:05, not 0:06.
        assertEquals("1:23", FormatUtils.formatTime(83456, false));
        assertEquals("1:23.456", FormatUtils.formatTime(83456, true));
        assertEquals("0:05", FormatUtils.formatTime(5999, false));
        // Past an hour a leading hours field appears: 3661000 ms is 1 h 1 min 1 s.
        assertEquals("1:01:01", FormatUtils.formatTime(3661000, false));
        assertEquals("1:01:01.500", FormatUtils.formatTime(3661500, true));
        // Level names get a capital first letter and a dash before the number.
        assertEquals("Forest-1", FormatUtils.formatLevelName("forest1"));
        assertEquals("Sewers-3", FormatUtils.formatLevelName("sewers3"));
    }
}
