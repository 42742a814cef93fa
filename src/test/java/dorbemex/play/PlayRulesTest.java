/*
 * Checks the rules the play tests rest on, with no input. Player objects made on their own are
 * moved one step against tiles built by TileFactory, while LevelStats, LevelData, FileData and the
 * static LevelState are driven directly. step() builds a fresh frog, sets its place and velocity,
 * moves it once and resolves collisions, so each case is one frame against a fixed list of tiles.
 * Tests that need assets start the game and run on the render thread, and the others run on the
 * test thread.
 */
package dorbemex.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import dorbemex.GameHarness;
import dorbemex.game.Assets;
import dorbemex.game.DorbeMex;
import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.entities.BigCoin;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.gameobjects.tiles.TileType;
import dorbemex.gameobjects.tiles.factory.TileFactory;
import dorbemex.level.LevelState;
import dorbemex.level.LevelStats;
import dorbemex.persistence.FileData;
import dorbemex.persistence.LevelData;

import org.junit.jupiter.api.Test;

/** The rules the play jobs rest on. */
class PlayRulesTest {
    /**
     * The same UNIT as in PlayJobTest: horizontal speed for each whole unit of jump distance.
     */
    private static final float UNIT = (float) Math.sqrt(0.0015625000232830644);
    /**
     * Gravity per step; a jump h high starts at the speed sqrt(2 × h × GRAVITY).
     */
    private static final float GRAVITY = 1f / 32;

    /** A frog at a place with a velocity, moved one step against the given tiles. */
    private static Player step(DorbeMex game, float x, float y, float vx, float vy, Tile... tiles) {
        Player player = new Player(game.getAssets(), game.getSettings(), game.getSaveData());
        player.setPosition(x, y);
        player.changeVelocity(vx, vy);
        // The frog moves first and only then meets the tiles, so each case is one step into a tile
        // and the push back out of it.
        player.move(1);
        player.checkTileCollisions(new Array<>(tiles));
        return player;
    }

    private static Tile tile(DorbeMex game, float x, float y, TileType type) {
        // Tiles are made from the current tileset; the two zeros are passed on to create as they
        // stand.
        return new TileFactory(game.getAssets().getCurrentTileset()).create(new Vector2(x, y), 0, 0, type);
    }

    private static Vector2 velocity(Player player) throws Exception {
        return new Vector2((Vector2) GameHarness.field(player, "velocity"));
    }

