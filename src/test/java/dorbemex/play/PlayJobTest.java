/*
 * Plays levels through the live game with touch input and checks the results by reading private
 * fields and the frame buffer. flingVelocity places the frog, waits for it to stand still, sends
 * one drag to the screen's input processor and returns the velocity, which jump() predicts from a
 * rounded distance and height. The first test varies jump mode and sensitivity and counts white
 * pixels to see the aim arrow. The second watches blocks, generators, a gate and water in forest2,
 * river1 and sewers1, and the third checks the timer labels through the settings UI. Each test
 * ends by going back to the map.
 */
package dorbemex.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import dorbemex.GameHarness;
import dorbemex.game.DorbeMex;
import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.entities.Entity;
import dorbemex.gameobjects.entities.FloatingBlock;
import dorbemex.gameobjects.entities.Gate;
import dorbemex.gameobjects.entities.LooseBlock;
import dorbemex.gameobjects.entities.RiverBlock;
import dorbemex.gameobjects.entities.generator.DelayGenerator;
import dorbemex.gameobjects.entities.generator.GroupDelayGenerator;
import dorbemex.gameobjects.entities.generator.RespawnGenerator;
import dorbemex.level.LevelState;
import dorbemex.level.area.Direction;
import dorbemex.persistence.Settings;

import org.junit.jupiter.api.Test;

/** Flinging the frog, and the entities, deaths and timer of a level. */
class PlayJobTest {
    /**
     * Horizontal fling speed for each whole unit of rounded drag distance; PlayRulesTest uses the
     * same value.
     */
    private static final float UNIT = (float) Math.sqrt(0.0015625000232830644);

