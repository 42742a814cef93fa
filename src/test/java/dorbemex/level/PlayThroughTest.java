package dorbemex.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.math.Vector2;

import dorbemex.GameHarness;
import dorbemex.game.DorbeMex;
import dorbemex.gameobjects.Player;
import dorbemex.utils.LevelNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Plays each shipped level to its goal with real drags of the mouse, as a player who adapts. From
 * each spot the frog stands still on, the bot tries its world's drags in turn until one takes the
 * frog further than it has been since it entered the area or last respawned, and keeps using the
 * drag that did. Where every drag has failed from a spot, such as before a gate whose button was
 * missed, the frog is killed to start the area again, and each spot on the way takes its next drag.
 */
class PlayThroughTest {
    /**
     * Drags (dx, dy) from the middle of the window, in pull mode, in the order a world tries them:
     * hops and long low jumps first, then steeper and stronger ones, and a hop back to take a run.
     */
    private static final Map<String, int[][]> DRAGS = Map.of(
            "forest", new int[][]{{-400, 100}, {-400, 240}, {-300, 300}, {150, 60}, {-400, 400}, {-220, 60}},
            "river", new int[][]{{-220, 60}, {-360, 200}, {-400, 240}, {-300, 160}, {-400, 100}, {-400, 400}, {150, 60}},
            "sewers", new int[][]{{-220, 60}, {-400, 260}, {-200, 40}, {-400, 100}, {-400, 400}, {150, 60}});

    @Test
    void everyLevelCanBePlayedToItsGoalThroughAllItsAreas() throws Exception {
        DorbeMex game = GameHarness.start();
        GameHarness.run(() -> {
            game.getSaveData().getCurrentFile().setProgress(LevelNames.LEVELS.length - 1);
            game.getSettings().setTutorials(false);
        });
        // How many drags have failed from each spot: world, area and whole x. A world's levels
        // share their lessons.
        Map<String, Integer> failed = new HashMap<>();
        for (String name : LevelNames.LEVELS) {
            String world = name.substring(0, name.length() - 1);
            int[][] drags = DRAGS.get(world);
            GameHarness.loadLevel(name);
            int areas = GameHarness.call(GameHarness::areaCount);
            Player player = GameHarness.player();
            TreeSet<Integer> entered = new TreeSet<>();
            // The spots flung from since the last respawn or change of area.
            List<String> path = new ArrayList<>();
            String spot = null;
            int area = -1;
            int deaths = 0;
            float best = 0;
            for (int fling = 0; fling < 200; fling++) {
                // Still: no slide left under it, or held by a sticky wall.
                GameHarness.waitFor("the frog to stand still", () -> player.hasClearedLevel() || player.isOnGround()
                        && !player.isDead() && (player.getJumpMode() != Player.JumpMode.GROUND
                        || ((Vector2) GameHarness.field(player, "velocity")).x == (float) GameHarness.field(player, "groundVelocity")));
                if (player.hasClearedLevel()) break;
                int now = GameHarness.call(() -> game.getLevel().getCurrentArea().getAreaNumber());
                int died = game.getLevel().getStats().getDeaths();
                float x = player.getPosition().x;
                entered.add(now);
                if (now != area || died != deaths) {
                    if (spot != null && now <= area) failed.merge(spot, 1, Integer::sum);
                    path.clear();
                    best = x;
                } else if (x > best + 0.5f) {
                    best = x;
                } else {
                    failed.merge(spot, 1, Integer::sum);
                }
                area = now;
                deaths = died;
                spot = world + area + "," + Math.round(x);
                int tries = failed.getOrDefault(spot, 0);
                // Twice round the list, as hops back bring the frog here again: a dead end. Start
                // the area again and go another way.
                if (tries >= 2 * drags.length) {
                    for (String used : path) failed.merge(used, 1, Integer::sum);
                    failed.remove(spot);
                    spot = null;
                    GameHarness.run(player::kill);
                    continue;
                }
                path.add(spot);
                int[] drag = drags[tries % drags.length];
                GameHarness.fling(drag[0], drag[1]);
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
