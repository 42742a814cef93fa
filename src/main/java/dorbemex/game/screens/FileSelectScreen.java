/*
 * Lets the player choose one of three save slots, and copy or delete slots, over a tiled forest
 * background. One table is built for each slot and stored in fileTables. Three modes (stats, file
 * options, copy) each clear fileSelectTable and every slot table, then rebuild them from the
 * shared header in addInitialFileLabels plus their own buttons, so only one mode's widgets are on
 * screen at a time. Button listeners switch between modes. Save data is written with save() right
 * after a delete, a paste, or a first Play of a new file.
 */
package dorbemex.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import dorbemex.game.Assets;
import dorbemex.game.DorbeMex;
import dorbemex.persistence.FileData;
import dorbemex.utils.FormatUtils;
import dorbemex.utils.LevelNames;

public class FileSelectScreen implements Screen {
    private final DorbeMex game;

    private final Stage stage;
    /**
     * Keyed by file number 1 to 3; the tables are reused, not recreated, each time a mode is
     * rebuilt.
     */
    private final ObjectMap<Integer, Table> fileTables;
    private final Table fileSelectTable;
    private final TextButton optionsButton, cancelButton;
    /**
     * A 320 by 180 region from the texture's origin, drawn once per tile in render().
     */
    private final TextureRegion background;

    /**
     * True once the fade-in has been started for the current visit; hide() clears it so the next
     * show() fades in again.
     */
    private boolean shown;

