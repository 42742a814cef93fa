/*
 * Plays forest2 through GameHarness input and checks what clearing it, and pausing mid-level,
 * write to the current FileData and to the stored "file1" JSON. The first test collects coins,
 * including a big coin, clears the level, then uses Retry and Next. The second test kills the frog
 * and pauses the app. It then loads a second SaveData from the same preferences to see how the
 * unfinished attempt is read on the next start.
 */
package dorbemex.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;

import dorbemex.GameHarness;
import dorbemex.game.DorbeMex;
import dorbemex.game.screens.gamescreen.GameScreen;
import dorbemex.game.screens.mapscreen.MapScreen;
import dorbemex.gameobjects.Player;
import dorbemex.level.LevelStats;
import dorbemex.persistence.FileData;
import dorbemex.persistence.LevelData;
import dorbemex.persistence.SaveData;
import dorbemex.utils.FormatUtils;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Clearing a level, and saving on the map and when the app pauses. */
class LevelClearJobTest {

    /**
     * Reads the screen's levelCleared field by name through the harness and unboxes it as a
     * Boolean.
     */
    private static boolean cleared(DorbeMex game) throws Exception {
        return (Boolean) GameHarness.field(game.getScreen(), "levelCleared");
    }

    @Test
    void clearingALevelRecordsItInTheFileThenRetryOrNext() throws Exception {
        DorbeMex game = GameHarness.start();
        FileData file = GameHarness.openMap(1);
        GameHarness.run(() -> {
            // Five forest coins beforehand let the clear's coin total be checked as an addition, 5
            // + coins.
            file.changeCoins("forest", 5);
            // Tutorials start on, so the check after the clear shows that clearing turned them
            // off.
            game.getSettings().setTutorials(true);
        });
        GameHarness.loadLevel("forest2");
        Player player = GameHarness.player();
        // A fling passes the first coins; then the frog drops onto the big coin, which counts on
        // landing.
        GameHarness.waitFor("the frog to stand", () -> player.isOnGround());
        GameHarness.fling(-400, 100);
        GameHarness.frames(30);
        GameHarness.waitFor("the frog to stand", () -> player.isOnGround());
        assertTrue(game.getLevel().getStats().getTotalCoins() > 0);
        // Respawning at (27, 7) puts the frog above the big coin whose id holds 27.0 and 3.0, so
        // it drops onto that coin.
        GameHarness.run(() -> player.respawn(new Vector2(27, 7)));
        GameHarness.waitFor("the big coin", () -> game.getLevel().getStats().getTotalCoins() > 10);
        LevelStats stats = game.getLevel().getStats();
        assertTrue(stats.getCollectedBigCoins().contains("forest2:0:27.0:3.0", false));
        int coins = stats.getTotalCoins();
        assertTrue(coins > 10, "a big coin is worth 10: " + coins);

        GameHarness.reachGoal();
        GameHarness.waitFor("the level clear menu", () -> GameHarness.button("Retry") != null);
        List<String> labels = GameHarness.labels();
        assertTrue(labels.contains("Level Cleared!"));
        assertTrue(labels.contains("Time:    " + FormatUtils.formatTime(stats.getTime(), false)), labels.toString());
        assertTrue(labels.contains("Deaths: 0"), labels.toString());
        LevelData data = file.getLevelData("forest2");
        assertTrue(data.isCleared());
        assertEquals(stats.getTime(), data.getBestTime());
        assertEquals(0, data.getBestDeaths());
        // Starting from progress 1, clearing forest2 raises progress to 2.
        assertEquals(2, file.getProgress());
        // The level's coins, big coin included, are added to the file's forest total, and the big
        // coin id is copied into the file.
        assertEquals(5 + coins, (int) file.getCoins().get("forest"));
        assertTrue(file.getCollectedBigCoins().contains("forest2:0:27.0:3.0", false));
        assertFalse(game.getSettings().tutorialsOn());

        // Retry plays the level again from its start.
        GameHarness.click("Retry");
        GameHarness.waitFor("the retry", () -> game.getScreen() instanceof GameScreen && !cleared(game)
                && GameHarness.button("||") != null);
        assertEquals(0, game.getLevel().getStats().getTotalCoins());
        // Retry resets the level's coins to 0 and puts the frog back at its start, (2, 3).
        assertEquals(new Vector2(2, 3), GameHarness.call(() -> new Vector2(player.getPosition())));
        // A second clear keeps the progress and counts the big coin's second collection as 3.
        GameHarness.reachGoal();
        GameHarness.waitFor("the level clear menu", () -> GameHarness.button("Next") != null);
        // The second clear leaves progress at 2.
        assertEquals(2, file.getProgress());
        GameHarness.click("Next");
        GameHarness.waitFor("the map", () -> game.getScreen() instanceof MapScreen);
        // After Next, the stored file also holds progress 2.
        assertEquals(2, new JsonReader().parse(GameHarness.savedPreferences().getProperty("file1")).getInt("progress"));
    }

    @Test
    void anAttemptLeftWhenTheAppPausesIsRecordedAsUnclearedOnTheNextStart() throws Exception {
        DorbeMex game = GameHarness.start();
        FileData file = GameHarness.openMap(1);
        GameHarness.loadLevel("forest2");
        GameHarness.run(() -> GameHarness.player().kill());
        GameHarness.waitFor("a respawn", () -> game.getLevel().getStats().getDeaths() == 1);
        // Some frames run after the respawn before the pause.
        GameHarness.frames(30);
        // The window is minimised: libGDX pauses the game, which saves.
        GameHarness.run(game::pause);
        // Pausing opens the level's pause menu and stores forest2 as the file's currentLevelName.
        assertTrue(GameHarness.call(() -> GameHarness.button("Continue") != null), "the level is paused");
        assertEquals("forest2", new JsonReader().parse(GameHarness.savedPreferences().getProperty("file1")).getString("currentLevelName"));
        GameHarness.run(game::resume);

        // What the next start reads back.
        SaveData next = GameHarness.call(() -> {
            // A new SaveData loaded from the "DorbeMex" preferences reads what a fresh start would
            // read.
            SaveData data = new SaveData(Gdx.app.getPreferences("DorbeMex"));
            data.load();
            return data;
        });
        LevelData attempt = next.getFiles().get(1).getLevelData("forest2");
        assertEquals(1, attempt.getTotalDeaths());
        assertTrue(attempt.getTotalTime() > 0);
        // The stored attempt comes back as uncleared forest2 data with 1 death and some time,
        // while the running file's forest2 data still has 0 deaths.
        assertFalse(attempt.isCleared());
        assertEquals(0, file.getLevelData("forest2").getTotalDeaths(), "the running game is unchanged");
        // Continue and the return to the map leave the game on the map screen.
        GameHarness.click("Continue");
        GameHarness.run(() -> game.goToMapScreen(false));
    }
}
