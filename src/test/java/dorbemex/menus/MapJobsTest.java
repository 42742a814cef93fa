/*
 * Drives the world map, the stats menu and the customization menu with its shop. Each test starts
 * from GameHarness.openMap with a chosen progress. The map's ImageButtons are used by index:
 * indices 1 and 2 are the second and third levels, and index 9 opens Customize. The camera of the
 * first stage is read to check centring and drag limits. Purchases are checked on the FileData
 * that openMap returns and, after Back, in the JSON stored under "file1".
 */
package dorbemex.menus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import dorbemex.GameHarness;
import dorbemex.game.DorbeMex;
import dorbemex.game.screens.FileSelectScreen;
import dorbemex.game.screens.gamescreen.GameScreen;
import dorbemex.game.screens.mapscreen.MapScreen;
import dorbemex.level.LevelStats;
import dorbemex.persistence.FileData;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The world map, the stats menu and the customization menu with its shop. */
class MapJobsTest {

    /**
     * The map scrolls by moving the camera of the first stage, so the camera's x position stands
     * for the scroll.
     */
    private static float cameraX() throws Exception {
        return GameHarness.call(() -> GameHarness.stages()[0].getCamera().position.x);
    }

    /**
     * Presses at x 600 and 20 pixels above the bottom edge, since screen input counts y from the
     * top. It then drags horizontally by dx in a single step and releases, all through the game's
     * input processor.
     */
    private static void drag(int dx) throws Exception {
        GameHarness.run(() -> {
            var input = Gdx.input.getInputProcessor();
            int y = Gdx.graphics.getHeight() - 20;
            input.touchDown(600, y, 0, 0);
            input.touchDragged(600 + dx, y, 0);
            input.touchUp(600 + dx, y, 0, 0);
        });
    }

    @Test
    void theMapUnlocksLevelsByProgressAndStartsTheChosenOne() throws Exception {
        DorbeMex game = GameHarness.start();
        GameHarness.openMap(2);
        List<ImageButton> buttons = GameHarness.call(() -> GameHarness.actors(ImageButton.class));
        assertEquals(10, buttons.size(), "nine levels and the pond");
        // With progress 2 the furthest unlocked level is the third one, and the map opens with the
        // camera at x 4.5.
        assertEquals(4.5f, cameraX(), 0.01f, "centred on the furthest unlocked level");

        // Index 1 is the second level, and selecting it shows its name and a Play button.
        GameHarness.click(buttons.get(1));
        assertTrue(GameHarness.labels().contains("Forest-2"));
        assertTrue(GameHarness.call(() -> GameHarness.button("Play") != null));
        // A locked level hides the level info.
        GameHarness.click(buttons.get(3));
        assertNull(GameHarness.call(() -> GameHarness.button("Play")));

        // Dragging scrolls, but not past the progress.
        drag(400);
        // A drag to the right moves the camera left. Camera x stays between -4.5 and 4.5 here, so
        // each 4000-pixel drag lands exactly on one limit.
        assertTrue(cameraX() < 4.5f);
        drag(-4000);
        assertEquals(4.5f, cameraX(), 0.01f);
        drag(4000);
        assertEquals(-4.5f, cameraX(), 0.01f);

        // Select a level, then click it again to start it.
        GameHarness.click(buttons.get(1));
        GameHarness.click(buttons.get(1));
        // Clicking the already selected level starts it, and the wait also needs loading to finish
        // before the level name is read.
        GameHarness.waitFor("forest2", () -> game.getScreen() instanceof GameScreen && !game.isLoading());
        assertEquals("forest2", game.getLevel().getLevelName());
        GameHarness.run(() -> game.goToMapScreen(false));
        GameHarness.waitFor("the map", () -> game.getScreen() instanceof MapScreen && GameHarness.button("Back") != null);
        // Select a level and press Play.
        GameHarness.click(GameHarness.call(() -> GameHarness.actors(ImageButton.class)).get(2));
        GameHarness.click("Play");
        GameHarness.waitFor("forest3", () -> game.getScreen() instanceof GameScreen && !game.isLoading()
                && "forest3".equals(game.getLevel().getLevelName()));
        GameHarness.run(() -> game.goToMapScreen(false));
        // This wait also requires GameHarness.ready on Back before that button is clicked.
        GameHarness.waitFor("the map", () -> game.getScreen() instanceof MapScreen && GameHarness.ready(GameHarness.button("Back")));
        GameHarness.click("Back");
        GameHarness.waitFor("the file select", () -> game.getScreen() instanceof FileSelectScreen);
    }

