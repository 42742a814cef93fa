/*
 * Loads each level of LevelNames.LEVELS through the harness, visits each of its areas and gathers
 * the tile types, the entity classes from both live entities and stored entity data, the areas
 * holding a BigCoin, and a value from each Gate's y field. Per level it checks for ground, a goal,
 * both coin kinds and the entity classes tied to its world; across all levels it checks the full
 * TileType set, the count of big-coin areas and the gate values.
 */
package dorbemex.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.utils.JsonReader;

import dorbemex.GameHarness;
import dorbemex.game.DorbeMex;
import dorbemex.gameobjects.entities.BigCoin;
import dorbemex.gameobjects.entities.Entity;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.gameobjects.tiles.TileType;
import dorbemex.level.area.Direction;
import dorbemex.utils.LevelNames;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class LevelsTest {
    /**
     * A level must hold all of these exactly when its world is river; other worlds may hold some
     * of them but not the whole set.
     */
    private static final List<String> RIVER = List.of("Water", "FloatingBlock", "RiverBlock",
            "DelayGenerator", "GroupDelayGenerator", "RespawnGenerator");
    /**
     * Same rule for sewers: the whole set appears only in sewers levels.
     */
    private static final List<String> SEWERS = List.of("Button", "Gate", "Water", "WaterLevelChange", "StateReset");

    @Test
    void everyLevelLoadsWithTilesAGoalAndTheEntitiesOfItsWorld() throws Exception {
        DorbeMex game = GameHarness.start();
        GameHarness.run(() -> game.getSaveData().getCurrentFile().setProgress(0));
        Set<TileType> types = EnumSet.noneOf(TileType.class);
        // Keys are "level:area", so an area counts once however many big coins it holds: two in
        // forest1 area 0 add only "forest1:0".
        Set<String> bigCoins = new HashSet<>();
        Set<String> gateDirections = new HashSet<>();
        for (String name : LevelNames.LEVELS) {
            GameHarness.loadLevel(name);
            Set<String> classes = new HashSet<>();
            Set<TileType> levelTypes = EnumSet.noneOf(TileType.class);
            GameHarness.run(() -> {
                Level level = game.getLevel();
                // areaCount leaves area 0 loaded, so the loop starts from the level's first area.
                int areas = GameHarness.areaCount();
                for (int area = 0; area < areas; area++) {
                    level.changeArea(area, Direction.RIGHT);
                    for (Tile tile : level.getCurrentTiles()) levelTypes.add(tile.getType());
                    for (Entity entity : level.getCurrentEntities()) {
                        classes.add(entity.getClass().getSimpleName());
                        if (entity instanceof BigCoin) bigCoins.add(name + ":" + area);
                    }
                    // The stored entity data is read too, so a class counts if either the live
                    // entities or the data strings hold it.
                    for (String data : level.getCurrentArea().getEntityData()) {
                        var json = new JsonReader().parse(data);
                        classes.add(json.getString("class"));
                        // The y value is a JSON array; its element at index 1 is collected, and
                        // six distinct values are expected at the end.
                        if (json.getString("class").equals("Gate")) gateDirections.add(json.get("y").getString(1));
                    }
                }
                // Leaves the level on its first area again before the next one loads.
                level.changeArea(0, Direction.RIGHT);
            });
            assertTrue(levelTypes.contains(TileType.GROUND) && levelTypes.contains(TileType.GOAL), name + " " + levelTypes);
            assertTrue(classes.contains("Coin") && classes.contains("BigCoin"), name + " " + classes);
            types.addAll(levelTypes);
            // The world is the name without its last character, "forest2" giving "forest", so
            // level numbers must be one digit.
            String world = name.substring(0, name.length() - 1);
            assertEquals(world.equals("river"), classes.containsAll(RIVER), name + " " + classes);
            assertEquals(world.equals("sewers"), classes.containsAll(SEWERS), name + " " + classes);
            assertEquals(name.equals("forest2") || name.equals("forest3"), classes.contains("LooseBlock"), name);
            // Stricter than the RIVER rule, which only bars the whole set: neither of these two
            // may appear at all outside river levels.
            if (!world.equals("river")) assertFalse(classes.contains("RiverBlock") || classes.contains("FloatingBlock"), name);
        }
        assertEquals(EnumSet.allOf(TileType.class), types);
        assertEquals(21, bigCoins.size());
        assertEquals(Set.of("l", "r", "u", "d", "i", "o"), gateDirections);
        // Leaves the last level for the map screen, so the shared game is not left inside a level.
        GameHarness.run(() -> game.goToMapScreen(false));
    }
}
