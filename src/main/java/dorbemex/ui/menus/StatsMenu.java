/*
 * Shows per-level statistics for the current save file on its own stage, as a scrollable
 * three-column list of level name, time and deaths under a fixed header row. A Best/Totals toggle
 * sets showBest and rebuilds the list, and show() rebuilds it too, so the rows reflect the save
 * data and the time-format setting at the moment of display. Back fades the stage out and then
 * asks the map screen to hide the menu.
 */
package dorbemex.ui.menus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import dorbemex.game.Assets;
import dorbemex.game.screens.mapscreen.MapScreen;
import dorbemex.persistence.SaveData;
import dorbemex.persistence.Settings;
import dorbemex.utils.FormatUtils;
import dorbemex.utils.LevelNames;

public class StatsMenu implements Menu {
    private final SaveData saveData;
    /**
     * Read only for the milliseconds choice when formatting times.
     */
    private final Settings settings;
    private final Assets assets;

    // Menu elements
    private final Stage stage;
    /**
     * Refilled from scratch by updateLevelStats; it sits inside a scroll pane so long level lists
     * scroll within the fixed-size window.
     */
    private final Table statsTable;

    // Constants
    private final float PAD_SIZE = 4.0f;
    /**
     * Not reset in show(), so reopening the menu keeps the last chosen view, matching the toggle
     * button still checked.
     */
    private boolean showBest; // true to show best stats; false to show totals

    public StatsMenu(final MapScreen mapScreen, SaveData saveData, final Settings settings, Assets assets) {
        this.saveData = saveData;
        this.settings = settings;
        this.assets = assets;
        // Same 300 by 180 minimum world size as the other menus, so sizes below are in those
        // units.
        stage = new Stage(new ExtendViewport(300.0f, 180.0f));
        showBest = true;
        float windowWidth = 240.0f;
        float windowHeight = 120.0f;
        float buttonHeight = 20.0f;
        float buttonWidth = 56.0f;

        Table root = new Table();
        stage.addActor(root);
        root.setFillParent(true);

        // create statistics table
        statsTable = new Table();
        ScrollPane statsPane = new ScrollPane(statsTable);
        // Disabling overscroll on both axes stops the list from bouncing past its ends.
        statsPane.setOverscroll(false, false);

        // stats window with column labels
        Table statsWindow = new Table(assets.get(Assets.UI_SKIN));
        statsWindow.setBackground(assets.get(Assets.UI_SKIN).getDrawable("table"));
        // The window spans both columns of the root table, the Back button's and the toggle
        // buttons', in the row below.
        root.add(statsWindow).width(windowWidth).height(windowHeight).colspan(2);
        Label levelLabel = new Label("Level", assets.get(Assets.UI_SKIN));
        // Uniform cells in a table share one size, so the three header labels get equal-width
        // columns.
        statsWindow.add(levelLabel).center().padRight(4.0f).uniform();
        Label timeLabel = new Label("Time", assets.get(Assets.UI_SKIN));
        statsWindow.add(timeLabel).center().padLeft(4.0f).padRight(4.0f).uniform();
        Label deathsLabel = new Label("Deaths", assets.get(Assets.UI_SKIN));
        statsWindow.add(deathsLabel).center().padLeft(4.0f).uniform();
        statsWindow.row();

        // add scroll pane to stats window
        statsWindow.add(statsPane).colspan(3);

        // back button
        TextButton backButton = new TextButton("Back", assets.get(Assets.UI_SKIN));
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // hideMenu runs only after the 0.3 second fade-out ends.
                stage.getRoot().addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        mapScreen.hideMenu();
                    }
                })));
            }
        });
        root.row();
        root.add(backButton).left().padTop(PAD_SIZE).width(buttonWidth).height(buttonHeight);

        // group to toggle showing best or totals
        ButtonGroup<TextButton> toggleGroup = new ButtonGroup<TextButton>();
        toggleGroup.setMinCheckCount(1);
        toggleGroup.setMaxCheckCount(1);
        Table toggleButtonsTable = new Table();
        root.add(toggleButtonsTable).right().padTop(PAD_SIZE);
        TextButton showBestButton = new TextButton("Best", assets.get(Assets.UI_SKIN), "toggle");
        showBestButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showBest = true;
                updateLevelStats();
            }
        });
        toggleGroup.add(showBestButton);
        toggleButtonsTable.add(showBestButton).padRight(PAD_SIZE).width(buttonWidth).height(buttonHeight);
        TextButton showTotalsButton = new TextButton("Totals", assets.get(Assets.UI_SKIN), "toggle");
        showTotalsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showBest = false;
                updateLevelStats();
            }
        });
        toggleGroup.add(showTotalsButton);
        toggleButtonsTable.add(showTotalsButton).padLeft(PAD_SIZE).width(buttonWidth).height(buttonHeight);
        // Matches the initial showBest value; checking the button programmatically does not fire
        // its click listener, so the list is first filled in show().
        toggleGroup.setChecked("Best");
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
        // Rebuilt on every show so stats and time format reflect changes made while the menu was
        // hidden.
        updateLevelStats();
        stage.getRoot().addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.3f)));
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

    // change statistics table to fit current stats the user wants to see
    private void updateLevelStats() {
        // Clearing removes the previous rows so repeated toggling does not stack duplicates.
        statsTable.clear();
        // One row per entry of LevelNames.LEVELS, in that order; time and deaths stay "-" unless
        // the chosen view has data.
        for (String level : LevelNames.LEVELS) {
            Label levelLabel = new Label(FormatUtils.formatLevelName(level), assets.get(Assets.UI_SKIN));
            Label timeLabel = new Label("-", assets.get(Assets.UI_SKIN));
            Label deathsLabel = new Label("-", assets.get(Assets.UI_SKIN));

            // Best stats appear only for cleared levels, since an uncleared level has no best run.
            if (showBest) {
                if (saveData.getCurrentFile().getLevelData(level).isCleared()) {
                    timeLabel.setText(FormatUtils.formatTime(saveData.getCurrentFile().getLevelData(level).getBestTime(), settings.useMilliseconds()));
                    deathsLabel.setText(Integer.toString(saveData.getCurrentFile().getLevelData(level).getBestDeaths()));
                }
            } else {
                // Totals appear once any play time has accumulated; a total time of exactly 0 is
                // treated as never played.
                if (saveData.getCurrentFile().getLevelData(level).getTotalTime() != 0) {
                    timeLabel.setText(FormatUtils.formatTime(saveData.getCurrentFile().getLevelData(level).getTotalTime(), settings.useMilliseconds()));
                    deathsLabel.setText(Integer.toString(saveData.getCurrentFile().getLevelData(level).getTotalDeaths()));
                }
            }

            // A level is hidden when its progress value exceeds the file's progress; with file
            // progress 2, a level at progress 3 shows as "-" while one at 2 shows its name.
            if (LevelNames.getProgressByLevelName(level) > saveData.getCurrentFile().getProgress()) {
                // don't show level names of levels the player hasn't reached yet
                levelLabel.setText("-");
                // Hidden names are centered like the placeholders in the other columns, while real
                // names are left-aligned.
                statsTable.add(levelLabel).center().padRight(4.0f).uniform();
            } else {
                statsTable.add(levelLabel).left().padRight(4.0f).uniform();
            }

            statsTable.add(timeLabel).center().padLeft(4.0f).padRight(4.0f).uniform();
            statsTable.add(deathsLabel).center().padLeft(4.0f).uniform();

            statsTable.row();
        }
    }
}
