package dorbemex.game.screens.gamescreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import dorbemex.game.Assets;
import dorbemex.game.DorbeMex;
import dorbemex.game.screens.LoadingScreen;
import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.entities.Entity;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.gameobjects.tiles.TileType;
import dorbemex.gameobjects.tiles.factory.Tileset;
import dorbemex.level.LevelState;
import dorbemex.level.area.Transition;
import dorbemex.ui.ArrowDrawer;
import dorbemex.ui.menus.LevelClearMenu;
import dorbemex.ui.menus.PauseMenu;
import dorbemex.ui.menus.TutorialMenu;
import dorbemex.utils.FormatUtils;
import dorbemex.utils.LevelNames;

/**
 * Class for the screen while playing a level
 */
public class GameScreen implements Screen
{
    private final DorbeMex game;
    private final OrthographicCamera camera;
    private final ExtendViewport viewport;
    private final InputMultiplexer screenInput;

    private final Player player;
    private final Tileset borderTiles;
    private TextureRegion background;

    private final Stage stage;
    private final Table timeLabelTable;
    private final TextButton pauseButton;
    private final Label levelTimeLabel;
    private final Label fileTimeLabel;
    private final Table coinInfoTable;
    private final Label coinLabel;
    private final Image coinImage;
    private final ShapeRenderer shapeRenderer;
    private final ArrowDrawer arrowDrawer;

    private final PauseMenu pauseMenu;
    private final LevelClearMenu levelClearMenu;
    private final TutorialMenu tutorialMenu;

    /**
     * initialised false makes the next show() do its full setup. restart makes that setup also
     * reset the level, and it is cleared once used.
     */
    private boolean initialised;
    private boolean restart;
    private boolean paused;
    private boolean levelCleared;
    private boolean showTutorial;

    private final Sound levelClearSound;
    private float inputCooldown;

    /**
     * World units per screen, a 16:9 area. ExtendViewport keeps at least this much and grows one
     * axis to fit the window; the extra area is filled with border tiles in render().
     */
    private final float SCREEN_WIDTH = 40f;
    private final float SCREEN_HEIGHT = 22.5f;