    @Test
    void theFrogLandsStopsSticksDiesAndClearsAsItsTilesSay() throws Exception {
        DorbeMex game = GameHarness.start();
        GameHarness.run(() -> {
            // Falling onto ground lands; a jump then goes 0.8 of the drag, rounded.
            Player landed = step(game, 0, 1.1f, 0, -0.2f, tile(game, 0, 0, TileType.GROUND), tile(game, 1, 0, TileType.GROUND));
            assertTrue(landed.isOnGround());
            assertEquals(1f, landed.getPosition().y, 0.001f);
            // Drag (5, 7) at 0.8 gives 4 across and 5.6 up, rounded to 6; both are compared within
            // 1e-5 of the float maths.
            landed.jump(new Vector2(5, 7));
            assertEquals(4 * UNIT, velocity(landed).x, 1e-5);
            assertEquals((float) Math.sqrt(2 * 6 * GRAVITY), velocity(landed).y, 1e-5);
            // In the air a jump waits in the buffer instead.
            Player falling = step(game, 0, 5, 0, 0);
            falling.jump(new Vector2(5, 7));
            assertTrue(velocity(falling).y < 0);

            // Sticky ground scales the next jump by 3/4 and keeps it at least 1 high.
            Player sticky = step(game, 0, 1.0f, 0, -0.2f, tile(game, 0, 0, TileType.STICKY_GROUND), tile(game, 1, 0, TileType.STICKY_GROUND));
            assertTrue(sticky.isOnGround());
            // Drag (5, 1) gives 5 × 0.8 × 3/4 = 3 across and 1 × 0.8 × 3/4 = 0.6 up, which is
            // raised to the floor of 1.
            sticky.jump(new Vector2(5, 1));
            assertEquals(3 * UNIT, velocity(sticky).x, 1e-5);
            assertEquals((float) Math.sqrt(2 * GRAVITY), velocity(sticky).y, 1e-5);

            // A platform catches the frog from above and lets it through from below.
            assertTrue(step(game, 0, 1.1f, 0, -0.2f, tile(game, 0, 0, TileType.PLATFORM)).isOnGround());
            // From -1.5 the frog moves up 0.5 to -1.0, below the platform at 0; it ends above its
            // start and not on ground.
            Player rising = step(game, 0, -1.5f, 0, 0.5f, tile(game, 0, 0, TileType.PLATFORM));
            assertFalse(rising.isOnGround());
            assertTrue(rising.getPosition().y > -1.5f);

            // A sticky wall holds the frog, a plain wall does not.
            Player wall = step(game, 0, 0, 0.3f, 0, tile(game, 2.2f, 0, TileType.STICKY_WALL), tile(game, 2.2f, 1, TileType.STICKY_WALL));
            assertEquals(Player.JumpMode.LEFT_WALL, wall.getJumpMode());
            assertEquals(0.2f, wall.getPosition().x, 0.001f);
            Player plain = step(game, 0, 0, 0.3f, 0, tile(game, 2.2f, 0, TileType.GROUND), tile(game, 2.2f, 1, TileType.GROUND));
            assertEquals(Player.JumpMode.GROUND, plain.getJumpMode());
            assertEquals(0.2f, plain.getPosition().x, 0.001f);

            // Spikes kill only from the side they point to.
            assertTrue(step(game, 0, 0.6f, 0, -0.3f, tile(game, 0, 0, TileType.SPIKE_UP), tile(game, 1, 0, TileType.SPIKE_UP)).isDead());
            // SPIKE_LEFT and SPIKE_RIGHT each kill only when met from the side they point to: the
            // frog moving right into SPIKE_LEFT and moving left into SPIKE_RIGHT, while the
            // reverse approaches leave it alive.
            assertTrue(step(game, 0, 0, 0.4f, 0, tile(game, 1.6f, 0, TileType.SPIKE_LEFT)).isDead());
            assertFalse(step(game, 3, 0, -0.4f, 0, tile(game, 2.0f, 0, TileType.SPIKE_LEFT)).isDead());
            assertTrue(step(game, 3, 0, -0.4f, 0, tile(game, 2.2f, 0, TileType.SPIKE_RIGHT)).isDead());
            assertFalse(step(game, 0, 0, 0.4f, 0, tile(game, 1.9f, 0, TileType.SPIKE_RIGHT)).isDead());
            // SPIKE_DOWN kills a frog rising into it from -1.2 but not one falling onto it from
            // 1.2.
            assertTrue(step(game, 0, -1.2f, 0, 0.3f, tile(game, 0, 0, TileType.SPIKE_DOWN), tile(game, 1, 0, TileType.SPIKE_DOWN)).isDead());
            assertFalse(step(game, 0, 1.2f, 0, -0.3f, tile(game, 0, 0, TileType.SPIKE_DOWN), tile(game, 1, 0, TileType.SPIKE_DOWN)).isDead());

            // Background tiles are passed through; a goal clears the level and is solid.
            assertFalse(step(game, 0, 1.1f, 0, -0.2f, tile(game, 0, 0, TileType.BACKGROUND)).isOnGround());
            // The same fall that passes through a background tile lands on a goal tile and marks
            // the level cleared.
            Player goal = step(game, 0, 1.1f, 0, -0.2f, tile(game, 0, 0, TileType.GOAL));
            assertTrue(goal.hasClearedLevel() && goal.isOnGround());
        });
    }

