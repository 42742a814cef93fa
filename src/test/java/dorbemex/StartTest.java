package dorbemex;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import dorbemex.game.DorbeMex;

class StartTest {
    @Test
    void startsOnTheTitleScreenWithItsButtons() throws Exception {
        // The first start waits for the title screen; a later test may have left it elsewhere.
        DorbeMex game = GameHarness.start();
        GameHarness.run(game::goToTitleScreen);
        for (String text : new String[]{"Play", "Settings", "Credits"}) {
            assertNotNull(GameHarness.call(() -> GameHarness.button(text)), text);
        }
    }
}