    /**
     * Constructor for GameScreen object
     * @param game instance of DorbeMex class
     */
    public GameScreen(DorbeMex game)
    {
        // Create or retrieve required objects
        this.game = game;
        this.camera = new OrthographicCamera();
        this.viewport = new ExtendViewport(SCREEN_WIDTH, SCREEN_HEIGHT, camera);
        this.screenInput = new InputMultiplexer();
        this.player = new Player(this.game.getAssets(), this.game.getSettings(), this.game.getSaveData());
        this.borderTiles = new Tileset(this.game.getAssets().get(Assets.BORDER_TILESET));
        this.background = new TextureRegion(this.game.getAssets().get(Assets.FOREST_BACKGROUND));
        // The UI works in 320x180 units, 8 per world unit, which matches the /8 scaling of the
        // background region in render().
        this.stage = new Stage(new ExtendViewport(320, 180));
        this.timeLabelTable = new Table();
        this.shapeRenderer = new ShapeRenderer();
        this.arrowDrawer = new ArrowDrawer(game.getBatch());

        this.pauseMenu = new PauseMenu(this, game.getSettings(), game.getAssets());
        this.levelClearMenu = new LevelClearMenu(this, game.getSettings(), game.getAssets());
        this.tutorialMenu = new TutorialMenu(game, this);

        // Starts paused so that any update before show() moves nothing. show() unpauses during its
        // setup.
        this.paused = true;
        this.levelCleared = false;
        this.showTutorial = false;
        this.initialised = false;
        this.restart = false;

        this.levelClearSound = this.game.getAssets().get(Assets.APPLAUSE_SOUND);

        // Setup input processors in correct order
        screenInput.addProcessor(stage);
        // The multiplexer offers each event to processors in order and stops at the first that
        // handles it, so the stage must come first: a tap on the pause button is consumed by the
        // stage and never starts a fling.
        screenInput.addProcessor(new FlingInputAdapter(player, arrowDrawer, game.getSettings(), false));

        // Make the shape renderer semi-transparent
        shapeRenderer.setColor(0,0,0, 0.45f);

        // Initialise the stage and camera
        camera.setToOrtho(false, viewport.getWorldWidth(), viewport.getWorldHeight());
        Table root = new Table();
        stage.addActor(root);
        root.top();
        root.setLayoutEnabled(true);
        root.setFillParent(true);

        Table container = new Table();
        root.add(container).center().width(320);

        // Setup table that will contain timer label and coin label
        container.add(timeLabelTable).top().left().padLeft(4).padTop(4).expandX();

        // Create label that will display time since file has been started
        fileTimeLabel = new Label("m:ss.mss", game.getAssets().get(Assets.UI_SKIN), "timer");
        fileTimeLabel.setAlignment(Align.left);
        timeLabelTable.add(fileTimeLabel).left();

        // Create label that will display time since level has started
        levelTimeLabel = new Label("m:ss.mss", game.getAssets().get(Assets.UI_SKIN), "timer");
        levelTimeLabel.setAlignment(Align.left);

        // Setup table for number of coins collected and coin image
        coinInfoTable = new Table();
        coinLabel = new Label("x00", game.getAssets().get(Assets.UI_SKIN), "timer");
        coinImage = new Image();
        coinInfoTable.add(coinImage).padRight(2);
        coinInfoTable.add(coinLabel);

        // Create pause button
        pauseButton = new TextButton("||", game.getAssets().get(Assets.UI_SKIN), "pause");
        pauseButton.getLabel().setAlignment(Align.center);
        pauseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                pauseGame();
            }
        });
        container.add(pauseButton).top().right().size(24,24).padRight(4).padTop(4);

        updateUI();
    }

    /**
     * Frame units: at 60 fps a delta of 1/60 s gives 1.0, and the cap is 120/60 = 2, so a 0.5 s
     * stall moves things 2 frames, not 30. If the frame rate reads 0, the cap becomes Infinity and
     * the scaled delta is used as is.
     */
    @Override
    public void render(float delta)
    {
        // Scale delta to 60 fps frame units, capped at twice the current frame time
        float deltaFPS = Math.min(delta * 60, 120f / Gdx.graphics.getFramesPerSecond());

        // Update game
        update(deltaFPS);
        // Synced every frame, so volume changes made in the pause menu are heard at once.
        if (game.getSettings().getMusicVolume() != game.getAssets().getCurrentMusic().getVolume())
        {
            game.getAssets().getCurrentMusic().setVolume(game.getSettings().getMusicVolume());
        }

        // Input handling for cursor on pause menu or level clear menu
        if (paused)
        {
            // Menus run on the raw delta in seconds, not on frame units.
            if (showTutorial)
            {
                tutorialMenu.update(delta);
            }
            else
            {
                pauseMenu.update(delta);
            }
        }
        else if (levelCleared)
        {
            levelClearMenu.update(delta);
        }
        // This counts down with the scaled delta even while paused, because update() only zeroes
        // its own copy; otherwise ESC could never resume the game.
        if (inputCooldown > 0) inputCooldown -= deltaFPS;

        // Update timer labels
        levelTimeLabel.setText(FormatUtils.formatTime(game.getLevel().getStats().getTime(), game.getSettings().useMilliseconds()));
        fileTimeLabel.setText(FormatUtils.formatTime(game.getSaveData().getCurrentFile().getTime(), game.getSettings().useMilliseconds()));

        // Update number of coins on label, summing the coins already saved and the coins collected in this level
        int totalCoins = game.getSaveData().getCurrentFile().getCoins().get(game.getLevel().getLevelName().split("[1-3C]")[0]) + game.getLevel().getStats().getTotalCoins();
        coinLabel.setText("x" + totalCoins);

        stage.act(delta);

        ScreenUtils.clear(Color.BLACK);

        // Apply viewport and set projection matrix
        viewport.apply();
        game.getBatch().setProjectionMatrix(camera.combined);

        game.getBatch().begin();

        // Draw background
        for (int i = 0; i < Math.ceil(game.getLevel().getCurrentArea().getWidth() / SCREEN_WIDTH); i++)
        {
            for (int j = 0; j < Math.ceil(game.getLevel().getCurrentArea().getHeight() / SCREEN_HEIGHT); j++)
            {
                // Regions are drawn at 8 pixels per world unit, so a 320-pixel-wide region spans
                // one 40-unit screen width.
                game.getBatch().draw(background, i * SCREEN_WIDTH, j * SCREEN_HEIGHT, background.getRegionWidth() /8f, background.getRegionHeight() /8f);
            }
        }

        // Draw background tiles
        for (Tile tile : game.getLevel().getCurrentTiles())
        {
            if (tile.getType() == TileType.BACKGROUND) tile.draw(game.getBatch());
        }

        // Draw arrow if player isn't dead
        if (!player.isDead()) arrowDrawer.draw(player.getPosition());

        // Draw player and foreground tiles
        player.draw(game.getBatch());
        for (Tile tile : game.getLevel().getCurrentTiles())
        {
            if (tile.getType() != TileType.BACKGROUND) tile.draw(game.getBatch());
        }

        // Draw entities
        for (Entity entity : game.getLevel().getCurrentEntities())
        {
            entity.draw(game.getBatch());
        }

        // Fill in area outside screen with border tiles (left and right)
        for (int i = 0; i < (viewport.getWorldWidth() - SCREEN_WIDTH) / 2; i++)
        {
            // Columns per side are (worldWidth - 40) / 2, rounded up. A world width of 48 gives 4,
            // where i = 0 is the cap tile next to the play area. j runs 0 to 22, so the half row
            // of the 22.5-unit height is covered.
            for (int j = 0; j < SCREEN_HEIGHT + 0.5f; j++)
            {
                // Cap left and right
                if (i == 0)
                {
                    game.getBatch().draw(borderTiles.getTile(0,0), camera.position.x - i  - 1 - SCREEN_WIDTH/2, j + camera.position.y - SCREEN_HEIGHT/2, 1, 1);
                    game.getBatch().draw(borderTiles.getTile(1,0), camera.position.x + i + SCREEN_WIDTH/2, j + camera.position.y - SCREEN_HEIGHT/2, 1, 1);
                }

                // Middle
                else
                {
                    game.getBatch().draw(borderTiles.getTile(2,0), camera.position.x - i  - 1 - SCREEN_WIDTH/2, j + camera.position.y - SCREEN_HEIGHT/2, 1, 1);
                    game.getBatch().draw(borderTiles.getTile(2,0), camera.position.x + i + SCREEN_WIDTH/2, j + camera.position.y - SCREEN_HEIGHT/2, 1, 1);
                }
            }
        }

        // Fill in area outside screen with border tiles (top and bottom)
        for (int i = 0; i < (viewport.getWorldHeight() - SCREEN_HEIGHT) / 2; i++)
        {
            for (int j = 0; j < SCREEN_WIDTH; j++)
            {
                // Cap top and bottom
                if (i == 0)
                {
                    game.getBatch().draw(borderTiles.getTile(0,1), j + camera.position.x - SCREEN_WIDTH/2, camera.position.y - i - 1 - SCREEN_HEIGHT/2, 1, 1);
                    game.getBatch().draw(borderTiles.getTile(1,1), j + camera.position.x - SCREEN_WIDTH/2, camera.position.y + i + SCREEN_HEIGHT/2, 1, 1);
                }

                // Middle
                else
                {
                    game.getBatch().draw(borderTiles.getTile(2,0), j + camera.position.x - SCREEN_WIDTH/2, camera.position.y - i - 1 - SCREEN_HEIGHT/2, 1, 1);
                    game.getBatch().draw(borderTiles.getTile(2,0), j + camera.position.x - SCREEN_WIDTH/2, camera.position.y + i + SCREEN_HEIGHT/2, 1, 1);
                }
            }
        }
        game.getBatch().end();

        // Draw timer label and pause button
        if (!levelCleared) stage.draw();

        // Draw semi-transparent dark overlay over the screen if in pause menu or level clear menu
        if(paused || levelCleared)
        {
            // Blending must be on for the 0.45 alpha to darken the scene rather than paint it
            // opaque black.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            shapeRenderer.setProjectionMatrix(stage.getViewport().getCamera().combined);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.rect(0, 0, stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
            shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }

        // Draw Pause menu or Level clear menu
        if (paused)
        {
            if (showTutorial)
            {
                tutorialMenu.draw();
            }
            else
            {
                pauseMenu.draw();
            }
        }
        else if (levelCleared) levelClearMenu.draw();
    }

    @Override
    public void show()
    {
        if (!initialised)
        {
            // Initialise level states if restart has been selected
            if (restart)
            {
                LevelState.resetStates();
                game.getLevel().restart();
            }

            // Initialise level stats
            game.getLevel().getStats().initialise();
            // resumeGame() also clears showTutorial and installs the input processor. The tutorial
            // check below may pause again straight after.
            game.getSaveData().getCurrentFile().setPaused(false);
            resumeGame();

            // Load in current background and respawn player
            background = new TextureRegion(game.getAssets().getCurrentBackground());
            player.respawn(game.getLevel().getRespawnPoint());
            paused = false;
            levelCleared = false;

            // Move the camera to correct position
            camera.position.set(SCREEN_WIDTH/2, SCREEN_HEIGHT/2, 0);

            // Play music
            game.getAssets().getCurrentMusic().play();
            game.getAssets().getCurrentMusic().setLooping(true);

            // Show tutorial menu if tutorial is enabled and it is the first level
            if (game.getSettings().tutorialsOn() && game.getLevel().getLevelName() != null && game.getLevel().getLevelName().equals(LevelNames.LEVELS[0]))
            {
                showTutorial = true;
                paused = true;
                // The top UI stays hidden during the tutorial; resumeGame() shows it again.
                pauseButton.setVisible(false);
                timeLabelTable.setVisible(false);
            }

            // Add the input multiplexer to the input processors
            Gdx.input.setInputProcessor(screenInput);
            initialised = true;
            restart = false;
        }

        // Set music volume to game's music volume
        game.getAssets().getCurrentMusic().setVolume(game.getSettings().getMusicVolume());
        // Runs on every show, not only after setup, so returning to this screen brings the
        // tutorial back.
        if (showTutorial) tutorialMenu.show();

        // Set coin image depending on current level
        if (game.getLevel().getLevelName() != null)
        {
            int levelType;
            // The level name is cut at its first 1, 2, 3 or C, so "river2" gives "river". The same
            // prefix keys the saved coin count in render() and in changeCoins() on level clear.
            switch (game.getLevel().getLevelName().split("[1-3C]")[0])
            {
                case "river":
                    levelType = 1;
                    break;
                case "sewers":
                    levelType = 2;
                    break;
                default:
                    levelType = 0;
            }
            // Coins are 8x8 cells in one row: river takes x 8, sewers x 16, any other prefix x 0.
            coinImage.setDrawable(new TextureRegionDrawable(new TextureRegion(game.getAssets().get(Assets.COINS), 8 * levelType, 0, 8, 8)));
            updateUI();
        }
    }

    @Override
    public void hide()
    {
        // Clearing initialised forces a full setup, with music restarted and the player respawned,
        // on the next show().
        game.getSaveData().getCurrentFile().setPaused(true);
        game.getAssets().getCurrentMusic().stop();
        initialised = false;
    }

    @Override
    public void pause()
    {
        game.getSaveData().getCurrentFile().setPaused(true);
        pauseGame();
        // Stats are saved when the app is paused, so an unfinished level's progress is kept in the
        // file.
        game.getSaveData().getCurrentFile().setCurrentLevelStats(game.getLevel().getLevelName(), game.getLevel().getStats());
    }

    @Override
    public void resume()
    {
        game.getSaveData().getCurrentFile().setPaused(false);
    }

    @Override
    public void resize(int width, int height)
    {
        // Update stage and viewport
        viewport.update(width, height);
        stage.getViewport().update(width, height, true);
        // This keeps the top-aligned UI inside a centred 180-unit band. For example, a stage world
        // height of 200 gives y = -10, so the top bar sits 10 units below the window top.
        stage.getRoot().setPosition(0, (180f - stage.getViewport().getWorldHeight()) / 2);

        // Resize menus
        pauseMenu.resize(width, height);
        levelClearMenu.resize(width, height);
        tutorialMenu.resize(width, height);
    }

    @Override
    public void dispose()
    {
        stage.dispose();
        shapeRenderer.dispose();
        arrowDrawer.dispose();
        pauseMenu.dispose();
        levelClearMenu.dispose();
        tutorialMenu.dispose();
    }

    /**
     * Navigate to MapScreen
     * @param exitFromLevel true if the user wants to return to map area
     */
    public void goToMapScreen(boolean exitFromLevel)
    {
        game.getSaveData().getCurrentFile().setPaused(true);

        if (exitFromLevel)
        {
            // Update current level data and go back to map screen
            game.getSaveData().getCurrentFile().updateLevelData(game.getLevel().getLevelName(), game.getLevel().getStats(), false);
            game.getSaveData().getCurrentFile().resetCurrentLevelStats();
            game.goToMapScreen(false);
        }
        else
        {
            game.loadStory(game.getLevel().getLevelName(), false);
        }
    }

    /**
     * Restarts the current level
     */
    public void restartLevel()
    {
        // Update level data to when restarted from
        if (!levelCleared) game.getSaveData().getCurrentFile().updateLevelData(game.getLevel().getLevelName(), game.getLevel().getStats(), false);

        // Show levels loading screen and reset screen so that it can reload a new level
        game.setScreen(new LoadingScreen(game, game.getScreen(), this));
        // restart = true makes the next show() reset level states and restart the level instead of
        // continuing it. Stats are only saved above if the level was not cleared, because a clear
        // has already saved them.
        initialised = false;
        restart = true;
    }

    /**
     * Update above screen UI
     */
    public void updateUI()
    {
        // Both tables are emptied and rebuilt, so this can be called after any settings change.
        // With the timer on, the file time (if used) sits above the level time, then the coin row.
        timeLabelTable.clear();
        coinInfoTable.clear();

        // If timer is enabled
        if (game.getSettings().timerOn())
        {
            // Update coin label to be smaller and place coin image in UI row
            coinLabel.setFontScale(0.75f);
            coinInfoTable.add(coinImage).size(10,10);

            // If file time will be shown
            if (game.getSettings().useFileTime())
            {
                // Setup timer labels correctly
                levelTimeLabel.setFontScale(0.75f);
                timeLabelTable.add(fileTimeLabel).left();
                timeLabelTable.row();
            }
            else
            {
                levelTimeLabel.setFontScale(1f);
            }
            timeLabelTable.add(levelTimeLabel).left();
            timeLabelTable.row();
        }
        else
        {
            // Increase size of coin label and place coin image in UI row
            coinLabel.setFontScale(1f);
            coinInfoTable.add(coinImage).size(12,12);
        }
        coinInfoTable.add(coinLabel).padLeft(2);
        timeLabelTable.add(coinInfoTable).left();
    }

    /**
     * Resume the game
     */
    public void resumeGame()
    {
        paused = false;
        showTutorial = false;
        pauseButton.setVisible(true);
        timeLabelTable.setVisible(true);
        game.getAssets().getCurrentMusic().setVolume(game.getSettings().getMusicVolume());
        Gdx.input.setInputProcessor(screenInput);
    }

    /**
     * Pauses the game and shows the pause menu
     */
    private void pauseGame()
    {
        // Ignored after a clear or before show() has finished its setup, so neither the button,
        // ESC nor an app pause can open the pause menu over the level clear menu.
        if (!levelCleared && initialised)
        {
            paused = true;
            pauseButton.setVisible(false);
            pauseMenu.show();
        }
    }

    /**
     * Updates current game screen
     * @param deltaFPS change in time, adjusted for FPS
     */
    private void update(float deltaFPS)
    {
        // Increase current time for level stats and file
        game.getSaveData().getCurrentFile().incrementTime();
        // Level stats are told whether play is stopped this frame.
        game.getLevel().getStats().incrementTime(paused || levelCleared);

        // Set deltaFPS to 0f if paused or level is cleared
        if (paused || levelCleared) deltaFPS = 0f;

        // Move and check collisions for entities
        for (Entity entity : game.getLevel().getCurrentEntities())
        {
            entity.move(deltaFPS);
            entity.checkTileCollisions(deltaFPS, game.getLevel().getCurrentTiles());
        }

        // Move and check collisions for player
        player.move(deltaFPS);
        player.checkEntityCollisions(deltaFPS, game.getLevel().getCurrentEntities());
        player.checkTileCollisions(game.getLevel().getCurrentTiles());

        // Check for transitions to other areas
        Transition collidedTransition = player.checkTransitionCollisions(game.getLevel().getCurrentArea().getTransitions(), game.getLevel().getCurrentArea().getWidth());
        if (collidedTransition != null)
        {
            // Store level states
            LevelState.storeCurrentStates();

            // Load new area and tiles and move player to be on other screen
            game.getLevel().changeArea(collidedTransition.getNextArea(), collidedTransition.getDirection());
            switch (collidedTransition.getDirection())
            {
                case LEFT:
                    // The player is placed just past the opposite edge of the new area: width - 1
                    // going left, -1 going right, -1 going up, height + 1 going down. The
                    // transition offset shifts the other axis so unaligned area edges still meet.
                    player.setPosition(game.getLevel().getCurrentArea().getWidth() - 1, player.getPosition().y + collidedTransition.getPlayerPositionOffset());
                    break;
                case RIGHT:
                    player.setPosition(-1, player.getPosition().y + collidedTransition.getPlayerPositionOffset());
                    break;
                case UP:
                    player.setPosition(player.getPosition().x + collidedTransition.getPlayerPositionOffset(), -1);
                    break;
                case DOWN:
                    player.setPosition(player.getPosition().x + collidedTransition.getPlayerPositionOffset(), game.getLevel().getCurrentArea().getHeight() + 1);
            }

            // The camera is reset to the first screen. The follow code below moves it back onto
            // the player in this same update when the area is larger than one screen.
            camera.position.set(SCREEN_WIDTH/2, SCREEN_HEIGHT/2, 0);
        }

        // Return if level cleared
        if (levelCleared) return;

        // Respawn player if dead fully
        if (player.isDead() && player.isDeathAnimationFinished())
        {
            game.getLevel().getStats().incrementDeaths();
            player.respawn(game.getLevel().getRespawnPoint());
            // States are restored before entities are reloaded, so the reloaded entities match the
            // restored states.
            LevelState.restorePreviousStates();
            game.getLevel().loadCurrentEntities();
        }

        // Check for level cleared
        if (player.hasClearedLevel())
        {
            // Update level data and enter level clear menu
            game.getSaveData().getCurrentFile().setPaused(true);
            // Set before the saving calls below, so on later frames update() returns early at the
            // cleared check and this block never runs twice, even if hasClearedLevel() stays true.
            levelCleared = true;
            game.getSaveData().getCurrentFile().updateLevelData(game.getLevel().getLevelName(), game.getLevel().getStats(), true);
            game.getSaveData().getCurrentFile().updateProgress(game.getLevel().getLevelName());
            game.getSaveData().getCurrentFile().changeCoins(game.getLevel().getLevelName().split("[1-3C]")[0], game.getLevel().getStats().getTotalCoins());
            game.getSaveData().getCurrentFile().updateCollectedBigCoins(game.getLevel().getStats().getCollectedBigCoins());
            game.getSaveData().getCurrentFile().resetCurrentLevelStats();
            // Any level clear turns tutorials off for later plays.
            game.getSettings().setTutorials(false);

            levelClearMenu.setStats(game.getLevel().getStats().getTime(), game.getLevel().getStats().getDeaths());
            levelClearMenu.show();
            game.getAssets().getCurrentMusic().stop();
            levelClearSound.play(game.getSettings().getSoundVolume());
        }

        // Adjust camera horizontally if area is wider than screen
        if (game.getLevel().getCurrentArea().getWidth() > SCREEN_WIDTH)
        {
            // The camera centre follows the player and is clamped so the screen never shows past
            // the area edges. For a 60-unit-wide area, x stays within 20 to 40.
            camera.position.set(player.getPosition().x + 1, camera.position.y, 0);

            if (camera.position.x < SCREEN_WIDTH / 2)
            {
                camera.position.set(SCREEN_WIDTH / 2, camera.position.y, 0);
            }
            else if(camera.position.x > game.getLevel().getCurrentArea().getWidth() - SCREEN_WIDTH/2)
            {
                camera.position.set(game.getLevel().getCurrentArea().getWidth() - SCREEN_WIDTH/2, camera.position.y, 0);
            }
        }

        // Adjust camera vertically if area is taller than screen
        if (game.getLevel().getCurrentArea().getHeight() > SCREEN_HEIGHT  + 0.5f)
        {
            camera.position.set(camera.position.x, player.getPosition().y + 1, 0);

            if (camera.position.y < SCREEN_HEIGHT/2)
            {
                camera.position.set(camera.position.x, SCREEN_HEIGHT/2, 0);
            }
            else if(camera.position.y > game.getLevel().getCurrentArea().getHeight() - SCREEN_HEIGHT/2)
            {
                camera.position.set(camera.position.x, game.getLevel().getCurrentArea().getHeight() - SCREEN_HEIGHT/2, 0);
            }
        }

        // Check for 'ESC' Key to pause / resume game
        if (Gdx.input.isKeyPressed(Input.Keys.ESCAPE) && inputCooldown <= 0f)
        {
            // ESC is polled as held, not as just pressed, so 10 frame units (about 1/6 s at 60
            // fps) must pass before it can toggle again; without this, one press would flip pause
            // every frame.
            inputCooldown = 10;
            if (paused)
            {
                resumeGame();
            }
            else
            {
                pauseGame();
            }
        }
    }

}