    @Test
    void twoBigCoinsInOneAreaAreSavedAsTwoCoins() throws Exception {
        DorbeMex game = GameHarness.start();
        GameHarness.run(() -> {
            LevelStats stats = new LevelStats();
            FileData file = new FileData();
            Player frog = new Player(game.getAssets(), game.getSettings(), game.getSaveData());
            for (int x : new int[]{3, 9}) {
                // Both coins share area 0, the same stats and the same file; they differ only in
                // x.
                BigCoin coin = new BigCoin(new TextureRegion(game.getAssets().get(Assets.BIG_COINS), 0, 0, 16, 96),
                        x, 2, 0, stats, file, "forest1", game.getAssets(), game.getSettings());
                coin.onPlayerCollision(1, frog);
                coin.move(1);
            }
            file.updateCollectedBigCoins(stats.getCollectedBigCoins());
            // Each big coin adds 10 to the total, and the two are kept as two entries in the file
            // even though they share a level and an area.
            assertEquals(20, stats.getTotalCoins());
            assertEquals(2, file.getCollectedBigCoins().size);
        });
    }

    @Test
    void levelStatsCountTimeOnlyWhilePlayingAndEachCoinByArea() throws Exception {
        LevelStats stats = new LevelStats();
        Thread.sleep(30);
        // incrementTime(true) after 30 ms adds nothing; incrementTime(false) after another 30 ms
        // adds the elapsed time, checked with slack as at least 25 ms and under 1000 ms.
        stats.incrementTime(true);
        assertEquals(0, stats.getTime());
        Thread.sleep(30);
        stats.incrementTime(false);
        assertTrue(stats.getTime() >= 25 && stats.getTime() < 1000, "" + stats.getTime());
        // The same position in areas 0 and 1 counts as two coins, worth 1 and 10, for a total of
        // 11; (3, 5) in area 0 was never collected.
        stats.collectCoin(new Vector2(3, 4), 0, 1);
        stats.collectCoin(new Vector2(3, 4), 1, 10);
        stats.incrementDeaths();
        assertEquals(11, stats.getTotalCoins());
        assertTrue(stats.isCoinCollected(new Vector2(3, 4), 1));
        assertFalse(stats.isCoinCollected(new Vector2(3, 5), 0));
        // initialise clears coins, deaths and the collected set together.
        stats.initialise();
        assertEquals(0, stats.getTotalCoins() + stats.getDeaths());
        assertFalse(stats.isCoinCollected(new Vector2(3, 4), 0));
    }

    @Test
    void levelDataKeepsBestsFromClearsAndTotalsFromEveryAttempt() {
        Json json = new Json();
        LevelData data = new LevelData();
        // Json sets only time and deaths on each LevelStats; an uncleared run leaves both bests at
        // -1.
        data.updateData(json.fromJson(LevelStats.class, "{time:900,deaths:0}"), false);
        assertEquals(-1, data.getBestTime());
        assertEquals(-1, data.getBestDeaths());
        data.updateData(json.fromJson(LevelStats.class, "{time:5000,deaths:4}"), true);
        data.updateData(json.fromJson(LevelStats.class, "{time:7000,deaths:1}"), true);
        data.updateData(json.fromJson(LevelStats.class, "{time:100,deaths:9}"), false);
        assertTrue(data.isCleared());
        // Bests are taken field by field: 5000 ms from the first clear and 1 death from the
        // second, and the uncleared 100 ms run does not lower the best time. Totals add every run:
        // 900 + 5000 + 7000 + 100 = 13000 and 0 + 4 + 1 + 9 = 14.
        assertEquals(5000, data.getBestTime());
        assertEquals(1, data.getBestDeaths());
        assertEquals(13000, data.getTotalTime());
        assertEquals(14, data.getTotalDeaths());
    }

