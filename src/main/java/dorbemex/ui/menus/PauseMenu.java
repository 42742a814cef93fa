/*
 * Builds the pause overlay for a running level from three scene2d tables: the pause list and two
 * yes/no confirmation dialogs, which take turns as the only actor on one shared stage. Most clicks
 * fade the stage root out over 0.3 seconds, swap in another table and fade back in. Continue and
 * both Yes buttons instead call the game screen at once to resume, restart or return to the map.
 * While the inSettings flag is set, update and draw go to a separate settings menu, and leaving it
 * calls show again to restore this stage's input and the pause list.
 */
package dorbemex.ui.menus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import dorbemex.game.Assets;
import dorbemex.game.screens.gamescreen.GameScreen;
import dorbemex.persistence.Settings;

/**
 * Basic pause menu.
 */
public class PauseMenu implements Menu {

    /**
     * Receives the resume, restart and quit requests, plus a UI refresh on every frame while
     * settings are open.
     */
    private final GameScreen gameScreen;

    /**
     * All sizes below are in this stage's world units, not pixels.
     */
    private final Stage stage;

    private final SettingsMenu settingsMenu;
    /**
     * Each table is built once and reused; every swap clears the stage first, so only one of them
     * is shown at a time.
     */
    private final Table pauseMenu, resetConfirmationMenu, quitConfirmationMenu;

    /**
     * While true, this stage is neither acted nor drawn, so any fade action left on its root waits
     * until the flag clears.
     */
    private boolean inSettings;

