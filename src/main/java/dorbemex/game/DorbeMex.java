package dorbemex.game;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import dorbemex.game.screens.EndScreen;
import dorbemex.game.screens.FileSelectScreen;
import dorbemex.game.screens.LoadingScreen;
import dorbemex.game.screens.StoryScreen;
import dorbemex.game.screens.TitleScreen;
import dorbemex.game.screens.gamescreen.GameScreen;
import dorbemex.game.screens.mapscreen.MapScreen;
import dorbemex.level.Level;
import dorbemex.level.LevelState;
import dorbemex.persistence.SaveData;
import dorbemex.persistence.Settings;
import dorbemex.utils.Customizations;
import dorbemex.utils.LevelNames;

/**
 * Main class of the Frog Flinger application. Stores all the data of the game, including
 * the current save file and level properties. The <code>screens</code> that are displayed
 * also are all initialized here.
 */
public class DorbeMex extends Game {
    // Stores 'global' data of the game
    private SpriteBatch batch;
    private Assets assets;
    private Level level;
    private Settings settings;
    private SaveData saveData;

    // Screens of the game
    private TitleScreen titleScreen;
    private FileSelectScreen fileSelectScreen;
    private GameScreen gameScreen;
    private MapScreen mapScreen;
    private StoryScreen storyScreen;
    private EndScreen endScreen;

    // Additional data
    private boolean loadingLevel;
    private int currentProgress;
    private int previousWidth;
    private int previousHeight;
    private float inputCooldown;

    /**
     * Initializes fields and 'global' variables. The game will always start at the title screen.
     */
    @Override
    public void create() {
        batch = new SpriteBatch();
        setScreen(new LoadingScreen(this, null, null));

        assets = new Assets();
        assets.load();
        Customizations.initialise();

        level = new Level(this);

        Preferences preferences = Gdx.app.getPreferences("DorbeMex");
        settings = new Settings(preferences);
        saveData = new SaveData(preferences);
        saveData.load();

        titleScreen = new TitleScreen(this);
        fileSelectScreen = new FileSelectScreen(this);
        gameScreen = new GameScreen(this);
        mapScreen = new MapScreen(this);
        storyScreen = new StoryScreen(this);
        endScreen = new EndScreen(this);

        // -1 means no level has been started. In goToMapScreen, -1 equals progress - 1 only when
        // progress is 0.
        currentProgress = -1;

        // Switching to gameScreen runs its show and, on the next switch, its hide before the title
        // transition starts.
        setScreen(gameScreen);
        setScreen(new LoadingScreen(this, null, titleScreen));
    }

    /**
     * Main rendering method of the actual game. Handles the level assets loading
     * and toggling fullscreen mode.
     */
    @Override
    public void render() {
        super.render();

        // assets.update() runs first, so level assets keep loading every frame, even when
        // loadingLevel is false.
        if (assets.update() && loadingLevel) {
            try {
                level.load();
            } catch (Exception exception) {
                // loadingLevel is cleared before leaving, so a failed level.load is not retried
                // each frame. goToMapScreen then clears the level assets.
                loadingLevel = false;
                goToMapScreen(false);
                return;
            }
            loadingLevel = false;
        }

        // The cooldown counts frames at 60 per second, so 10 means about a sixth of a second. This
        // stops a held key from toggling fullscreen every frame.
        if (inputCooldown > 0) inputCooldown -= (Gdx.graphics.getDeltaTime()) * 60;
        if ((Gdx.input.isKeyPressed(Input.Keys.F) || Gdx.input.isKeyPressed(Input.Keys.F11)) && inputCooldown <= 0) {
            inputCooldown = 10;
            if (Gdx.graphics.isFullscreen()) {
                Gdx.graphics.setWindowedMode(previousWidth, previousHeight);
                resize(previousWidth, previousHeight);
            } else {
                // The window size is saved only when entering fullscreen, so that leaving
                // fullscreen can restore it.
                previousWidth = Gdx.graphics.getWidth();
                previousHeight = Gdx.graphics.getHeight();
                Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
                resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            }
        }
    }

    /**
     * Saves the current progress when this application is paused
     */
    @Override
    public void pause(){
        super.pause();
        saveData.save();
    }

    /**
     * Saves the progress and disposes of the assets loaded into memory
     */
    @Override
    public void dispose() {
        super.dispose();
        saveData.save();
        batch.dispose();
        titleScreen.dispose();
        fileSelectScreen.dispose();
        gameScreen.dispose();
        mapScreen.dispose();
        storyScreen.dispose();
        endScreen.dispose();
        assets.dispose();
    }

    /**
     * @return The <code>SpriteBatch</code> of this application
     */
    public SpriteBatch getBatch() {
        return batch;
    }

    /**
     * @return The <code>Assets</code> of this application
     */
    public Assets getAssets() {
        return assets;
    }

    /**
     * @return The <code>Level</code> of this application
     */
    public Level getLevel() {
        return level;
    }