    public FileSelectScreen(DorbeMex game) {
        this.game = game;

        stage = new Stage(new ExtendViewport(300.0f, 180.0f));
        fileTables = new ObjectMap<>();
        background = new TextureRegion(
                game.getAssets().get(Assets.FOREST_BACKGROUND),
                0, 0, 320, 180
        );
        shown = false;

        Table root = new Table();
        root.top();
        root.setFillParent(true);
        root.setLayoutEnabled(true);
        stage.addActor(root);

        TextButton backButton = new TextButton("Back", game.getAssets().get(Assets.UI_SKIN));
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stage.getRoot().addAction(
                    Actions.sequence(
                            Actions.fadeOut(0.3f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    game.goToTitleScreen();
                                }
                            })
                    )
                );
            }
        });
        // expandX lets this top-row cell take the full width, so left() keeps the Back button at
        // the top-left corner.
        root.add(backButton).left().size(72.0f, 24.0f).padLeft(PAD_SIZE).padTop(PAD_SIZE).expandX();

        Table fileSelectContainer = new Table();
        root.row();
        // expandY gives the container the height left below the Back row, so the file tables sit
        // in the middle of the remaining space.
        root.add(fileSelectContainer).expandY();

        fileSelectTable = new Table();
        fileSelectContainer.add(fileSelectTable).center().padTop(PAD_SIZE);

        for (int i = 1; i <= 3; i++) {
            Table fileTable = new Table(game.getAssets().get(Assets.UI_SKIN));
            fileTable.setBackground(game.getAssets().get(Assets.UI_SKIN).getDrawable("table"));

            fileTables.put(i, fileTable);
        }

        optionsButton = new TextButton("Options", game.getAssets().get(Assets.UI_SKIN));
        optionsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showFileOptions();
            }
        });

        cancelButton = new TextButton("Cancel", game.getAssets().get(Assets.UI_SKIN));
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Return to showing file stats
                showFileStats();
            }
        });

        // Built here so the slots are already laid out before the first show().
        showFileStats();
    }

    @Override
    public void render(float delta) {
        ScreenUtils.clear(Color.valueOf("74b6e3"));

        stage.getViewport().apply();

        // The batch uses the stage camera, so the background tiles are placed in the same world
        // units as the UI.
        game.getBatch().setProjectionMatrix(stage.getViewport().getCamera().combined);
        game.getBatch().begin();
        // Tiles the background across the world width and centres the row. For example, a world
        // width of 400 gives ceil(400 / 320) = 2 tiles and offset (2 * 320 - 400) / 2 = 120, so
        // the tiles start at -120 and 200 and overhang 120 on each side.
        int iterations = (int) Math.ceil(stage.getViewport().getWorldWidth() / 320.0f);
        int backgroundWidth = background.getRegionWidth();
        float offset = (iterations * backgroundWidth - stage.getViewport().getWorldWidth()) / 2;
        for (int i = 0; i < iterations; i++) {
            game.getBatch().draw(
                    background,
                    i * backgroundWidth - offset,
                    0,
                    backgroundWidth, background.getRegionHeight()
            );
        }
        game.getBatch().end();

        // The stage is drawn after the background batch has ended, so the UI appears on top of the
        // tiles.
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);

        // Start music if not already playing
        if (!game.getAssets().get(Assets.TITLE_MUSIC).isPlaying()) {
            game.getAssets().get(Assets.TITLE_MUSIC).play();
            game.getAssets().get(Assets.TITLE_MUSIC).setLooping(true);
        }

        // Rebuilt on every show so the time and progress reflect changes made since the last
        // visit, and any copy or options mode left open is dropped.
        showFileStats();

        if (!shown) {
            // The alpha is set to 0 before the fade-in, which also undoes the 0.3 second fade-out
            // left by the Back button.
            stage.getRoot().addAction(Actions.sequence(Actions.alpha(0.0f), Actions.fadeIn(0.3f)));
            shown = true;
        }

    }

    @Override
    public void hide() {
        shown = false;
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    /**
     * Stats mode: each slot shows its header, its time without milliseconds and a Play button,
     * with the Options button on a row spanning all three slots below.
     */
    private void showFileStats() {
        // Reset menu
        fileSelectTable.clear();

        for (int i = 1; i <= 3; i++) {
            final int fileNumber = i;
            Table fileTable = fileTables.get(fileNumber);
            // Clearing removes the previous mode's widgets and their listeners before
            // addInitialFileLabels appends the new header.
            fileTable.clear();

            addInitialFileLabels(fileNumber);

            // Time Label
            Label timeLabel = new Label(
                    FormatUtils.formatTime(game.getSaveData().getFiles().get(fileNumber).getTime(), false),
                    game.getAssets().get(Assets.UI_SKIN)
            );
            fileTable.row();
            fileTable.add(timeLabel).height(20.0f).padTop(PAD_SIZE);

            // Play Button
            TextButton playFileButton = new TextButton("Play", game.getAssets().get(Assets.UI_SKIN));
            playFileButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Set current file
                    game.getSaveData().setCurrentFile(fileNumber);
                    // Initial save if needed
                    if (game.getSaveData().getCurrentFile().getProgress() < 0) {
                        game.getSaveData().getCurrentFile().setProgress(0);
                        game.getSaveData().save();
                    }

                    // Go to map screen
                    game.goToMapScreen(true);
                }
            });
            fileTable.row();
            fileTable.add(playFileButton).width(BUTTON_WIDTH).height(BUTTON_HEIGHT).padTop(PAD_SIZE).padBottom(PAD_SIZE);

            // All three slot tables go into one row in order 1, 2, 3; 3 * (80 + 8 + 8) = 288 units
            // fits within the 300-unit minimum world width.
            fileSelectTable.add(fileTables.get(fileNumber)).width(TABLE_WIDTH).height(TABLE_HEIGHT).padLeft(PAD_SIZE * 2).padRight(PAD_SIZE * 2);
        }

        // Options button
        fileSelectTable.row();
        fileSelectTable.add(optionsButton).colspan(3)
            .width(BUTTON_WIDTH).height(BUTTON_HEIGHT).padTop(PAD_SIZE * 2);
    }

    /**
     * Options mode: each slot gets Copy and Delete buttons, and the shared Cancel field returns to
     * stats mode.
     */
    private void showFileOptions() {
        // Reset menu
        fileSelectTable.clear();

        for (int i = 1; i <= 3; i++) {
            final int fileNumber = i;
            Table fileTable = fileTables.get(fileNumber);
            fileTable.clear();

            addInitialFileLabels(fileNumber);

           // Copy Button
            TextButton copyButton = new TextButton("Copy", game.getAssets().get(Assets.UI_SKIN));
            copyButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showCopyOptions(fileNumber);
                }
            });
            fileTable.row();
            fileTable.add(copyButton).width(BUTTON_WIDTH).height(BUTTON_HEIGHT).padTop(PAD_SIZE);

            // Delete Button
            TextButton deleteButton = new TextButton("Delete", game.getAssets().get(Assets.UI_SKIN));
            deleteButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Deleting replaces the slot with a fresh FileData and saves it at once, then
                    // returns to stats mode so the slot shows its new state.
                    game.getSaveData().getFiles().put(fileNumber, new FileData());
                    game.getSaveData().save();
                    showFileStats();
                }
            });
            fileTable.row();
            fileTable.add(deleteButton).width(BUTTON_WIDTH).height(BUTTON_HEIGHT).padTop(PAD_SIZE).padBottom(PAD_SIZE);

            fileSelectTable.add(fileTables.get(fileNumber)).width(TABLE_WIDTH).height(TABLE_HEIGHT).padLeft(PAD_SIZE * 2).padRight(PAD_SIZE * 2);
        }

        // Cancel button
        fileSelectTable.row();
        fileSelectTable.add(cancelButton).colspan(3)
                .width(BUTTON_WIDTH).height(BUTTON_HEIGHT).padTop(PAD_SIZE * 2);
    }

    /**
     * Copy mode for the slot whose Copy button was pressed, passed in as target. Every slot first
     * gets a Paste button, then the target slot is rebuilt with a "Copying..." label and its own
     * Cancel button, so the target never offers Paste onto itself.
     */
    private void showCopyOptions(final int target) {
        // Reset menu
        fileSelectTable.clear();

        for (int i = 1; i <= 3; i++) {
            final int fileNumber = i;
            Table fileTable = fileTables.get(fileNumber);
            fileTable.clear();

            addInitialFileLabels(fileNumber);

            // Paste Button
            TextButton pasteButton = new TextButton("Paste", game.getAssets().get(Assets.UI_SKIN));
            pasteButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The slot that started the copy is passed first and the slot whose Paste was
                    // clicked second; the result is saved, and the view returns to stats mode.
                    game.getSaveData().copyFile(target, fileNumber);
                    game.getSaveData().save();
                    showFileStats();
                }
            });
            fileTable.row();
            fileTable.add(pasteButton).width(BUTTON_WIDTH).height(BUTTON_HEIGHT).padTop(PAD_SIZE);
        }

        // Clearing the target again drops the Paste button just added to it in the loop above.
        Table fileTable = fileTables.get(target);
        fileTable.clear();

        addInitialFileLabels(target);

        // Copying label
        Label copyLabel = new Label("Copying...", game.getAssets().get(Assets.UI_SKIN));
        fileTable.row();
        fileTable.add(copyLabel).height(20.0f).padTop(PAD_SIZE);

        // Cancel Button
        TextButton cancelButton = new TextButton("Cancel", game.getAssets().get(Assets.UI_SKIN));
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showFileOptions();
            }
        });
        fileTable.row();
        fileTable.add(cancelButton).width(BUTTON_WIDTH).height(BUTTON_HEIGHT).padTop(PAD_SIZE).padBottom(PAD_SIZE);

        // The slot tables are placed into the row only now, after the target has been rebuilt, so
        // all three are added in their final state.
        for (int i = 1; i <= 3; i++) {
            fileSelectTable.add(fileTables.get(i)).width(TABLE_WIDTH).height(TABLE_HEIGHT).padLeft(PAD_SIZE * 2).padRight(PAD_SIZE * 2);
        }

        // Cancel button
        fileSelectTable.row();
        fileSelectTable.add(this.cancelButton).colspan(3)
                .width(BUTTON_WIDTH).height(BUTTON_HEIGHT).padTop(PAD_SIZE * 2);
    }

    /**
     * Appends the slot number and progress header to that slot's table without clearing it; every
     * caller clears the table first. top() keeps the rows at the top of the fixed 104-unit-high
     * table.
     */
    private void addInitialFileLabels(final int fileNumber) {
        Table fileTable = fileTables.get(fileNumber);
        fileTable.top();

        // Number Label
        Label fileLabel = new Label("File " + fileNumber, game.getAssets().get(Assets.UI_SKIN));
        fileTable.add(fileLabel).height(20.0f);

        // Progress Label
        Label progressLabel = new Label("New", game.getAssets().get(Assets.UI_SKIN));
        // A negative progress shows "New", a level's index shows that entry of LevelNames.LEVELS,
        // and a progress past the last level shows "Complete!".
        if (game.getSaveData().getFiles().get(fileNumber).getProgress() >= 0) {
            if (game.getSaveData().getFiles().get(fileNumber).getProgress() < LevelNames.LEVELS.length) {
                progressLabel.setText(
                        FormatUtils.formatLevelName(LevelNames.LEVELS[game.getSaveData().getFiles().get(fileNumber).getProgress()])
                );
            } else {
                progressLabel.setText("Complete!");
            }
        }

        fileTable.row();
        fileTable.add(progressLabel).height(20.0f).padTop(PAD_SIZE);
    }

    /**
     * Sizes in world units of the 300 by 180 viewport, used by every mode when it lays out the
     * slot tables and buttons.
     */
    private final float TABLE_WIDTH = 80.0f, TABLE_HEIGHT = 104.0f, PAD_SIZE = 4.0f;
    private final float BUTTON_WIDTH = 64, BUTTON_HEIGHT = 20;
}
