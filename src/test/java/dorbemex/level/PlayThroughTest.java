package dorbemex.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dorbemex.GameHarness;
import dorbemex.game.DorbeMex;
import dorbemex.gameobjects.Player;
import dorbemex.utils.LevelNames;

import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Plays each shipped level to its goal with real drags of the mouse. Each area has a short list of
 * drags for its world; after a death or on entering an area the list starts again.
 */
class PlayThroughTest {
    private static final Map<String, String[]> DRAGS = Map.of(
            "forest1", new String[]{"-300,300,60"},
            "forest", new String[]{"-400,100,60"},
            "river", new String[]{"-220,60,60", "-400,240,5", "-400,240,5"},
            "sewers", new String[]{"-220,60,150", "-200,40,150", "-400,260,60", "-400,100,60"});

    @Test
    void everyLevelCanBePlayedToItsGoalThroughAllItsAreas() throws Exception {
        DorbeMex game = GameHarness.start();
        GameHarness.run(() -> {
            game.getSaveData().getCurrentFile().setProgress(LevelNames.LEVELS.length - 1);
            game.getSettings().setTutorials(false);
        });
        for (String name : LevelNames.LEVELS) {
            String[] drags = DRAGS.getOrDefault(name, DRAGS.get(name.substring(0, name.length() - 1)));
            GameHarness.loadLevel(name);
            int areas = GameHarness.call(GameHarness::areaCount);
            Player player = GameHarness.player();
            TreeSet<Integer> entered = new TreeSet<>();
            int step = 0;
            int stuck = 0;
            for (int fling = 0; fling < 60 && !player.hasClearedLevel(); fling++) {
                GameHarness.waitFor("the frog to stand", () -> player.isOnGround() && !player.isDead() || player.hasClearedLevel());
                int area = GameHarness.call(() -> game.getLevel().getCurrentArea().getAreaNumber());
                int deaths = game.getLevel().getStats().getDeaths();
                float x = player.getPosition().x;
                entered.add(area);
                String[] drag = drags[Math.min(step, drags.length - 1)].split(",");
                GameHarness.fling(Integer.parseInt(drag[0]), Integer.parseInt(drag[1]));
                GameHarness.frames(Integer.parseInt(drag[2]));
                GameHarness.waitFor("the frog to land", () -> player.isOnGround() || player.isDead() || player.hasClearedLevel());
                GameHarness.waitFor("a respawn", () -> !player.isDead());
                int now = GameHarness.call(() -> game.getLevel().getCurrentArea().getAreaNumber());
                entered.add(now);
                boolean moved = now != area;
                step = moved || game.getLevel().getStats().getDeaths() > deaths ? 0 : step + 1;
                // Held up, say by a gate whose button was missed: start the area again, as a
                // player would after a fall.
                stuck = !moved && Math.abs(player.getPosition().x - x) < 0.5f ? stuck + 1 : 0;
                if (stuck == 4) {
                    GameHarness.run(player::kill);
                    stuck = 0;
                    step = 0;
                }
            }
            assertTrue(player.hasClearedLevel(), name + " was not cleared, the frog is at " + player.getPosition()
                    + " in area " + game.getLevel().getCurrentArea().getAreaNumber());
            assertEquals(areas, entered.size(), name + " areas entered " + entered);
        }
        // Clearing sewers3 beat the game; a fresh file keeps the hat pop-up out of later tests.
        GameHarness.run(() -> {
            game.getSaveData().getFiles().put(1, new dorbemex.persistence.FileData());
            game.getSaveData().getCurrentFile().setProgress(0);
            game.goToMapScreen(false);
        });
    }
}