    /**
     * @return The <code>Settings</code> of this application
     */
    public Settings getSettings() {
        return settings;
    }

    /**
     * @return The <code>SaveData</code> of this application
     */
    public SaveData getSaveData() {
        return saveData;
    }

    /**
     * Starts and loads the story associated with a given level if this needs to happen, otherwise it loads
     * the actual level or skips back to the map screen.
     * @param levelName Name of the level for which to load the story
     * @param loadLevel <code>true</code> if the level should be loaded: <code>false</code> when only the story should be loaded
     */
    public void loadStory(final String levelName, boolean loadLevel) {
        int progress = saveData.getCurrentFile().getProgress();
        int levelProgress = LevelNames.getProgressByLevelName(levelName);

        //Should the end screen be loaded?
        if (levelName.equals(LevelNames.LEVELS[LevelNames.LEVELS.length - 1]) && !loadLevel) {
            final LoadingScreen transitionTo = new LoadingScreen(this, storyScreen, endScreen);

            Runnable afterStoryEnd = new Runnable() {
                @Override
                public void run() {
                    setScreen(transitionTo);
                }
            };

            storyScreen.setStory(levelName, afterStoryEnd);
            setScreen(new LoadingScreen(this, getScreen(), storyScreen));
        } else {
            //Otherwise, use the normal code to load a story or a level:
            Runnable afterStoryEnd;

            if (loadLevel) {
                afterStoryEnd = new Runnable() {
                    @Override
                    public void run() {
                        loadLevel(levelName);
                    }
                };
            } else {
                afterStoryEnd = new Runnable() {
                    @Override
                    public void run() {
                        goToMapScreen(false);
                    }
                };
            }

            // Stories appear only at progress values divisible by 3. With progress 3, a story
            // plays before starting level 3, or after beating level 2, which raises progress to 3.
            if (((progress == levelProgress && loadLevel) || (progress - 1 == levelProgress && !loadLevel)) && progress % 3 == 0) {
                storyScreen.setStory(levelName, afterStoryEnd);
                setScreen(new LoadingScreen(this, getScreen(), storyScreen));
            } else {
                afterStoryEnd.run();
            }
        }
    }

    /**
     * Displays a loading screen with a queue (via the <code>Assets</code>) to load the level.
     *
     * @param levelName The name of the level to be loaded.
     */
    public void loadLevel(String levelName) {
        // The flag is set before the assets are queued. render calls level.load once levelManager
        // reports all assets loaded.
        loadingLevel = true;
        assets.loadLevel(levelName);
        level.setLevelName(levelName);
        // Progress is recorded before play, so goToMapScreen can tell whether this run raised it
        // by exactly one.
        currentProgress = saveData.getCurrentFile().getProgress();
        LevelState.resetStates();
        setScreen(new LoadingScreen(this, getScreen(), gameScreen));
    }

    /**
     * @return Are levels queued to load?
     */
    public boolean isLoading() {
        return loadingLevel;
    }

    /**
     * Switches to the TitleScreen.
     */
    public void goToTitleScreen() {
        setScreen(titleScreen);
    }

    /**
     * Employs either a loading screen to go to the FileSelectScreen from the MapScreen or EndScreen
     * or the regular switch if another screen is currently active.
     */
    public void goToFileSelectScreen() {
        if (getScreen() != mapScreen && getScreen() != endScreen)
            setScreen(fileSelectScreen);
        else
            setScreen(new LoadingScreen(this, getScreen(), fileSelectScreen));
    }

    /**
     * Switches to the MapScreen and unloads the level assets afterwards.
     * When coming from the <code>FileSelectScreen</code> or after newly beating a level, it centers
     * the <code>MapScreen</code> on the furthest unlocked level; otherwise on the level just played.
     *
     * @param fromFileSelect <code>true</code> if going to the map screen from the <code>FileSelectScreen</code>
     */
    public void goToMapScreen(boolean fromFileSelect) {
        if (assets.get(Assets.TITLE_MUSIC).isPlaying()) {
            assets.get(Assets.TITLE_MUSIC).stop();
        }

        // A value above -1 is an unlocked hat index. The save call right after keeps that unlock.
        int extraHat = saveData.getCurrentFile().checkExtraHatUnlocks();
        saveData.save();

        if (extraHat > -1) mapScreen.showPopUpMenu(extraHat);

        if (fromFileSelect || currentProgress == saveData.getCurrentFile().getProgress() - 1)
            mapScreen.centerCameraOnLevel(Math.min(saveData.getCurrentFile().getProgress(), LevelNames.LEVELS.length - 1));
        else
            mapScreen.centerCameraOnLevel(Math.min(saveData.getCurrentFile().getProgress(), LevelNames.getProgressByLevelName(level.getLevelName())));

        setScreen(new LoadingScreen(this, getScreen(), mapScreen));
        // Level assets are cleared after the transition to the map is set up.
        assets.unloadLevel();
    }
}
