/*
 * Checks which stories play at which progress and which screen follows each, by tapping through
 * the StoryScreen and reading its first label. readStory waits for the story, then records each
 * line and taps the centre until the screen changes. clearThenNext sets the progress, loads a
 * level, reaches the goal and presses Next, so the story chosen follows that progress. The first
 * test goes from forest1 to sewers1 on a file at progress 0; the second clears sewers3 and follows
 * the end screen, the credits and the file select.
 */
package dorbemex.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import dorbemex.GameHarness;
import dorbemex.game.DorbeMex;
import dorbemex.game.screens.EndScreen;
import dorbemex.game.screens.FileSelectScreen;
import dorbemex.game.screens.StoryScreen;
import dorbemex.game.screens.gamescreen.GameScreen;
import dorbemex.game.screens.mapscreen.MapScreen;
import dorbemex.persistence.FileData;
import dorbemex.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The stories between levels, and the end of the game. */
class StoryJobTest {

    private static String storyText() throws Exception {
        // The first Label actor is taken as the story's text.
        return GameHarness.call(() -> GameHarness.actors(Label.class).get(0).getText().toString());
    }

    /** Clicks through a story and returns its lines. */
    private static List<String> readStory(DorbeMex game) throws Exception {
        // The input processor must also be set, so that the taps below reach the story.
        GameHarness.waitFor("a story", () -> game.getScreen() instanceof StoryScreen && Gdx.input.getInputProcessor() != null);
        List<String> lines = new ArrayList<>();
        while (GameHarness.call(() -> game.getScreen() instanceof StoryScreen)) {
            String line = storyText();
            lines.add(line);
            // A tap at the centre of the window moves the story on by one line.
            GameHarness.run(() -> GameHarness.touch(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2));
            // The wait ends when the text changes or the story screen is gone, so the last tap,
            // which leaves the screen, also ends the loop.
            GameHarness.waitFor("the next line", () -> !(game.getScreen() instanceof StoryScreen)
                    || !line.equals(GameHarness.actors(Label.class).get(0).getText().toString()));
        }
        return lines;
    }

    private static void clearThenNext(DorbeMex game, String level, int progress) throws Exception {
        // Progress is set before the load; forest3 at 2 leaves the file at 3 after its clear.
        GameHarness.run(() -> game.getSaveData().getCurrentFile().setProgress(progress));
        GameHarness.loadLevel(level);
        GameHarness.reachGoal();
        GameHarness.click("Next");
    }

    @Test
    void storiesPlayAtTheirProgressAndAClickAdvancesThem() throws Exception {
        DorbeMex game = GameHarness.start();
        GameHarness.run(() -> game.getSettings().setTutorials(false));
        FileData file = GameHarness.openMap(0);
        // Before forest1, started from the map, where the furthest level is already selected.
        GameHarness.click(GameHarness.call(() -> GameHarness.actors(ImageButton.class).get(0)));
        assertEquals(List.of("In the middle of the forest,\na frog embarks on an adventure..."), readStory(game));
        GameHarness.waitFor("forest1", () -> game.getScreen() instanceof GameScreen && "forest1".equals(game.getLevel().getLevelName()));

        // After forest3 the story leads to the map.
        clearThenNext(game, "forest3", 2);
        List<String> lines = readStory(game);
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("The frog reaches the end"));
        GameHarness.waitFor("the map", () -> game.getScreen() instanceof MapScreen);
        assertEquals(3, file.getProgress());

        // Before river1 and before sewers1; forest2 at progress 3 has none.
        GameHarness.run(() -> game.loadStory("river1", true));
        assertEquals(2, readStory(game).size());
        GameHarness.waitFor("river1", () -> game.getScreen() instanceof GameScreen && "river1".equals(game.getLevel().getLevelName()));
        GameHarness.run(() -> game.goToMapScreen(false));
        GameHarness.run(() -> game.loadStory("forest2", true));
        GameHarness.waitFor("forest2", () -> game.getScreen() instanceof GameScreen && "forest2".equals(game.getLevel().getLevelName()));

        // After river3, then before sewers1.
        clearThenNext(game, "river3", 5);
        assertEquals(4, readStory(game).size());
        GameHarness.waitFor("the map", () -> game.getScreen() instanceof MapScreen);
        GameHarness.run(() -> game.loadStory("sewers1", true));
        assertTrue(readStory(game).get(0).startsWith("Suddenly"));
        GameHarness.waitFor("sewers1", () -> game.getScreen() instanceof GameScreen && "sewers1".equals(game.getLevel().getLevelName()));
        GameHarness.run(() -> game.goToMapScreen(false));
    }

    @Test
    void clearingTheLastLevelShowsTheEndThenCreditsThenTheFileSelect() throws Exception {
        DorbeMex game = GameHarness.start();
        FileData file = GameHarness.openMap(8);
        // sewers3 at progress 8 leads to the final story, then the end screen, and it moves
        // progress to 9.
        clearThenNext(game, "sewers3", 8);
        List<String> lines = readStory(game);
        assertEquals("To be continued...", lines.get(lines.size() - 1));
        GameHarness.waitFor("the end screen", () -> game.getScreen() instanceof EndScreen && GameHarness.button("Next") != null);
        List<String> labels = GameHarness.labels();
        assertTrue(labels.contains("Thank you for playing!"));
        // The end screen shows the file's total deaths and time, with the time formatted by the
        // milliseconds setting after "Time:" and four spaces.
        assertTrue(labels.contains("Deaths: " + file.getDeaths()), labels.toString());
        assertTrue(labels.contains("Time:    " + FormatUtils.formatTime(file.getTime(), game.getSettings().useMilliseconds())), labels.toString());
        assertEquals(9, file.getProgress());

        GameHarness.click("Next");
        // The credits are recognised by a label that reads Credits.
        GameHarness.waitFor("the credits", () -> GameHarness.actors(Label.class).stream()
                .anyMatch(l -> "Credits".contentEquals(l.getText())));
        GameHarness.click("Next");
        GameHarness.waitFor("the file select", () -> game.getScreen() instanceof FileSelectScreen);
        GameHarness.run(() -> game.getSaveData().getFiles().put(1, new FileData()));
    }
}