    /** Drags from the middle by (dx, dy), releases, and returns the frog's velocity just after. */
    private static Vector2 flingVelocity(Player player, int dx, int dy) throws Exception {
        // Every fling starts from the same spot, and the wait for ground and zero x speed means
        // the velocity returned comes from the fling alone.
        GameHarness.run(() -> player.respawn(new Vector2(2, 3)));
        GameHarness.waitFor("the frog to stand still", () -> player.isOnGround()
                && ((Vector2) GameHarness.field(player, "velocity")).x == 0);
        return GameHarness.call(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            // Press, drag and release run in one call, so no frame moves the frog between the
            // release and the read; the velocity is copied because the frog's own vector changes
            // as it moves.
            input.touchDown(640, 360, 0, 0);
            input.touchDragged(640 + dx, 360 + dy, 0);
            input.touchUp(640 + dx, 360 + dy, 0, 0);
            return new Vector2((Vector2) GameHarness.field(player, "velocity"));
        });
    }

    private static Vector2 jump(int distance, int height) {
        // A height h becomes the launch speed sqrt(2h/32), the same rule that GRAVITY gives in
        // PlayRulesTest; jump(5, 3) is (5 × UNIT, sqrt(6/32) ≈ 0.433).
        return new Vector2(distance * UNIT, (float) Math.sqrt(2 * height / 32f));
    }

    private static int whitePixels() throws Exception {
        return GameHarness.call(() -> {
            // The back buffer is read at its own pixel size, which can differ from the logical
            // window size.
            Pixmap frame = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
            int count = 0;
            // Every second pixel in each direction is tested, a quarter of the frame, which is
            // still enough to see the arrow appear.
            for (int x = 0; x < frame.getWidth(); x += 2) {
                for (int y = 0; y < frame.getHeight(); y += 2) {
                    // Pixels come back as RGBA8888, so shifting out the low byte drops alpha and
                    // leaves 0xffffff for pure white.
                    if ((frame.getPixel(x, y) >>> 8) == 0xffffff) count++;
                }
            }
            // The pixmap holds native memory, which is freed here on each call.
            frame.dispose();
            return count;
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> T entity(DorbeMex game, Class<T> type) throws Exception {
        // Returns the first entity of the type in the current area, or null if there is none; the
        // callers rely on the level having one.
        return GameHarness.call(() -> {
            for (Entity entity : game.getLevel().getCurrentEntities()) {
                if (type.isInstance(entity)) return (T) entity;
            }
            return null;
        });
    }

    @Test
    void flingsFollowTheModeAndSensitivityWithTheArrowShownWhileDragging() throws Exception {
        DorbeMex game = GameHarness.start();
        GameHarness.openMap(1);
        GameHarness.run(() -> game.getSettings().setTutorials(false));
        GameHarness.loadLevel("forest1");
        Player player = GameHarness.player();
        // Pull: dragging left and down flings right and up, 0.8 of the drag in units of 32 px.
        assertEquals(jump(5, 3), flingVelocity(player, -200, 100));
        // A tap with no drag is a small hop straight up.
        assertEquals(jump(0, 1), flingVelocity(player, 0, 0));
        // The drag that gave 200 × 0.8 / 32 = 5 across and 100 × 0.8 / 32 = 2.5, taken as 3, up is
        // now scaled by 1.5: 7.5 becomes 8 and 3.75 becomes 4.
        GameHarness.run(() -> game.getSettings().setJumpSensitivity(1.5f));
        assertEquals(jump(8, 4), flingVelocity(player, -200, 100));
        GameHarness.run(() -> {
            game.getSettings().setJumpSensitivity(1f);
            game.getSettings().setPullToJump(false);
        });
        // Flick: the fling follows the drag.
        assertEquals(jump(5, 3), flingVelocity(player, 200, -100));
        // With flick, a drag up the screen gives an upward fling, and the sign of the drag's x
        // sets the direction, so 200 to the left gives -5.
        assertEquals(jump(-5, 3), flingVelocity(player, -200, -100));
        GameHarness.run(() -> game.getSettings().setPullToJump(true));

        // The arrow shows while dragging and goes on release.
        GameHarness.waitFor("the frog to stand", () -> player.isOnGround());
        // The count is taken before the press, so the arrow is judged by a rise of more than 50
        // sampled pixels rather than by a fixed count.
        int before = whitePixels();
        GameHarness.run(() -> {
            Gdx.input.getInputProcessor().touchDown(640, 360, 0, 0);
            // The drag is held with no release, so the arrow is still drawn when the next frames
            // render.
            Gdx.input.getInputProcessor().touchDragged(440, 560, 0);
        });
        GameHarness.frames(3);
        int dragging = whitePixels();
        assertTrue(dragging > before + 50, before + " -> " + dragging);
        // The release also flings the frog, and the white count must then fall by more than 50.
        GameHarness.run(() -> Gdx.input.getInputProcessor().touchUp(440, 560, 0, 0));
        GameHarness.frames(3);
        assertTrue(whitePixels() < dragging - 50);
        GameHarness.run(() -> game.goToMapScreen(false));
    }

    @Test
    void blocksWaterButtonsGatesAndDeathsActAsTheirClassesSay() throws Exception {
        DorbeMex game = GameHarness.start();
        GameHarness.openMap(8);
        // A loose block drops once the frog has stood on it and left.
        GameHarness.loadLevel("forest2");
        Player player = GameHarness.player();
        LooseBlock loose = entity(game, LooseBlock.class);
        float looseY = loose.getPosition().y;
        GameHarness.run(() -> player.respawn(new Vector2(19, 4)));
        GameHarness.waitFor("the frog on the block", () -> player.isOnGround());
        GameHarness.fling(-400, 100);
        // It drops onto the spikes in the pit below.
        GameHarness.waitFor("the block to fall", () -> loose.getPosition().y == 1.5f);
        // Shows that the block fell to 1.5 rather than starting there.
        assertTrue(looseY > 1.5f);

        // River: a floating block sinks under the frog, river blocks drift left, generators spawn
        // them, and the water kills.
        GameHarness.loadLevel("river1");
        // These references date from before the frog's death, and every wait that uses them ends
        // before that death.
        FloatingBlock floating = entity(game, FloatingBlock.class);
        RiverBlock river = entity(game, RiverBlock.class);
        float riverX = river.getPosition().x;
        GameHarness.run(() -> player.respawn(new Vector2(21, 7)));
        GameHarness.waitFor("the frog on the floating block", () -> player.isOnGround());
        float restY = floating.getPosition().y;
        GameHarness.waitFor("the floating block to sink", () -> floating.getPosition().y < restY - 0.1f);
        GameHarness.waitFor("the river block to drift left", () -> river.getPosition().x < riverX - 1);
        GameHarness.waitFor("the frog to sink into the water", () -> player.isDead());
        GameHarness.waitFor("a respawn", () -> !player.isDead());
        assertEquals(1, game.getLevel().getStats().getDeaths());
        // The frog comes back at (2, 4), not at the (21, 7) it was put at, so a death uses the
        // level's own respawn point.
        assertEquals(new Vector2(2, 4), GameHarness.call(() -> new Vector2(player.getPosition())));
        // Entities are built again on respawn; the generator spawns another block after its delay.
        DelayGenerator generator = entity(game, DelayGenerator.class);
        // The generator's private entities list grows as it spawns; two or more means it spawned
        // again after the first block.
        GameHarness.waitFor("a second river block", () -> ((Array<?>) GameHarness.field(generator, "entities")).size >= 2);

        // The second area: a group generator spawns its whole list at once and again after its
        // delay; a respawn generator starts its block over once it has sunk.
        GameHarness.run(() -> game.getLevel().changeArea(1, Direction.RIGHT));
        GroupDelayGenerator group = entity(game, GroupDelayGenerator.class);
        RespawnGenerator respawn = entity(game, RespawnGenerator.class);
        // Exactly two right on entry shows that the whole list spawned at once; the wait for four
        // or more shows a second batch.
        assertEquals(2, GameHarness.call(() -> ((Array<?>) GameHarness.field(group, "entities")).size));
        GameHarness.waitFor("a second group", () -> ((Array<?>) GameHarness.field(group, "entities")).size >= 4);
        // The same block object is kept, and the wait below passes only when this very block is
        // alive again and back past x 40, so the generator restarts it rather than adding a new
        // one.
        RiverBlock respawned = (RiverBlock) GameHarness.call(() -> ((Array<?>) GameHarness.field(respawn, "entities")).get(0));
        GameHarness.waitFor("the block to cross the river", () -> respawned.getPosition().x < 15);
        GameHarness.waitFor("the block to start over", () -> respawned.isAlive() && respawned.getPosition().x > 40);

        // Sewers: the red button lowers the water and lifts the gate; a death restores the states
        // the area was entered with.
        GameHarness.loadLevel("sewers1");
        Gate gate = entity(game, Gate.class);
        float gateY = gate.getPosition().y;
        GameHarness.run(() -> player.respawn(new Vector2(8, 5)));
        GameHarness.waitFor("the button", () -> LevelState.stateOn(LevelState.StateColor.RED));
        // The gate must rise at least 20 units above where it was at load.
        GameHarness.waitFor("the gate to open", () -> gate.getPosition().y >= gateY + 20);
        GameHarness.waitFor("the water to fall", () -> LevelState.getCurrentWaterLevel() == 0);
        GameHarness.run(player::kill);
        GameHarness.waitFor("a respawn", () -> game.getLevel().getStats().getDeaths() == 1 && !player.isDead());
        assertFalse(LevelState.stateOn(LevelState.StateColor.RED));
        assertEquals(3, LevelState.getTargetWaterLevel());
        // The gate is looked up again because a death builds the entities anew; after ten frames
        // it sits at its height from the load, so the lift was undone.
        Gate reloaded = entity(game, Gate.class);
        GameHarness.frames(10);
        assertEquals(gateY, reloaded.getPosition().y);
        // Only the target is back at once; the test waits for the current level to reach 3 again.
        GameHarness.waitFor("the water to rise again", () -> LevelState.getCurrentWaterLevel() == 3);
        GameHarness.run(() -> game.goToMapScreen(false));
    }

    @Test
    void theTimerLabelsFollowTheTimerSetting() throws Exception {
        DorbeMex game = GameHarness.start();
        GameHarness.openMap(1);
        GameHarness.loadLevel("forest2");
        // The labels and their table are private fields of the screen, read once, so the same
        // actors are checked for each setting.
        Table table = GameHarness.call(() -> (Table) GameHarness.field(game.getScreen(), "timeLabelTable"));
        Actor fileTime = GameHarness.call(() -> (Actor) GameHarness.field(game.getScreen(), "fileTimeLabel"));
        Actor levelTime = GameHarness.call(() -> (Actor) GameHarness.field(game.getScreen(), "levelTimeLabel"));
        // Each row names the option button, then whether the file time label and the level time
        // label should sit in the table.
        String[][] cases = {{"File", "true", "true"}, {"Level", "false", "true"}, {"Off", "false", "false"}};
        for (String[] c : cases) {
            GameHarness.click("||");
            GameHarness.click("Settings");
            GameHarness.click("UI");
            // For Off the second button with that text is taken; for the others the first is
            // taken.
            GameHarness.click(GameHarness.call(() -> GameHarness.buttons(c[0])).get(c[0].equals("Off") ? 1 : 0));
            GameHarness.click("Confirm");
            GameHarness.waitFor("the pause menu", () -> GameHarness.button("Continue") != null);
            // A label counts as shown when the table is its parent.
            assertEquals(Boolean.parseBoolean(c[1]), GameHarness.call(() -> fileTime.getParent() == table), c[0]);
            assertEquals(Boolean.parseBoolean(c[2]), GameHarness.call(() -> levelTime.getParent() == table), c[0]);
            GameHarness.click("Continue");
        }
        GameHarness.run(() -> {
            game.getSettings().setTimer(Settings.TimerMode.OFF);
            game.getSettings().save();
            game.goToMapScreen(false);
        });
    }
}