    @Test
    void theFileAdvancesOnlyOnTheNextLevelCapsCoinsAndUnlocksHatsInOrder() {
        FileData file = new FileData();
        file.setProgress(0);
        // Progress moves only when the cleared level is the next one: forest2 at 0 does nothing,
        // forest1 moves it to 1, and forest1 again does nothing.
        file.updateProgress("forest2");
        assertEquals(0, file.getProgress());
        file.updateProgress("forest1");
        file.updateProgress("forest1");
        assertEquals(1, file.getProgress());
        file.changeCoins("river", 990);
        // Coins are capped at 999, so 990 + 20 becomes 999, and taking 999 away then leaves 0.
        file.changeCoins("river", 20);
        assertEquals(999, (int) file.getCoins().get("river"));
        file.changeCoins("river", -999);
        assertEquals(0, (int) file.getCoins().get("river"));

        // Not beaten yet: nothing, whatever else is done.
        for (int i = 0; i < 21; i++) file.updateCollectedBigCoins(new Array<>(new String[]{"coin" + i}));
        assertEquals(-1, file.checkExtraHatUnlocks());
        file.setProgress(9);
        // At progress 9 one call gives unlock 0 and the next call gives 1, one unlock per call.
        assertEquals(0, file.checkExtraHatUnlocks());
        assertEquals(1, file.checkExtraHatUnlocks());
        // Buying everything is needed before the flawless hat, even with no deaths anywhere.
        assertEquals(-1, file.checkExtraHatUnlocks());
        // Patterns 1 to 12 and every hat in the 4 by 3 grid must be bought before unlock 2 comes.
        for (int pattern = 1; pattern < 13; pattern++) file.unlockPattern(pattern);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 3; y++) file.unlockHat(new Vector2(x, y));
        }
        assertEquals(2, file.checkExtraHatUnlocks());
        // A one-death clear of forest1 holds back unlock 3; lowering that level's best deaths to 0
        // through its own data then lets it through.
        file.updateLevelData("forest1", new Json().fromJson(LevelStats.class, "{time:1,deaths:1}"), true);
        assertEquals(-1, file.checkExtraHatUnlocks());
        file.getLevelData("forest1").updateData(new Json().fromJson(LevelStats.class, "{time:1,deaths:0}"), true);
        assertEquals(3, file.checkExtraHatUnlocks());
        assertEquals(-1, file.checkExtraHatUnlocks());
        // After unlock 3 the current hat is (3, 3).
        assertEquals(new Vector2(3, 3), file.getCurrentHat());
    }

    @Test
    void levelStatesAreStoredOnEnteringAnAreaAndRestoredOnDeath() {
        // LevelState is static, so it is reset first to keep states left by other tests out of
        // this one.
        LevelState.resetStates();
        LevelState.activateState(LevelState.StateColor.RED);
        LevelState.setTargetWaterLevel(4);
        LevelState.storeCurrentStates();
        LevelState.activateState(LevelState.StateColor.GREEN);
        LevelState.setTargetWaterLevel(9);
        LevelState.setCurrentWaterLevel(7);
        // Restoring brings back the stored colours and the target water level but leaves the
        // current water level at 7.
        LevelState.restorePreviousStates();
        assertTrue(LevelState.stateOn(LevelState.StateColor.RED));
        assertFalse(LevelState.stateOn(LevelState.StateColor.GREEN));
        assertEquals(4, LevelState.getTargetWaterLevel());
        assertEquals(7, LevelState.getCurrentWaterLevel(), "the current level is left to the water");
        LevelState.resetStates();
        // After resetStates, a restore finds RED off, so the reset cleared the stored states as
        // well.
        LevelState.restorePreviousStates();
        assertFalse(LevelState.stateOn(LevelState.StateColor.RED));
        assertEquals(LevelState.StateColor.BLUE, LevelState.StateColor.getColorFromString("b"));
        // An unknown name such as "x" falls back to RED.
        assertEquals(LevelState.StateColor.RED, LevelState.StateColor.getColorFromString("x"));
    }
}