    @Test
    void statsShowBestAndTotalsPerReachedLevel() throws Exception {
        DorbeMex game = GameHarness.start();
        FileData file = GameHarness.openMap(1);
        // Results are recorded directly on the file: two forest1 attempts, of which only the
        // second is cleared, and one uncleared forest2 attempt.
        Json json = new Json();
        GameHarness.run(() -> {
            file.updateLevelData("forest1", json.fromJson(LevelStats.class, "{time:1000,deaths:3}"), false);
            file.updateLevelData("forest1", json.fromJson(LevelStats.class, "{time:83456,deaths:2}"), true);
            file.updateLevelData("forest2", json.fromJson(LevelStats.class, "{time:5000,deaths:1}"), false);
        });
        // "=" is the map button that opens the stats menu.
        GameHarness.click("=");
        GameHarness.waitFor("the stats", () -> GameHarness.button("Totals") != null);
        List<String> best = GameHarness.labels();
        int first = best.indexOf("Forest-1");
        // Rows read name, time, deaths. Best values come only from the cleared attempt: 83456 ms
        // shown as 1:23, and 2 deaths. The uncleared Forest-2 therefore shows dashes, followed by
        // an unreached row of three dashes.
        assertEquals(List.of("Forest-1", "1:23", "2", "Forest-2", "-", "-", "-", "-", "-"), best.subList(first, first + 9));
        // Each unreached level shows three dashes. With Forest-2's two extra dashes the count is 7
        // × 3 + 2 = 23, and integer division by 3 still gives 7.
        assertEquals(7, best.stream().filter("-"::equals).count() / 3, "seven unreached levels: " + best);

        GameHarness.click("Totals");
        List<String> totals = GameHarness.labels();
        first = totals.indexOf("Forest-1");
        // Totals sum every attempt: forest1 gives 1000 + 83456 = 84456 ms, shown as 1:24, and 3 +
        // 2 = 5 deaths. Forest2's single attempt gives 0:05 and 1 death.
        assertEquals(List.of("Forest-1", "1:24", "5", "Forest-2", "0:05", "1", "-", "-", "-"), totals.subList(first, first + 9));
        GameHarness.click("Back");
        GameHarness.waitFor("the map", () -> GameHarness.button("=") != null);
    }

    @Test
    void theShopSellsPatternsAndHatsForCoinsOfTheirWorld() throws Exception {
        DorbeMex game = GameHarness.start();
        FileData file = GameHarness.openMap(0);
        // Sixty forest coins pay for one 25-coin forest pattern and one 25-coin forest hat,
        // leaving 10.
        GameHarness.run(() -> file.changeCoins("forest", 60));
        List<ImageButton> buttons = GameHarness.call(() -> GameHarness.actors(ImageButton.class));
        GameHarness.click(buttons.get(9));
        GameHarness.click("Customize");
        GameHarness.waitFor("the customization menu", () -> GameHarness.button("Save") != null);
        // The preview is the first Image whose parent is not an ImageButton, which skips the
        // images used as button icons.
        Image preview = GameHarness.call(() -> GameHarness.actors(Image.class).stream()
                .filter(i -> !(i.getParent() instanceof ImageButton)).findFirst().get());
        Drawable before = preview.getDrawable();

        // Colour swatches are found by actor name: the first click sets the primary colour and the
        // second the secondary.
        GameHarness.clickNamed("#fa6a0a");
        GameHarness.clickNamed("#20d6c7");
        assertEquals("#fa6a0a", file.getPrimaryColour());
        assertEquals("#20d6c7", file.getSecondaryColour());
        // Only the drawable's identity is compared; a different instance after the colour changes
        // shows the preview was replaced.
        assertNotSame(before, preview.getDrawable());

        GameHarness.click("Pattern");
        // A river pattern with no river coins: Buy stays disabled and clicking it does nothing.
        GameHarness.clickNamed("pattern5");
        assertTrue(GameHarness.call(() -> GameHarness.button("Buy").isDisabled()));
        assertTrue(GameHarness.call(() -> GameHarness.button("Save").isDisabled()), "a locked pattern cannot be saved");
        GameHarness.click("Buy");
        assertFalse(file.getUnlockedPatterns().get(5));
        // A forest pattern costs 25 forest coins.
        GameHarness.clickNamed("pattern1");
        // The label x60 matches the 60 forest coins held.
        assertTrue(GameHarness.labels().contains("x60"));
        GameHarness.click("Buy");
        // Buying unlocks the pattern and selects it at once, taking 25 of the 60 forest coins and
        // leaving 35.
        assertTrue(file.getUnlockedPatterns().get(1));
        assertEquals(1, file.getPatternIndex());
        assertEquals(35, (int) file.getCoins().get("forest"));

        GameHarness.click("Hats");
        // Column 1 of the forest row costs 50.
        GameHarness.clickNamed("hat:1.0:0.0");
        assertTrue(GameHarness.call(() -> GameHarness.button("Buy").isDisabled()));
        GameHarness.clickNamed("hat:0.0:0.0");
        assertFalse(GameHarness.call(() -> GameHarness.button("Buy").isDisabled()));
        GameHarness.click("Buy");
        assertTrue(file.getUnlockedHats().contains(new Vector2(0, 0), false));
        assertEquals(new Vector2(0, 0), file.getCurrentHat());
        // The hat is unlocked, worn and paid for: 35 - 25 = 10.
        assertEquals(10, (int) file.getCoins().get("forest"));

        // A locked pattern is previewed, but Back keeps the saved one.
        GameHarness.click("Pattern");
        GameHarness.clickNamed("pattern2");
        // The preview index moves to pattern 2, while the saved patternIndex stays 1.
        assertEquals(2, file.getTempPattern());
        GameHarness.click("Back");
        GameHarness.waitFor("the map", () -> GameHarness.button("=") != null);
        assertEquals(1, file.getPatternIndex());
        // The stored JSON already holds the purchases and the colour by the time the map is back.
        JsonValue saved = new JsonReader().parse(GameHarness.savedPreferences().getProperty("file1"));
        assertEquals(1, saved.getInt("patternIndex"));
        assertEquals(10, saved.get("coins").getInt("forest"));
        assertEquals("#fa6a0a", saved.getString("primaryColour"));
    }
}
