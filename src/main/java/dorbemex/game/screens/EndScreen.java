/*
 * Shows a thank-you screen with the current save file's time and death count, and a Next button
 * that fades the stage out and then hands the screen over to a credits menu. show() resets the
 * credits menu, refreshes both stats from the current file and puts the stage's alpha back to 1,
 * so the screen works again after an earlier fade-out. render() checks the showCredits flag to
 * choose what to run: the stage while it is false, otherwise the credits menu. Once the menu
 * reports that it is done, the game goes to the file select screen.
 */
package dorbemex.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import dorbemex.game.Assets;
import dorbemex.game.DorbeMex;
import dorbemex.ui.menus.CreditsMenu;
import dorbemex.utils.FormatUtils;

public class EndScreen implements Screen {
    private final DorbeMex game;

    private final Stage stage;
    private final Label timeLabel, deathsLabel;
    private final CreditsMenu creditsMenu;

    /**
     * Set only by the last step of the Next button's fade sequence and cleared in show(); render()
     * reads it to pick between the stage and the credits menu.
     */
    private boolean showCredits;

    public EndScreen(DorbeMex game) {
        this.game = game;

        // Every size below is in world units of this 300 by 180 viewport, not in pixels.
        stage = new Stage(new ExtendViewport(300.0f, 180.0f));
        creditsMenu = new CreditsMenu(game.getAssets(), "Next");

        float buttonWidth = 64.0f;
        float buttonHeight = 20.0f;
        float padSize = 4.0f;

        Table root = new Table();
        root.setFillParent(true);
        stage.addActor(root);

        Label endLabel = new Label("Thank you for playing!", game.getAssets().get(Assets.UI_SKIN), "bold");
        endLabel.setAlignment(Align.center);
        root.add(endLabel).center();

        Table statsContainer = new Table();
        root.row();
        root.add(statsContainer).center().padTop(padSize * 4);

        timeLabel = new Label("Time: ", game.getAssets().get(Assets.UI_SKIN), "bold");
        statsContainer.add(timeLabel).left();
        deathsLabel = new Label("Deaths: ", game.getAssets().get(Assets.UI_SKIN), "bold");
        statsContainer.row();
        statsContainer.add(deathsLabel).left().padTop(padSize);

        TextButton nextButton = new TextButton("Next", game.getAssets().get(Assets.UI_SKIN));
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The flag is set only after the 0.3 second fade ends, so the stage keeps drawing
                // while it fades to black before the credits take over.
                stage.getRoot().addAction(
                    Actions.sequence(
                            Actions.fadeOut(0.3f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    creditsMenu.show();
                                    showCredits = true;
                                }
                            })
                    )
                );
            }
        });
        root.row();
        root.add(nextButton).width(buttonWidth).height(buttonHeight).padTop(padSize * 2);
    }


    @Override
    public void render(float delta) {
        ScreenUtils.clear(Color.BLACK);

        if (!showCredits) {
            stage.act(delta);
            stage.getViewport().apply();
            stage.draw();
        } else {
            creditsMenu.update(delta);
            // Checked right after update(), so on the frame where the menu asks to leave, the
            // screen changes and the menu is not drawn.
            if (creditsMenu.exitCredits()) {
                game.goToFileSelectScreen();
            } else {
                creditsMenu.draw();
            }
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {
        creditsMenu.reset();

        showCredits = false;

        Gdx.input.setInputProcessor(stage);

        // The whole-run time from the current file, formatted with or without milliseconds as the
        // settings say.
        timeLabel.setText("Time:    " + FormatUtils.formatTime(
                game.getSaveData().getCurrentFile().getTime(),
                game.getSettings().useMilliseconds()
        ));
        deathsLabel.setText("Deaths: " + game.getSaveData().getCurrentFile().getDeaths());

        // The Next fade leaves the root's alpha at 0; this instant alpha action restores it on the
        // next act(), so the stats are visible when the screen is shown again.
        stage.getRoot().addAction(Actions.alpha(1f));
    }

    @Override
    public void hide() {

    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
        // Both are resized because render() may draw either one, depending on the flag.
        creditsMenu.resize(width, height);
    }

    @Override
    public void dispose() {
        stage.dispose();
        creditsMenu.dispose();
    }
}
