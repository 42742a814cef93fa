package dorbemex.game;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Class used to store and load all the assets of the game. General assets and
 * level-specific assets are kept in two separate managers.
 */
public class Assets {
    //Map used to store the resources needed for the ui skin
    private static final ObjectMap<String, Object> skinResources = new ObjectMap<>();
    //Default asset descriptors
    public static final AssetDescriptor<Skin> UI_SKIN = new AssetDescriptor<>("ui/skin.json", Skin.class,
            new SkinLoader.SkinParameter("ui/skin.atlas", skinResources));
    public static final AssetDescriptor<Texture> MAP_LEVEL_BUTTONS = new AssetDescriptor<>("map/level_buttons.png", Texture.class);
    public static final AssetDescriptor<Texture> MAP_GRASS = new AssetDescriptor<>("map/grass.png", Texture.class);
    public static final AssetDescriptor<Texture> MAP_SCENERY = new AssetDescriptor<>("map/scenery.png", Texture.class);
    public static final AssetDescriptor<Texture> BORDER_TILESET =  new AssetDescriptor<>("tilesets/game_border.png", Texture.class);
    public static final AssetDescriptor<Texture> FOREST_BACKGROUND = new AssetDescriptor<>("backgrounds/forest-background.png", Texture.class);
    public static final AssetDescriptor<Texture> RIVER_BACKGROUND = new AssetDescriptor<>("backgrounds/river-background.png", Texture.class);
    public static final AssetDescriptor<Texture> SEWERS_BACKGROUND = new AssetDescriptor<>("backgrounds/sewers-background.png", Texture.class);
    public static final AssetDescriptor<Texture> PLAYER = new AssetDescriptor<>("player/player.png", Texture.class);
    public static final AssetDescriptor<Texture> DEATH_ANIMATION = new AssetDescriptor<>("player/death_animation.png", Texture.class);
    public static final AssetDescriptor<Texture> PATTERNS = new AssetDescriptor<>("player/patterns.png", Texture.class);
    public static final AssetDescriptor<Texture> HATS = new AssetDescriptor<>("player/hats.png", Texture.class);
    public static final AssetDescriptor<Texture> COINS = new AssetDescriptor<>("entities/coins.png", Texture.class);
    public static final AssetDescriptor<Texture> BIG_COINS = new AssetDescriptor<>("entities/big_coins.png", Texture.class);
    public static final AssetDescriptor<Texture> WATER = new AssetDescriptor<>("entities/water.png", Texture.class);
    public static final AssetDescriptor<Texture> SEWERS_WATER = new AssetDescriptor<>("entities/sewers_water.png", Texture.class);
    public static final AssetDescriptor<Texture> RED_BUTTON = new AssetDescriptor<>("entities/red_button.png", Texture.class);
    public static final AssetDescriptor<Texture> GREEN_BUTTON = new AssetDescriptor<>("entities/green_button.png", Texture.class);
    public static final AssetDescriptor<Texture> BLUE_BUTTON = new AssetDescriptor<>("entities/blue_button.png", Texture.class);
    /**
     * These tilesets stay private and are reached through getCurrentTileset.
     */
    private static final AssetDescriptor<Texture> FOREST_TILESET =  new AssetDescriptor<>("tilesets/forest_tileset.png", Texture.class);
    private static final AssetDescriptor<Texture> RIVER_TILESET =  new AssetDescriptor<>("tilesets/river_tileset.png", Texture.class);
    private static final AssetDescriptor<Texture> SEWERS_TILESET =  new AssetDescriptor<>("tilesets/sewers_tileset.png", Texture.class);
    public static final AssetDescriptor<Sound> JUMP_SOUND = new AssetDescriptor<>("sounds/jump.mp3", Sound.class);
    public static final AssetDescriptor<Sound> DEATH_SOUND = new AssetDescriptor<>("sounds/death.mp3", Sound.class);
    public static final AssetDescriptor<Sound> COIN_SOUND = new AssetDescriptor<>("sounds/coin.mp3", Sound.class);
    public static final AssetDescriptor<Sound> CRUMBLE_SOUND = new AssetDescriptor<>("sounds/crumble.mp3", Sound.class);
    public static final AssetDescriptor<Sound> SQUELCH_SOUND = new AssetDescriptor<>("sounds/squelch.mp3", Sound.class);
    public static final AssetDescriptor<Sound> SPLASH_SOUND = new AssetDescriptor<>("sounds/splash.mp3", Sound.class);
    public static final AssetDescriptor<Sound> BUTTON_PRESS_SOUND = new AssetDescriptor<>("sounds/button_press.mp3", Sound.class);
    public static final AssetDescriptor<Sound> WATER_RUNNING_SOUND = new AssetDescriptor<>("sounds/water_running.mp3", Sound.class);
    public static final AssetDescriptor<Sound> APPLAUSE_SOUND = new AssetDescriptor<>("sounds/applause.mp3", Sound.class);
    public static final AssetDescriptor<Music> TITLE_MUSIC = new AssetDescriptor<>("music/title.mp3", Music.class);
    public static final AssetDescriptor<Music> FOREST_MUSIC = new AssetDescriptor<>("music/forest.mp3", Music.class);
    public static final AssetDescriptor<Music> RIVER_MUSIC = new AssetDescriptor<>("music/river.mp3", Music.class);
    public static final AssetDescriptor<Music> SEWERS_MUSIC = new AssetDescriptor<>("music/sewers.mp3", Music.class);
    public static final AssetDescriptor<Texture> FINGER = new AssetDescriptor<>("finger.png", Texture.class);

