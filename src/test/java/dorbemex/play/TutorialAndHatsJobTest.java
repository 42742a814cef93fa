/*
 * Drives the running game through GameHarness to check two flows: the forest1 "How To Play"
 * tutorial, and the "Congrats!" hat pop-ups. Game state is read and changed only inside
 * GameHarness.run or GameHarness.call, and the test then waits on screen labels and buttons.
 * readPopUps is the shared step: it reads and dismisses a chain of pop-ups in a given order, then
 * waits for the map.
 */
package dorbemex.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import dorbemex.GameHarness;
import dorbemex.game.DorbeMex;
import dorbemex.gameobjects.Player;
import dorbemex.level.LevelStats;
import dorbemex.persistence.FileData;
import dorbemex.utils.LevelNames;

import org.junit.jupiter.api.Test;

/** The tutorial on forest1, and the hat pop-ups. */
class TutorialAndHatsJobTest {

    @Test
    void forest1ShowsTheLoopingTutorialUntilContinue() throws Exception {
        DorbeMex game = GameHarness.start();
        GameHarness.openMap(0);
        GameHarness.run(() -> game.getSettings().setTutorials(true));
        GameHarness.loadLevel("forest1");
        // The tutorial menu object is fetched once, so the later waits can poll its dragging flag
        // and its demo player.
        Object menu = GameHarness.call(() -> GameHarness.field(game.getScreen(), "tutorialMenu"));
        assertTrue(GameHarness.labels().contains("How To Play"));
        Player demo = GameHarness.call(() -> (Player) GameHarness.field(menu, "tutorialPlayer"));
        // The finger drags, then the demo frog is flung to the right, and the demo starts over.
        GameHarness.waitFor("the finger", () -> (Boolean) GameHarness.field(menu, "isDragging"));
        GameHarness.waitFor("the demo jump", () -> demo.getPosition().x > 3);
        // Exact float equality is intended: the demo counts as looped only when the frog is back
        // at x 1.5.
        GameHarness.waitFor("the demo to loop", () -> demo.getPosition().x == 1.5f);
        // A click beside the window does nothing; Continue starts the level.
        GameHarness.run(() -> GameHarness.touch(5, Gdx.graphics.getHeight() - 5));
        // The tutorial flag is still set after the outside touch, so that touch neither closed nor
        // started anything.
        assertTrue(GameHarness.call(() -> (Boolean) GameHarness.field(game.getScreen(), "showTutorial")));
        GameHarness.click("Continue");
        // After Continue, the screen is unpaused and the "||" pause button exists, so the level is
        // live.
        assertFalse(GameHarness.call(() -> (Boolean) GameHarness.field(game.getScreen(), "paused")));
        assertTrue(GameHarness.call(() -> GameHarness.button("||") != null));
        // Turns tutorials back off and returns to the map, leaving the shared game as other tests
        // expect it.
        GameHarness.run(() -> game.getSettings().setTutorials(false));
        GameHarness.run(() -> game.goToMapScreen(false));
    }

    /**
     * For each expected hat, waits for a ready Continue button plus a "Congrats!" label. It then
     * checks the first TextureRegionDrawable image: its region x must be 16 times the hat and its
     * y 48, so hat 3 gives x 48. Clicking Continue moves on to the next pop-up, and after the last
     * one the "=" button marks the map.
     */
    private static void readPopUps(DorbeMex game, int... hats) throws Exception {
        for (int hat : hats) {
            GameHarness.waitFor("a pop-up", () -> GameHarness.ready(GameHarness.button("Continue"))
                    && GameHarness.actors(Label.class).stream().anyMatch(l -> "Congrats!".contentEquals(l.getText())));
            TextureRegion shown = GameHarness.call(() -> ((TextureRegionDrawable) GameHarness.actors(Image.class).stream()
                    .filter(i -> i.getDrawable() instanceof TextureRegionDrawable).findFirst().get().getDrawable()).getRegion());
            assertEquals(16 * hat, shown.getRegionX(), "hat " + hat);
            assertEquals(48, shown.getRegionY());
            GameHarness.click("Continue");
        }
        GameHarness.waitFor("the map", () -> GameHarness.button("=") != null);
    }

    @Test
    void eachHatUnlockShowsItsPopUpChainedWhenSeveralComeAtOnce() throws Exception {
        DorbeMex game = GameHarness.start();
        FileData file = GameHarness.openMap(8);
        Array<String> bigCoins = new Array<>();
        for (String level : LevelNames.LEVELS) {
            // Builds the keys level:0, level:1 and level:2 for every level name.
            for (int area = 0; area < 3; area++) bigCoins.add(level + ":" + area);
        }
        GameHarness.run(() -> {
            file.setProgress(9);
            // Keeps only the first 21 keys before recording them as collected big coins.
            bigCoins.truncate(21);
            file.updateCollectedBigCoins(bigCoins);
            for (int pattern = 1; pattern < 13; pattern++) file.unlockPattern(pattern);
            for (int x = 0; x < 4; x++) {
                // Unlocks twelve hats, x 0 to 3 by y 0 to 2.
                for (int y = 0; y < 3; y++) file.unlockHat(new Vector2(x, y));
            }
            for (String level : LevelNames.LEVELS) {
                file.updateLevelData(level, new Json().fromJson(LevelStats.class, "{time:1000,deaths:0}"), true);
            }
        });
        // All four at once, on returning to the map from a level.
        GameHarness.loadLevel("forest1");
        GameHarness.click("||");
        GameHarness.click("Quit");
        GameHarness.click("Yes");
        // The four pop-ups must appear one after another, checked in the order 0, 1, 2, 3.
        readPopUps(game, 0, 1, 2, 3);
        assertEquals(new Vector2(3, 3), file.getCurrentHat());
        assertEquals(17, file.getUnlockedHats().size);

        // Buying the last item in the shop unlocks the "bought everything" hat.
        GameHarness.run(() -> {
            // With both hats removed, buying the one at 3,2 should bring back the one at 2,3
            // through its own pop-up.
            file.getUnlockedHats().removeValue(new Vector2(2, 3), false);
            file.getUnlockedHats().removeValue(new Vector2(3, 2), false);
            // Adds 100 coins under "sewers" so the purchase can be paid for.
            file.changeCoins("sewers", 100);
        });
        // The tenth ImageButton on the map leads to the pond, which shows a Customize button.
        GameHarness.click(GameHarness.call(() -> GameHarness.actors(ImageButton.class)).get(9));
        GameHarness.waitFor("the pond", () -> GameHarness.button("Customize") != null);
        GameHarness.run(() -> game.getSaveData().getCurrentFile().setProgress(9));
        GameHarness.click("Customize");
        GameHarness.click("Hats");
        GameHarness.clickNamed("hat:3.0:2.0");
        GameHarness.click("Buy");
        readPopUps(game, 2);
        assertTrue(file.getUnlockedHats().contains(new Vector2(2, 3), false));
        // Replaces slot 1 with a new FileData and sets progress 0 on the current file, so these
        // unlocks don't remain.
        GameHarness.run(() -> game.getSaveData().getFiles().put(1, new FileData()));
        GameHarness.run(() -> game.getSaveData().getCurrentFile().setProgress(0));
    }
}
