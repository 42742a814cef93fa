/*
 * Shows the title menu and switches between it and the settings and credits submenus. The
 * constructor builds a scene2d stage holding the animated title, three buttons and a footer of
 * small links. Each button fades the stage out and then acts in a run action, either leaving for
 * file selection or calling hide() and marking a submenu active. render() tiles the background,
 * then draws the active submenu, or the stage if none is active. When a submenu reports it has
 * exited, render() calls show(), which clears both flags, gives input back to the stage and fades
 * it in again.
 */
package dorbemex.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import dorbemex.game.Assets;
import dorbemex.game.DorbeMex;
import dorbemex.ui.menus.CreditsMenu;
import dorbemex.ui.menus.SettingsMenu;

/**
 * The title screen that the player will first see
 */
public class TitleScreen implements Screen {
    private final DorbeMex game;

    private final Stage stage;
    private final SettingsMenu settingsMenu;
    private final CreditsMenu creditsMenu;

    private final TextureRegion background;

    /**
     * Set by the Settings and Credits button actions and cleared together in show(); render()
     * checks inSettings first.
     */
    private boolean inSettings;
    private boolean inCredits;
    /**
     * Guards the fade-in in show(); hide() clears it so the next show() fades the stage back in
     * from its faded-out state.
     */
    private boolean shown;

