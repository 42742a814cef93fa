/*
 * Builds a three-area level in memory on the render thread, edits one area with adds, removals and
 * shifts of tiles, entities, respawn points and transitions, writes the level to local storage and
 * reads it into a fresh Level. The read areas are then checked against the edited ones, with whole
 * area strings compared section by section.
 */
package dorbemex.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import dorbemex.GameHarness;
import dorbemex.game.DorbeMex;
import dorbemex.gameobjects.tiles.TileType;
import dorbemex.level.area.Area;
import dorbemex.level.area.Direction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A level built or changed in memory is written to local storage and reads back the same. */
class LevelFileTest {

    /** Sections of an area string, with the items of each section sorted. */
    private static List<String> sections(String area) {
        List<String> result = new ArrayList<>();
        // String.split drops trailing empty strings, so an area string ending in '#' gives the
        // same sections as one without it.
        for (String section : area.split("#")) {
            String[] items = section.split(";");
            // Sorting makes the comparison ignore the order in which items were written: sections
            // 'b;a' and 'a;b' both become 'a;b'.
            Arrays.sort(items);
            result.add(String.join(";", items));
        }
        return result;
    }

    @Test
    void aLevelEditedInMemoryIsWrittenAndReadBackTheSame() throws Exception {
        DorbeMex game = GameHarness.start();
        // Level.load builds its tiles from the tileset of the level loaded last.
        GameHarness.run(() -> game.getSaveData().getCurrentFile().setProgress(0));
        GameHarness.loadLevel("forest1");
        GameHarness.run(() -> {
            Level level = new Level(game);
            level.reset();
            // After reset the level holds area 0; these two calls add the slots 1 and 2 filled
            // below, so three areas exist until area 0 is removed.
            level.addArea();
            level.addArea();

            // Built with number 7, this area's string starts '7#'; once written it sits first and
            // reads back as area 0, hence the '0#' rewrite in the check below.
            Area area = new Area(7);
            area.setWidth(50);
            area.setHeight(10);
            area.addTile(0, 0, 0, 0, TileType.GROUND);
            area.addTile(1, 0, 1, 0, TileType.PLATFORM);
            area.addTile(5, 5, 0, 1, TileType.GOAL);
            area.addTile(9, 9, 4, 0, TileType.SPIKE_UP);
            area.removeTile(9, 9);
            // The goal added at (5, 5) ends at (7, 6) after the shifts of 2 and 1, where the read
            // level is checked for it.
            area.shiftTilesHorizontal(2);
            area.shiftTilesVertical(1);
            area.addEntity("{class:StateReset,x:0,y:0,data:0}");
            area.addEntity("{class:LooseBlock,x:3,y:4,data:[\"0,0,AEG\",\"1,0,AEG\"]}");
            area.addEntity("{class:Coin,x:1,y:1,data:0}");
            // Removing the coin by its own string leaves the two entities counted after reading.
            area.removeEntity("{class:Coin,x:1,y:1,data:0}");
            area.addRespawnPoint(2, 1);
            area.addRespawnPoint(40, 1);
            area.addRespawnPoint(9, 9);
            area.removeRespawnPoint(9, 9);
            area.addTransition(1, 49, 1, 8, 0, Direction.RIGHT);
            area.addTransition(0, 10, 5, 3, 1, Direction.LEFT);
            area.addTransition(0, 4, 22, 2, 0, Direction.UP);
            assertTrue(area.removeTransition(4, 22, Direction.UP));
            level.setArea(1, area);

            Area emptied = new Area();
            emptied.addTile(1, 1, 0, 0, TileType.GROUND);
            emptied.addRespawnPoint(1, 1);
            emptied.clear();
            level.setArea(2, emptied);
            // Area 1 becomes area 0 and the emptied area becomes area 1.
            level.removeArea(0);
            level.writeLevel("j18-test");

            FileHandle file = Gdx.files.local("levels/j18-test.dorbemex");
            assertTrue(file.exists());
            Level read = new Level(game);
            read.setLevelName("j18-test");
            read.load();
            // The file is deleted before any assertion, so a failed check does not leave it in
            // local storage.
            file.delete();

            assertEquals(sections(area.getAreaAsString().replaceFirst("^7#", "0#")), sections(read.getCurrentArea().getAreaAsString()));
            assertEquals(TileType.GOAL, read.getCurrentArea().getTileMap().get(new com.badlogic.gdx.math.Vector2(7, 6)).getType());
            assertEquals(2, read.getCurrentEntities().size);
            read.changeArea(1, Direction.RIGHT);
            assertEquals("1#40#23#_#_#_#_", read.getCurrentArea().getAreaAsString());
            read.changeArea(2, Direction.RIGHT);
            // Asking for area 2 keeps area 1 current, the same behaviour the harness's areaCount
            // stops on, so a third area would show here as number 2.
            assertEquals(1, read.getCurrentArea().getAreaNumber(), "only two areas are left");
        });
    }
}
