/*
 * Shows a level-complete overlay in a scene2d stage: a title, a panel with the time and death
 * count, and Retry and Next buttons that call the GameScreen passed in. The caller fills the panel
 * through setStats, which formats the time with FormatUtils using the current millisecond setting.
 * show only routes input to the stage and does not reset the labels.
 */
package dorbemex.ui.menus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import dorbemex.game.Assets;
import dorbemex.game.screens.gamescreen.GameScreen;
import dorbemex.persistence.Settings;
import dorbemex.utils.FormatUtils;

/**
 * A menu that appears when the level is completed, displaying stats and some buttons
 */
public class LevelClearMenu implements Menu {

    /**
     * Kept so setStats reads the millisecond preference at the time of each call.
     */
    private final Settings settings;
    private final Stage stage;
    private final Label timeLabel;
    private final Label deathLabel;

    public LevelClearMenu(GameScreen gameScreen, Settings settings, Assets assets) {
        this.settings = settings;

        stage = new Stage(new ExtendViewport(300, 180));

        float windowWidth = 160f;
        float buttonWidth = 64f;
        float padSize = 4f;

        // Root layout table
        Table root = new Table();
        stage.addActor(root);
        root.setFillParent(true);

        Label clearLabel = new Label("Level Cleared!", assets.get(Assets.UI_SKIN), "bold");
        clearLabel.setFontScale(1.5f);
        root.center();
        // colspan 2 lets the title and the stats panel span both button columns below.
        root.add(clearLabel).colspan(2);

        // Table with level stats displayed
        Table infoWindow = new Table(assets.get(Assets.UI_SKIN));
        infoWindow.setBackground(assets.get(Assets.UI_SKIN).getDrawable("table"));
        root.row();
        root.add(infoWindow).width(windowWidth).colspan(2);

        // Placeholder text that setStats replaces with the same "Time:" prefix.
        timeLabel = new Label("Time:    mm:ss.mss", assets.get(Assets.UI_SKIN));
        timeLabel.setAlignment(Align.left);
        infoWindow.add(timeLabel).fillX().padTop(2f);
        deathLabel = new Label("Deaths: xxx", assets.get(Assets.UI_SKIN));
        infoWindow.row();
        infoWindow.add(deathLabel).fillX().padTop(2f).padBottom(2f);

        TextButton retryButton = new TextButton("Retry", assets.get(Assets.UI_SKIN));
        retryButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Passes the click on to GameScreen.restartLevel.
                gameScreen.restartLevel();
            }
        });
        root.row();
        root.add(retryButton).left().padLeft(padSize).padTop(padSize).width(buttonWidth);

        TextButton nextButton = new TextButton("Next", assets.get(Assets.UI_SKIN));
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameScreen.goToMapScreen(false);
            }
        });
        // Same row as Retry, with left and right pushing the two buttons to opposite edges.
        root.add(nextButton).right().padRight(padSize).padTop(padSize).width(buttonWidth);
    }
    /**
     * time and deaths are shown as given; the time is formatted by FormatUtils.formatTime
     * according to the millisecond setting.
     */
    public void setStats(long time, int deaths) {
        timeLabel.setText("Time:    " + FormatUtils.formatTime(time, settings.useMilliseconds()));
        deathLabel.setText("Deaths: " + deaths);
    }
    @Override
    public void show() {
        // Only input is routed here, so setStats must be called beforehand for the panel to show
        // current values.
        Gdx.input.setInputProcessor(stage);
    }
    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }
    @Override
    public void update(float delta) {
        stage.act(delta);
    }
    @Override
    public void draw() {
        stage.draw();
    }
    @Override
    public void dispose() {
        stage.dispose();
    }
}
