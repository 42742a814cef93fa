package dorbemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.audio.Music;

import dorbemex.game.Assets;
import dorbemex.game.DorbeMex;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The launcher starts DorbeMex with a fade to the title screen and its music. */
class StartTest {
    @Test
    void startsThroughTheLoadingFadeOnTheTitleScreenWithItsButtonsAndMusic() throws Exception {
        DorbeMex game = GameHarness.start();
        assertEquals(List.of("LoadingScreen", "TitleScreen"), GameHarness.startScreens);
        // A later test may have left the title screen.
        GameHarness.toTitle();
        for (String text : new String[]{"Play", "Settings", "Credits"}) {
            assertNotNull(GameHarness.call(() -> GameHarness.button(text)), text);
        }
        Music music = game.getAssets().get(Assets.TITLE_MUSIC);
        assertTrue(music.isPlaying() && music.isLooping());
    }
}
