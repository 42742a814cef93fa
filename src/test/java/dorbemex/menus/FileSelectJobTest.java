/*
 * Exercises the file select screen's three save slots through its buttons. Each check looks at
 * both the in-memory FileData objects and the JSON stored under the preference keys file1 to
 * file3. Each test first puts a fresh FileData in every slot and saves, so all slots show "New"
 * whatever earlier tests left behind. One test starts new files with Play. The other copies,
 * pastes, cancels and deletes in Options mode, and checks that each change reaches storage
 * straight away.
 */
package dorbemex.menus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import dorbemex.GameHarness;
import dorbemex.game.DorbeMex;
import dorbemex.game.screens.FileSelectScreen;
import dorbemex.game.screens.mapscreen.MapScreen;
import dorbemex.persistence.FileData;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The three save slots, new files, and copying and deleting files. */
class FileSelectJobTest {

    /**
     * Parses the stored JSON of one slot, read from the key "file" plus the slot number, e.g.
     * "file3" for slot 3.
     */
    private static JsonValue savedFile(int slot) throws Exception {
        return new JsonReader().parse(GameHarness.savedPreferences().getProperty("file" + slot));
    }

    private static void toFileSelect(DorbeMex game) throws Exception {
        GameHarness.toTitle();
        GameHarness.click("Play");
        // Waiting for the Options button as well as the screen type means the slot tables exist
        // before labels are read or buttons clicked.
        GameHarness.waitFor("the file select", () -> game.getScreen() instanceof FileSelectScreen
                && GameHarness.button("Options") != null);
    }

    private static void emptySlots(DorbeMex game) throws Exception {
        GameHarness.run(() -> {
            // A fresh FileData is an empty slot, and the save afterwards makes the stored copies
            // match the ones in memory.
            for (int slot = 1; slot <= 3; slot++) game.getSaveData().getFiles().put(slot, new FileData());
            game.getSaveData().save();
        });
    }

    @Test
    void playOnAnEmptySlotMakesANewFileAndOpensTheMap() throws Exception {
        DorbeMex game = GameHarness.start();
        emptySlots(game);
        toFileSelect(game);
        List<String> before = GameHarness.labels();
        assertTrue(before.containsAll(List.of("File 1", "File 2", "File 3")), before.toString());
        assertEquals(3, before.stream().filter("New"::equals).count(), before.toString());

        for (int slot : new int[]{1, 3}) {
            // Each slot has its own Play button, so index slot - 1 picks it: slot 1 is index 0 and
            // slot 3 is index 2.
            GameHarness.click(GameHarness.call(() -> GameHarness.buttons("Play")).get(slot - 1));
            GameHarness.waitFor("the map", () -> game.getScreen() instanceof MapScreen && GameHarness.button("Back") != null);
            // A new file starts at progress 0, both in memory and in its stored JSON.
            assertEquals(0, game.getSaveData().getCurrentFile().getProgress());
            assertEquals(0, savedFile(slot).getInt("progress"));
            GameHarness.click("Back");
            GameHarness.waitFor("the file select", () -> game.getScreen() instanceof FileSelectScreen
                    && GameHarness.button("Options") != null);
        }
        List<String> after = GameHarness.labels();
        // Slots 1 and 3, now at progress 0, show Forest-1 and a time of 0:00, which leaves slot 2
        // as the only "New".
        assertEquals(2, after.stream().filter("Forest-1"::equals).count(), after.toString());
        assertEquals(1, after.stream().filter("New"::equals).count(), after.toString());
        assertTrue(after.contains("0:00"), after.toString());
    }

    @Test
    void optionsCopyPasteAndDeleteFilesAndSaveAtOnce() throws Exception {
        DorbeMex game = GameHarness.start();
        emptySlots(game);
        // Slot 1 gets progress 4, 30 river coins and pattern 5, slot 2 gets progress 1, and slot 3
        // stays empty.
        GameHarness.run(() -> {
            FileData first = game.getSaveData().getFiles().get(1);
            first.setProgress(4);
            first.changeCoins("river", 30);
            first.unlockPattern(5);
            game.getSaveData().getFiles().get(2).setProgress(1);
            game.getSaveData().save();
        });
        toFileSelect(game);
        GameHarness.click("Options");
        // Copy slot 1; its own table shows "Copying..." and no Paste.
        GameHarness.click(GameHarness.call(() -> GameHarness.buttons("Copy")).get(0));
        assertTrue(GameHarness.labels().contains("Copying..."));
        // While slot 1 is being copied, Paste appears only on the other two slots, so index 1 of
        // those buttons is slot 3.
        assertEquals(2, GameHarness.call(() -> GameHarness.buttons("Paste")).size());
        // Paste into slot 3.
        GameHarness.click(GameHarness.call(() -> GameHarness.buttons("Paste")).get(1));
        FileData copy = game.getSaveData().getFiles().get(3);
        FileData original = game.getSaveData().getFiles().get(1);
        assertNotSame(original, copy);
        assertEquals(4, copy.getProgress());
        // The pasted progress is already in storage without any save button being pressed.
        assertEquals(4, savedFile(3).getInt("progress"));
        copy.changeCoins("river", 5);
        copy.unlockPattern(6);
        // Changing the copy's coins and patterns must leave the original with its 30 river coins
        // and with pattern 6 locked.
        assertEquals(30, (int) original.getCoins().get("river"), "the copy is deep");
        assertFalse(original.getUnlockedPatterns().get(6), "the copy is deep");
        // Progress 4 is shown as River-2, while slot 2's progress 1 is shown as Forest-2.
        assertTrue(GameHarness.labels().containsAll(List.of("River-2", "Forest-2")));

        // Copy then Cancel changes nothing, Delete empties slot 2.
        GameHarness.click("Options");
        GameHarness.click(GameHarness.call(() -> GameHarness.buttons("Copy")).get(1));
        GameHarness.click(GameHarness.call(() -> GameHarness.buttons("Cancel")).get(0));
        // Copy and Delete buttons are indexed by slot, so index 1 is slot 2, and the Cancel in
        // between must end copy mode without pasting anything.
        GameHarness.click(GameHarness.call(() -> GameHarness.buttons("Delete")).get(1));
        assertEquals(-1, game.getSaveData().getFiles().get(2).getProgress());
        // The default of -1 covers a stored file that has no progress key at all.
        assertEquals(-1, savedFile(2).getInt("progress", -1));
        assertEquals(1, GameHarness.labels().stream().filter("New"::equals).count());
        GameHarness.click("Options");
        GameHarness.click("Cancel");
        // Options followed by Cancel leaves options mode, which brings the Options button back.
        assertTrue(GameHarness.call(() -> GameHarness.button("Options") != null));
    }
}
