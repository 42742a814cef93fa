/*
 * Shows the credits in a scene2d stage: a title, a fixed-height scrolling pane of labels, and an
 * exit button. Two small labels open a web page in the browser when clicked. update advances the
 * stage, and once three seconds have passed it scrolls the pane by itself until the user drags it.
 * The exit button fades the stage out and only then sets a flag, which the caller polls through
 * exitCredits. show and reset restore the scroll, the timer and the flags, and show also takes
 * input and fades the stage back in.
 */
package dorbemex.ui.menus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import dorbemex.game.Assets;

public class CreditsMenu implements Menu {
    private final Stage stage;
    private final ScrollPane creditsPane;
    /**
     * Cleared by the drag listener and set back to true only by show or reset.
     */
    private boolean autoScroll;
    /**
     * Seconds since show or reset; it keeps growing after it passes the three-second threshold.
     */
    private float scrollDelay;
    /**
     * Set only when the exit fade has finished.
     */
    private boolean exit = false;

    public CreditsMenu(Assets assets, String exitText) {
        // Virtual size of 300x180 that stretches to match the window's aspect ratio; all sizes and
        // paddings here are in these units.
        stage = new Stage(new ExtendViewport(300, 180));
        scrollDelay = 0f;

        float padSize = 12f;
        float buttonWidth = 64f;
        float buttonHeight = 20f;

        // The root table layout for the stage
        Table root = new Table();
        root.setFillParent(true);
        stage.addActor(root);

        Label creditsLabel = new Label("Credits", assets.get(Assets.UI_SKIN), "bold");
        creditsLabel.setFontScale(1.5f);
        root.add(creditsLabel).center();

        // The table populated with credits information
        Table creditsTable = new Table();

        // Stop automatically scrolling the credits when the user grabs it
        creditsPane = new ScrollPane(creditsTable);
        // Any drag stops auto-scrolling for the rest of this showing.
        creditsPane.addListener(new DragListener() {
            @Override
            public void touchDragged(InputEvent event, float distX, float distY, int pointer) {
                autoScroll = false;
            }
        });
        root.row();
        // The fixed height of 100 is what lets a taller credits table scroll.
        root.add(creditsPane).height(100f).padTop(4f);

        // Adding the credits
        Label gameLabel = new Label("A game by Example Studio", assets.get(Assets.UI_SKIN), "bold");
        creditsTable.center();
        creditsTable.row();
        creditsTable.add(gameLabel).padTop(padSize);

        Label madeUsingLabel = new Label("Built using LibGDX, with:", assets.get(Assets.UI_SKIN), "bold");
        creditsTable.row();
        creditsTable.add(madeUsingLabel).padTop(padSize);

        Label uILabel = new Label("UI Graphics by: Artist One", assets.get(Assets.UI_SKIN), "bold");
        creditsTable.row();
        creditsTable.add(uILabel).padTop(padSize * 1.5f);

        Label fontLabel = new Label("Font by: Font Designer", assets.get(Assets.UI_SKIN), "bold");
        creditsTable.row();
        creditsTable.add(fontLabel).padTop(padSize);

        Label musicLabel = new Label("Music by: Composer One", assets.get(Assets.UI_SKIN), "bold");
        creditsTable.row();
        creditsTable.add(musicLabel).padTop(padSize);

        Label musicLink = new Label("Click here to follow the composer!", assets.get(Assets.UI_SKIN), "bold");
        musicLink.setFontScale(0.625f);
        // Opens the composer's page through Gdx.net in the system browser.
        musicLink.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://composer.example/profile");
            }
        });
        creditsTable.row();
        creditsTable.add(musicLink).padTop(4f);

        Label soundsLabel = new Label("Sound Effects by:", assets.get(Assets.UI_SKIN), "bold");
        creditsTable.row();
        creditsTable.add(soundsLabel).padTop(padSize);

        // These names have no top padding, so they sit as a tight block under their heading.
        creditsTable.row();
        creditsTable.add(new Label("Sound Artist A", assets.get(Assets.UI_SKIN), "bold"));
        creditsTable.row();
        creditsTable.add(new Label("Sound Artist B", assets.get(Assets.UI_SKIN), "bold"));
        creditsTable.row();
        creditsTable.add(new Label("Sound Artist C", assets.get(Assets.UI_SKIN), "bold"));
        creditsTable.row();
        creditsTable.add(new Label("Sound Artist D", assets.get(Assets.UI_SKIN), "bold"));
        creditsTable.row();
        creditsTable.add(new Label("Sound Artist E", assets.get(Assets.UI_SKIN), "bold"));
        creditsTable.row();
        creditsTable.add(new Label("Sound Artist F", assets.get(Assets.UI_SKIN), "bold"));
        creditsTable.row();
        creditsTable.add(new Label("Sound Artist G", assets.get(Assets.UI_SKIN), "bold"));
        creditsTable.row();
        creditsTable.add(new Label("Sound Artist H", assets.get(Assets.UI_SKIN), "bold"));

        Label codeLabel = new Label("Additional Code by: Code Contributor", assets.get(Assets.UI_SKIN), "bold");
        creditsTable.row();
        creditsTable.add(codeLabel).padTop(padSize);

        Label detailsLabel = new Label("Click here for more details", assets.get(Assets.UI_SKIN), "bold");
        detailsLabel.setFontScale(0.625f);
        detailsLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://credits.example/CREDITS.md");
            }
        });
        creditsTable.row();
        creditsTable.add(detailsLabel).padTop(padSize * 1.5f);

        // The exit button
        TextButton exitButton = new TextButton(exitText, assets.get(Assets.UI_SKIN));
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The flag is set only after the 0.3 s fade, so the caller goes on drawing the
                // menu while it fades.
                stage.getRoot().addAction(Actions.sequence(
                        Actions.fadeOut(0.3f),
                        Actions.run(new Runnable() {
                            public void run() {
                                exit = true;
                            }
                        })
                ));
            }
        });
        root.row();
        root.add(exitButton).width(buttonWidth).height(buttonHeight).padTop(4f);
    }
    @Override
    public void show() {
        // Input goes to this stage from now on.
        Gdx.input.setInputProcessor(stage);

        exit = false;
        autoScroll = true;
        scrollDelay = 0f;
        creditsPane.setScrollY(0f);
        // The exit fade leaves the root at alpha 0, so it is set to 0 here and faded back in over
        // 0.3 s.
        stage.getRoot().addAction(Actions.sequence(
                Actions.alpha(0f),
                Actions.fadeIn(0.3f)
        ));
    }
    @Override
    public void resize(int width, int height) {
        // true centres the camera on the resized viewport.
        stage.getViewport().update(width, height, true);
    }
    @Override
    public void update(float delta) {
        stage.act(delta);

        // After the three-second delay the pane moves 20 units per second, for example 20/60 ≈
        // 0.33 per frame at a delta of 1/60.
        scrollDelay += delta;
        if(autoScroll && scrollDelay > 3f) {
            creditsPane.setScrollY(creditsPane.getScrollY() + delta * 20f);
        }
    }
    @Override
    public void draw() {
        stage.draw();
    }
    @Override
    public void dispose() {
        stage.dispose();
    }
    /**
     * Polled by the caller to know when to leave the credits.
     */
    public boolean exitCredits() {
        return exit;
    }
    /**
     * The same state reset as show, without taking input or starting a fade.
     */
    public void reset() {
        exit = false;
        autoScroll = true;
        scrollDelay = 0f;
        creditsPane.setScrollY(0f);
    }
}
