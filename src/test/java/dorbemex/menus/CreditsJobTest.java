/*
 * Drives the credits screen from the title through GameHarness. It checks that the credits hold
 * still for their first two seconds and then start scrolling on their own. It then checks that a
 * touch drag stops the automatic scrolling once the pane's fling settles, and that Back returns to
 * the title screen.
 */
package dorbemex.menus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import dorbemex.GameHarness;
import dorbemex.game.DorbeMex;
import dorbemex.game.screens.TitleScreen;

import org.junit.jupiter.api.Test;

/** The credits scroll by themselves after 3 s, a drag stops them, Back leaves. */
class CreditsJobTest {

    @Test
    void creditsScrollAfterThreeSecondsUntilDraggedAndBackReturnsToTheTitle() throws Exception {
        DorbeMex game = GameHarness.start();
        GameHarness.toTitle();
        GameHarness.click("Credits");
        GameHarness.waitFor("the credits", () -> GameHarness.button("Back") != null);
        // The first ScrollPane on the stage is taken as the credits pane, and getScrollY reads 0
        // while it is at the top.
        ScrollPane pane = GameHarness.call(() -> GameHarness.actors(ScrollPane.class).get(0));
        // Two seconds is under the three-second delay, so the scroll position must still be
        // exactly 0 here.
        Thread.sleep(2000);
        assertEquals(0f, GameHarness.call(pane::getScrollY), "still before 3 s");
        GameHarness.waitFor("the credits to scroll", () -> pane.getScrollY() > 5);

        GameHarness.run(() -> {
            var input = Gdx.input.getInputProcessor();
            int x = Gdx.graphics.getWidth() / 2;
            int y = Gdx.graphics.getHeight() / 2;
            input.touchDown(x, y, 0, 0);
            // The drag moves 40 and then 80 pixels through the same input processor that a real
            // touch would reach.
            input.touchDragged(x, y + 40, 0);
            input.touchDragged(x, y + 80, 0);
            input.touchUp(x, y + 80, 0, 0);
        });
        // The pane's own fling after a drag lasts a second.
        Thread.sleep(1500);
        // The position is sampled after the fling and must move by less than 1 pixel over a
        // further second; if the auto-scroll were still running, the position would keep rising.
        float stopped = GameHarness.call(pane::getScrollY);
        Thread.sleep(1000);
        assertEquals(stopped, GameHarness.call(pane::getScrollY), 1f, "a drag stops the scrolling");

        GameHarness.click("Back");
        GameHarness.waitFor("the title", () -> GameHarness.button("Play") != null);
        assertTrue(game.getScreen() instanceof TitleScreen);
    }
}