    /**
     * Constructs a title screen
     *
     * @param game reference to the game, used to get its batch, assets and settings
     */
    public TitleScreen(DorbeMex game) {
        this.game = game;

        // The world is at least 300 by 180 units, and the width grows on wider windows, which
        // render() covers with extra background tiles.
        stage = new Stage(new ExtendViewport(300, 180));
        settingsMenu = new SettingsMenu(game.getSettings(), game.getAssets());
        creditsMenu = new CreditsMenu(game.getAssets(), "Back");
        // Takes a 320 by 180 region from the texture's origin; render() divides by the same 320
        // when counting tiles.
        background = new TextureRegion(game.getAssets().get(Assets.FOREST_BACKGROUND), 0, 0, 320, 180);

        this.inSettings = false;
        this.inCredits = false;
        shown = false;

        float buttonWidth = 64;
        float buttonHeight = 20;
        float padSize = 4;

        Table root = new Table();
        root.setFillParent(true);
        this.stage.addActor(root);

        Table contentContainer = new Table();
        root.add(contentContainer).center().expand();

        Label titleLabel = new Label("Frog Flinger", this.game.getAssets().get(Assets.UI_SKIN), "bold");
        titleLabel.setFontScale(2.0f);
        // The cycle repeats every 3.25 seconds: a 2.5 second wait, a 3 unit rise, then a bouncing
        // 3 unit drop, so the label always returns to its layout position.
        titleLabel.addAction(Actions.forever(Actions.sequence(
                Actions.delay(2.5f),
                Actions.moveBy(0, 3, 0.25f),
                Actions.moveBy(0, -3, 0.5f, Interpolation.bounceOut))));

        contentContainer.center();
        contentContainer.add(titleLabel);

        TextButton playButton = new TextButton("Play", this.game.getAssets().get(Assets.UI_SKIN));
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The screen changes only after the 0.3 second fade finishes, because the run
                // action is queued behind it.
                TitleScreen.this.stage.getRoot().addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.goToFileSelectScreen();
                    }
                })));
            }
        });

        contentContainer.row();
        // The extra top padding of 26 units separates the buttons from the enlarged title.
        contentContainer.add(playButton).width(buttonWidth).height(buttonHeight).padTop(padSize * 6.5f);

        TextButton settingsButton = new TextButton("Settings", this.game.getAssets().get(Assets.UI_SKIN));
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                TitleScreen.this.stage.getRoot().addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Calling hide() clears shown, so returning through show() replays the
                        // fade-in and restores the root's alpha, which the fade-out left at zero.
                        TitleScreen.this.hide();
                        TitleScreen.this.settingsMenu.show();
                        TitleScreen.this.inSettings = true;
                    }
                })));
            }
        });

        contentContainer.row();
        contentContainer.add(settingsButton).width(buttonWidth).height(buttonHeight).padTop(padSize);

        TextButton creditsButton = new TextButton("Credits", this.game.getAssets().get(Assets.UI_SKIN));
        creditsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                TitleScreen.this.stage.getRoot().addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        TitleScreen.this.hide();
                        TitleScreen.this.creditsMenu.show();
                        TitleScreen.this.inCredits = true;
                    }
                })));
            }
        });

        contentContainer.row();
        contentContainer.add(creditsButton).width(buttonWidth).height(buttonHeight).padTop(padSize);

        Table footer = new Table();
        root.row();
        root.add(footer).bottom().fillX();

        Label versionLabel = new Label("Version 1.1.1", this.game.getAssets().get(Assets.UI_SKIN), "transparent");
        versionLabel.setFontScale(0.625f);
        footer.add(versionLabel).left().padLeft(padSize);

        Label copyrightLabel = new Label("\u00a9 Example Studio, 2025", this.game.getAssets().get(Assets.UI_SKIN), "transparent");
        copyrightLabel.setFontScale(0.625f);
        footer.row();
        footer.add(copyrightLabel).left().padLeft(padSize);

        Label discordLabel = new Label("Discord", this.game.getAssets().get(Assets.UI_SKIN), "transparent");
        discordLabel.setFontScale(0.625f);
        discordLabel.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The link opens in the platform's browser through the libGDX network module.
                Gdx.net.openURI("https://community.example/invite");
            }
        });
        footer.add(discordLabel).right().expandX().padRight(padSize * 2.5f);

        Label privacyLabel = new Label("Privacy Policy", this.game.getAssets().get(Assets.UI_SKIN), "transparent");
        privacyLabel.setFontScale(0.625f);
        privacyLabel.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://policy.example/privacy-policy");
            }
        });
        footer.add(privacyLabel).right().padRight(padSize);
    }

    @Override
    public void render(float delta) {
        // The volume is set again every frame, so changes made in the settings menu are heard at
        // once.
        this.game.getAssets().get(Assets.TITLE_MUSIC).setVolume(this.game.getSettings().getMusicVolume());

        ScreenUtils.clear(Color.valueOf("74b6e3"));

        // The batch comes from the game object, so its projection is reset from this stage's
        // camera before the background is drawn.
        this.stage.getViewport().apply();
        this.game.getBatch().setProjectionMatrix(stage.getViewport().getCamera().combined);
        this.game.getBatch().begin();

        int iterations = (int) Math.ceil(this.stage.getViewport().getWorldWidth() / 320.0f);
        int backgroundWidth = this.background.getRegionWidth();

        // This centers the tiles horizontally. For a world width of 400 there are 2 tiles covering
        // 640 units, so the offset is 120 and the tiles start at -120 and 200.
        float offset = ((iterations * backgroundWidth) - this.stage.getViewport().getWorldWidth()) / 2;

        for (int i = 0; i < iterations; i++) {
            this.game.getBatch().draw(this.background, (i * backgroundWidth) - offset, 0, backgroundWidth, this.background.getRegionHeight());
        }
        this.game.getBatch().end();

        // Only one layer is updated and drawn per frame. While a submenu is active the stage does
        // not act, so its actions, such as the title bounce, are paused.
        if (this.inSettings) {
            this.settingsMenu.update(delta);
            if (this.settingsMenu.exitSettings()) {
                this.show();
            } else {
                this.settingsMenu.draw();
            }
        } else if (this.inCredits) {
            this.creditsMenu.update(delta);
            if (this.creditsMenu.exitCredits()) {
                this.show();
                // The reset comes after show(), so the credits start from the beginning the next
                // time they are opened.
                this.creditsMenu.reset();
            } else {
                this.creditsMenu.draw();
            }
        } else {
            this.stage.act(delta);
            this.stage.draw();
        }
    }

    @Override
    public void pause() {
        // Stub method, used to fulfill the Screen interface
    }

    @Override
    public void resume() {
        // Stub method, used to fulfill the Screen interface
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(this.stage);

        // This check keeps the music from restarting each time the player returns from a submenu.
        if (!this.game.getAssets().get(Assets.TITLE_MUSIC).isPlaying()) {
            this.game.getAssets().get(Assets.TITLE_MUSIC).play();
            this.game.getAssets().get(Assets.TITLE_MUSIC).setLooping(true);
        }

        this.inSettings = false;
        this.inCredits = false;

        if (!this.shown) {
            // Setting alpha to 0 first makes the fade always start from fully transparent,
            // whatever the root's alpha was before.
            this.stage.getRoot().addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.3f)));
            this.shown = true;
        }
    }

    @Override
    public void hide() {
        this.shown = false;
    }

    @Override
    public void resize(int width, int height) {
        // Passing true centers the camera on the new world size; the submenus are resized too, so
        // their layouts stay correct while they are hidden.
        this.stage.getViewport().update(width, height, true);
        this.settingsMenu.resize(width, height);
        this.creditsMenu.resize(width, height);
    }

    @Override
    public void dispose() {
        this.stage.dispose();
        this.settingsMenu.dispose();
        this.creditsMenu.dispose();
    }
}