    /**
     * Constructs the pause menu.
     *
     * @param gameScreen Current running game.
     * @param settings   Game settings.
     * @param assets     All game assets.
     */
    public PauseMenu(GameScreen gameScreen, Settings settings, Assets assets) {
        this.gameScreen = gameScreen;

        // ExtendViewport keeps at least 300 by 180 world units visible and extends one axis to
        // match the window's aspect ratio.
        stage = new Stage(new ExtendViewport(300, 180));

        // settings menu
        settingsMenu = new SettingsMenu(settings, assets);
        inSettings = false;

        // Shared sizes: confirmation labels are buttonWidth * 3 = 192 wide, and Yes/No buttons are
        // 32 wide with 16 units of inner padding.
        float buttonWidth = 64;
        float buttonHeight = 20;
        float padSize = 4;

        // reset confirmation menu
        resetConfirmationMenu = new Table();
        // Filling the parent lets center() place the dialog in the middle of the view.
        resetConfirmationMenu.setFillParent(true);

        // label
        Label resetConfirmationMessage = new Label("Restart the level from the beginning?", assets.get(Assets.UI_SKIN), "bold");
        // Wrapping only works with a fixed width, which the cell below sets to 192, so the
        // question breaks over several lines.
        resetConfirmationMessage.setWrap(true);
        resetConfirmationMessage.setAlignment(Align.center);

        resetConfirmationMenu.center();
        // colspan(2) lets the message span both button columns of the next row.
        resetConfirmationMenu.add(resetConfirmationMessage)
                .width(buttonWidth * 3).colspan(2);

        // confirm button
        TextButton resetConfirmButton = new TextButton("Yes", assets.get(Assets.UI_SKIN));
        resetConfirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameScreen.restartLevel();
            }
        });

        resetConfirmationMenu.row();
        // Yes hugs the right of its column and No the left of theirs, each padded 16, so the pair
        // sits 32 units apart around the centre.
        resetConfirmationMenu.add(resetConfirmButton)
                .width(buttonWidth / 2).height(buttonHeight).padTop(padSize).right().padRight(buttonWidth / 4);

        // decline button
        TextButton resetDeclineButton = new TextButton("No", assets.get(Assets.UI_SKIN));
        resetDeclineButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The run action fires only after the fade ends, so the table swap happens while
                // the root is fully transparent.
                stage.getRoot().addAction(Actions.sequence(
                        Actions.fadeOut(0.3f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                showPauseMenu();
                            }
                        })));
            }
        });
        resetConfirmationMenu.add(resetDeclineButton)
                .width(buttonWidth / 2).height(buttonHeight).padTop(padSize).left().padLeft(buttonWidth / 4);

        // quit confirmation menu
        quitConfirmationMenu = new Table();
        quitConfirmationMenu.setFillParent(true);

        // label
        Label quitConfirmationMessage = new Label("Quit the level and return to the world map?", assets.get(Assets.UI_SKIN), "bold");
        quitConfirmationMessage.setWrap(true);
        quitConfirmationMessage.setAlignment(Align.center);

        quitConfirmationMenu.center();
        quitConfirmationMenu.add(quitConfirmationMessage)
                .width(buttonWidth * 3).colspan(2);

        // confirm button
        TextButton quitConfirmButton = new TextButton("Yes", assets.get(Assets.UI_SKIN));
        quitConfirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameScreen.goToMapScreen(true);
            }
        });
        quitConfirmationMenu.row();
        quitConfirmationMenu.add(quitConfirmButton)
                .width(buttonWidth / 2).height(buttonHeight).padTop(padSize).right().padRight(buttonWidth / 4);

        // decline button
        TextButton quitDeclineButton = new TextButton("No", assets.get(Assets.UI_SKIN));
        quitDeclineButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stage.getRoot().addAction(Actions.sequence(
                        Actions.fadeOut(0.3f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                showPauseMenu();
                            }
                        })));
            }
        });
        quitConfirmationMenu.add(quitDeclineButton)
                .width(buttonWidth / 2).height(buttonHeight).padTop(padSize).left().padLeft(buttonWidth / 4);

        // pause menu
        pauseMenu = new Table();
        // Only the pause table starts on the stage; the dialogs are added when their buttons are
        // clicked.
        stage.addActor(pauseMenu);
        pauseMenu.setFillParent(true);

        // label
        Label pauseLabel = new Label("Paused", assets.get(Assets.UI_SKIN), "bold");
        pauseLabel.setFontScale(1.5f);
        pauseMenu.center();
        pauseMenu.add(pauseLabel);

        // continue button
        TextButton resumeButton = new TextButton("Continue", assets.get(Assets.UI_SKIN));
        resumeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Resumes immediately, with no fade-out.
                gameScreen.resumeGame();
            }
        });
        pauseMenu.row();
        pauseMenu.add(resumeButton)
                .width(buttonWidth).height(buttonHeight).padTop(padSize);

        // restart button
        TextButton restartButton = new TextButton("Restart", assets.get(Assets.UI_SKIN));
        restartButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stage.getRoot().addAction(Actions.sequence(
                        Actions.fadeOut(0.3f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing first removes the pause table, so the dialog replaces
                                // it instead of stacking over it.
                                stage.clear();
                                stage.addActor(resetConfirmationMenu);
                                fadeIn();
                            }
                        })));
            }
        });
        pauseMenu.row();
        pauseMenu.add(restartButton)
                .width(buttonWidth).height(buttonHeight).padTop(padSize);

        // settings button
        TextButton settingsButton = new TextButton("Settings", assets.get(Assets.UI_SKIN));
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stage.getRoot().addAction(Actions.sequence(
                        Actions.fadeOut(0.3f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // inSettings flips only after the fade, so this stage keeps acting
                                // during those 0.3 seconds and the fade can finish.
                                settingsMenu.show();
                                inSettings = true;
                            }
                        })));
            }
        });
        pauseMenu.row();
        pauseMenu.add(settingsButton)
                .width(buttonWidth).height(buttonHeight).padTop(padSize);

        // exit button
        TextButton exitButton = new TextButton("Quit", assets.get(Assets.UI_SKIN));
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stage.getRoot().addAction(Actions.sequence(
                        Actions.fadeOut(0.3f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                stage.clear();
                                stage.addActor(quitConfirmationMenu);
                                fadeIn();
                            }
                        })));
            }
        });
        pauseMenu.row();
        pauseMenu.add(exitButton)
                .width(buttonWidth).height(buttonHeight).padTop(padSize);
    }

    @Override
    public void show() {
        // Also runs when returning from settings, handing input back to this stage.
        Gdx.input.setInputProcessor(stage);
        showPauseMenu();
        // Resetting the flag means update and draw use this stage again from the next frame.
        inSettings = false;

        fadeIn();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true re-centres the camera on the resized viewport.
        stage.getViewport().update(width, height, true);
        // The settings menu is resized as well, so it fits the window when opened later.
        settingsMenu.resize(width, height);
    }

    @Override
    public void update(float delta) {
        if (inSettings) {
            settingsMenu.update(delta);
            gameScreen.updateUI();
            // On exit, show() restores input, puts the pause table back and fades it in.
            if (settingsMenu.exitSettings()) {
                show();
                inSettings = false;
            }
        } else {
            stage.act(delta);
        }
    }

    @Override
    public void draw() {
        // Mirrors update so that the menu being acted is the one drawn.
        if (inSettings) {
            settingsMenu.draw();
        } else {
            stage.draw();
        }
    }

    @Override
    public void dispose() {
        stage.dispose();
        settingsMenu.dispose();
    }

    /**
     * Used by show and by both No buttons; clears whatever dialog is on the stage and fades the
     * pause list in.
     */
    private void showPauseMenu() {
        stage.clear();
        stage.addActor(pauseMenu);
        fadeIn();
    }

    /**
     * Setting alpha to 0 first means the fade always starts from transparent, even on the first
     * show when the root is still fully opaque.
     */
    private void fadeIn() {
        // fade in from fully transparent
        stage.getRoot().addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.fadeIn(0.3f)));
    }

}