    //AssetManager used to load general assets
    private final AssetManager manager;
    //AssetManager used to load level-specific assets that are only used in one level
    private final AssetManager levelManager;

    //Descriptors that point to the textures of the currently active resources
    private AssetDescriptor<Texture> currentTileset;
    private AssetDescriptor<Texture> currentBackground;
    private AssetDescriptor<Music> currentMusic;

    /**
     * Level assets get their own manager so a whole level can be cleared without touching the
     * general assets.
     */
    public Assets(){
        manager = new AssetManager();
        levelManager = new AssetManager();
    }

    /**
     * Adds asset loaders and assets to the manager that will always need to be loaded.
     */
    public void load() {
        FileHandleResolver resolver = new InternalFileHandleResolver();

        // Load fonts and skins
        manager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        // The ".ttf" suffix sends only BitmapFont names ending in ".ttf" to the FreeType loader.
        // So the keys "default.ttf" and "bold.ttf" must keep that ending, while fontFileName names
        // the real file.
        manager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));

        FreetypeFontLoader.FreeTypeFontLoaderParameter regularFont = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        regularFont.fontFileName = "ui/font.ttf";
        regularFont.fontParameters.size = 16;
        regularFont.fontParameters.color = Color.BLACK;
        manager.load("default.ttf", BitmapFont.class, regularFont);

        FreetypeFontLoader.FreeTypeFontLoaderParameter boldFont = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        boldFont.fontFileName = "ui/font.ttf";
        boldFont.fontParameters.size = 16;
        boldFont.fontParameters.color = Color.WHITE;
        boldFont.fontParameters.borderWidth = 1;
        boldFont.fontParameters.borderGamma = 0;
        boldFont.fontParameters.borderColor = Color.BLACK;
        manager.load("bold.ttf", BitmapFont.class, boldFont);

        manager.load("ui/skin.atlas", TextureAtlas.class);
        // This blocks until the fonts are ready, because get below fails on assets that are not
        // loaded yet.
        manager.finishLoading();

        //Add loaded fonts to skin resources
        skinResources.put("default", manager.get("default.ttf", BitmapFont.class));
        skinResources.put("bold", manager.get("bold.ttf", BitmapFont.class));

        //Load assets
        manager.load(UI_SKIN);

        manager.load(PLAYER);
        manager.load(DEATH_ANIMATION);
        manager.load(PATTERNS);
        manager.load(HATS);

        manager.load(MAP_LEVEL_BUTTONS);
        manager.load(MAP_GRASS);
        manager.load(MAP_SCENERY);

        manager.load(BORDER_TILESET);

        manager.load(JUMP_SOUND);
        manager.load(DEATH_SOUND);
        manager.load(COIN_SOUND);
        manager.load(SQUELCH_SOUND);
        manager.load(APPLAUSE_SOUND);

        manager.load(FOREST_TILESET);
        // The forest descriptors are current from the start, so the getters return textures before
        // any level is loaded.
        currentTileset = FOREST_TILESET;
        manager.load(FOREST_BACKGROUND);
        currentBackground = FOREST_BACKGROUND;

        manager.load(TITLE_MUSIC);
        currentMusic = TITLE_MUSIC;

        manager.load(COINS);
        manager.load(BIG_COINS);

        manager.load(FINGER);

        // All general assets are loaded when load returns. Nothing in manager depends on later
        // update calls.
        manager.finishLoading();
    }

    /**
     * Queues the relevant assets for a certain level. Level-specific assets are queued
     * on the <code>levelManager</code>.
     * @param levelName Name of the level to load
     */
    public void loadLevel(String levelName){
        // Only the part before the first digit 1 to 3 picks the world, so "river2" gives "river".
        // A name with no such digit is kept whole, so "river4" or a bare "river" falls to the
        // forest default, and so does a name that starts with a digit.
        switch (levelName.split("[1-3]")[0]) {
            case "river":
                levelManager.load(RIVER_TILESET);
                levelManager.load(RIVER_BACKGROUND);
                levelManager.load(RIVER_MUSIC);
                currentTileset = RIVER_TILESET;
                currentBackground = RIVER_BACKGROUND;
                currentMusic = RIVER_MUSIC;
                break;
            case "sewers":
                levelManager.load(SEWERS_TILESET);
                levelManager.load(SEWERS_BACKGROUND);
                levelManager.load(SEWERS_MUSIC);
                currentTileset = SEWERS_TILESET;
                currentBackground = SEWERS_BACKGROUND;
                currentMusic = SEWERS_MUSIC;
                break;
            // The forest tileset and background already live in the general manager, so only the
            // music is queued.
            default:
                levelManager.load(FOREST_MUSIC);
                currentTileset = FOREST_TILESET;
                currentBackground = FOREST_BACKGROUND;
                currentMusic = FOREST_MUSIC;
                break;
        }

        // Cases fall through on purpose. "sewers3" queues the blue, green and red buttons,
        // "sewers2" queues green and red, and "sewers1" queues red only. "forest1" and unlisted
        // names queue nothing extra.
        switch (levelName){
            case "sewers3":
                levelManager.load(BLUE_BUTTON);
            case "sewers2":
                levelManager.load(GREEN_BUTTON);
            case "sewers1":
                levelManager.load(RED_BUTTON);
                levelManager.load(SEWERS_WATER);
                levelManager.load(SPLASH_SOUND);
                levelManager.load(BUTTON_PRESS_SOUND);
                levelManager.load(WATER_RUNNING_SOUND);
                break;
            case "river3":
            case "river2":
            case "river1":
                levelManager.load(WATER);
                levelManager.load(SPLASH_SOUND);
                break;
            case "forest3":
            case "forest2":
                levelManager.load(CRUMBLE_SOUND);
                break;
        }
    }

    /**
     * Updates the <code>levelManager</code> to load the queued level-specific assets into memory.
     * @return whether all of the level-specific assets are loaded.
     */
    public boolean update() {
        // This also returns true when nothing is queued, and it keeps returning true until a new
        // loadLevel queues assets.
        return levelManager.update();
    }
    
    /**
     * Returns a requested asset from within its two managers. If the asset is not loaded
     * in either manager, null is returned.
     *
     * @param descriptor The descriptor used to identify the requested asset
     * @param <T>        Type of the asset
     * @return The requested asset cast to its class if it is loaded. Otherwise, this method
     * returns null.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(AssetDescriptor<T> descriptor) {
        // The general manager is checked first, so a descriptor loaded in both managers resolves
        // to the general copy.
        if (manager.isLoaded(descriptor)) return manager.get(descriptor);
        if (levelManager.isLoaded(descriptor)) return levelManager.get(descriptor);
        return null;
    }

    /**
     * Convenience method for accessing the currently active tileset texture
     */
    public Texture getCurrentTileset(){
        return get(currentTileset);
    }

    /**
     * Convenience method for accessing the currently active background texture
     */
    public Texture getCurrentBackground(){
        // After unloadLevel, a river or sewers descriptor stays current, so this returns null
        // until that level is loaded again.
        return get(currentBackground);
    }

    /**
     * Convenience method for accessing the currently active music
     */
    public Music getCurrentMusic(){
        // The title music is used whenever the current music is not held by levelManager. That
        // covers the time before any level and the time after unloadLevel.
        return levelManager.isLoaded(currentMusic) ? get(currentMusic) : get(TITLE_MUSIC);
    }

    /**
     * Clears all the assets from the levelManager's storage, unloading them from memory.
     */
    public void unloadLevel(){
        // clear() also drops assets that are still queued, so a level load in progress is
        // abandoned.
        levelManager.clear();
    }
    
    /**
     * Disposes of all assets within the managers. Fonts are removed from the ui skin before
     * the managers are disposed.
     */
    public void dispose() {
        // The skin disposes the resources it holds, but these fonts belong to manager. Taking them
        // out first keeps them from being disposed twice.
        manager.get(UI_SKIN).remove("default", BitmapFont.class);
        manager.get(UI_SKIN).remove("bold", BitmapFont.class);
        manager.get(UI_SKIN).remove("timer", BitmapFont.class);

        manager.dispose();
        levelManager.dispose();
    }
}
