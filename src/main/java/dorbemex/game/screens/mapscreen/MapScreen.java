/*
 * Shows the world map where the player picks a level: a horizontally scrolling strip of grass,
 * trail and scenery drawn with the game batch, a stage of level buttons along row BUTTON_Y_POS,
 * and a separate UI stage with back and stats buttons. Clicking an unlocked button moves the frog
 * icon onto it and shows a small info group above it. Clicking that button a second time starts
 * the level through the game. The stats, customization and pop-up menus all work the same way:
 * fade the UI out, then set a flag that makes render draw that menu instead of the UI stage, until
 * hideMenu clears the flags and fades the UI back in. show rebuilds the buttons from the save's
 * current progress each time the screen becomes active, and hide drops the selection.
 */
package dorbemex.game.screens.mapscreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import dorbemex.game.Assets;
import dorbemex.game.DorbeMex;
import dorbemex.gameobjects.tiles.factory.Tileset;
import dorbemex.ui.menus.CustomizationMenu;
import dorbemex.ui.menus.PopUpMenu;
import dorbemex.ui.menus.StatsMenu;
import dorbemex.utils.FormatUtils;
import dorbemex.utils.LevelNames;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class MapScreen implements Screen
{
    /**
     * Turns on the tile grid overlay drawn at the end of render.
     */
    private final boolean debug = false;
    /**
     * Map row, in world tiles, where the level buttons, the pond button, the trail and the frog
     * sit.
     */
    private final float BUTTON_Y_POS = 3;
    /**
     * Play area in world tiles, 16:9 (13.333 by 7.5); the ExtendViewport may show more height than
     * this, and render covers the extra with border rows.
     */
    private final float SCREEN_WIDTH = 13f + 1f/3f, SCREEN_HEIGHT = 7.5f;

    private final ShapeRenderer shapeRenderer = new ShapeRenderer();

    private final DorbeMex game;
    private final OrthographicCamera camera;
    private final ExtendViewport viewport;
    /**
     * Processors are asked in the order added in the constructor: the level stage sees input
     * first, then the UI stage, and the scroll adapter only gets what neither stage handles.
     */
    private final InputMultiplexer screenInput;

    private final Stage levelSelectStage; //stage for level selectButtons
    private final Stage uIStage; //stage for menu gui
    private final PlayerIcon frog; //frog icon
    private final Group group; //group that holds level info
    private final Label levelNameLabel; //Level name label
    private final TextButton playButton; //button for play menu and for levels
    private final TextButton customizeButton; //button to open customize menu
    /**
     * At most one button is checked and none is required, so clicking the checked button again
     * unchecks it; the click listeners rely on this to tell a first click from a second.
     */
    private final ButtonGroup<ImageButton> buttonGroup; //buttonGroup for the little selection circles
    /**
     * Keys are whole-tile map positions and values are the grass tile column, 0 for plain grass or
     * 1 to 4 for a tuft; filled once in the constructor, so the pattern stays fixed for the life
     * of the screen.
     */
    private final ObjectMap<Vector2, Integer> grassMap;
    private final SceneryMap sceneryMap; //map of top-layer scenery
    private final Tileset grassTiles;
    private final Tileset borderTiles;

    /**
     * Trail tile, drawn one per tile between the pond and the furthest unlocked level.
     */
    private final TextureRegion pathTexture;

    //menus
    private final StatsMenu statsMenu;
    private final CustomizationMenu customizationMenu;
    private final PopUpMenu popUpMenu;

    //menu visibility
    private boolean showStats;
    private boolean showCustomization;
    private boolean showPopUp;

    /**
     * Name of the selected level, "pond" for the pond button, or empty when nothing is selected;
     * used to re-check the right button after a rebuild and to pick the play or customize button
     * in show.
     */
    private String selectedLevel;

    public MapScreen(DorbeMex game)
    {
        this.game = game;
        camera = new OrthographicCamera();
        viewport = new ExtendViewport(SCREEN_WIDTH, SCREEN_HEIGHT, camera);
        screenInput = new InputMultiplexer();

        grassTiles = new Tileset(game.getAssets().get(Assets.MAP_GRASS), 24);
        borderTiles = new Tileset(this.game.getAssets().get(Assets.BORDER_TILESET));

        pathTexture = new TextureRegion(game.getAssets().get(Assets.MAP_LEVEL_BUTTONS), 0, 24, 24, 24);

        statsMenu = new StatsMenu(this, game.getSaveData(), game.getSettings(), game.getAssets());
        customizationMenu = new CustomizationMenu(this, game.getSaveData(), game.getAssets());
        popUpMenu = new PopUpMenu(this, game.getAssets(), game.getSettings(), game.getSaveData());

        showStats = false;
        showCustomization = false;
        showPopUp = false;

        selectedLevel = "";
        //=========UI==========

        camera.setToOrtho(false, viewport.getWorldWidth(), viewport.getWorldHeight());
        levelSelectStage = new Stage(viewport);
        uIStage = new Stage(new ExtendViewport(300, 180));

        frog = new PlayerIcon(game.getAssets().get(Assets.PLAYER), game.getAssets().get(Assets.PATTERNS),
                game.getAssets().get(Assets.HATS), game.getSaveData());
        group = new Group();
        // Children of the group are laid out in units of 24 and the group is scaled by 1/24, so
        // its 72 by 84 size covers 3 by 3.5 world tiles.
        float groupScale = 24f;
        group.setScale(1 / groupScale);
        group.setSize(groupScale * 3, groupScale * 3.5f);
        group.setVisible(false);
        // Starts hidden and below the map; centerCameraOnLevel or a button click positions and
        // shows it.
        group.setPosition(0, -group.getHeight());

        levelNameLabel = new Label("", game.getAssets().get(Assets.UI_SKIN), "bold");
        levelNameLabel.setPosition(0, groupScale * 2.875f);
        levelNameLabel.setSize(groupScale * 3, groupScale * 0.75f);
        levelNameLabel.setAlignment(Align.center);

        playButton = new TextButton("Play", game.getAssets().get(Assets.UI_SKIN));
        playButton.setPosition(groupScale * .5f, groupScale * .25f);
        playButton.setSize(groupScale * 2, groupScale * .875f);
        playButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Loads whichever level is selected; selectedLevel is set by a button click or
                // centerCameraOnLevel before the group becomes visible.
                game.loadStory(selectedLevel, true);
            }
        });
        // Play is the default second child; show and the pond click swap in customizeButton
        // instead.
        group.addActor(levelNameLabel);
        group.addActor(playButton);

        customizeButton = new TextButton("Customize", game.getAssets().get(Assets.UI_SKIN));
        // Starts an eighth of a tile left of the panel and is 3.25 tiles wide, so it overhangs the
        // 3-tile panel equally on both sides.
        customizeButton.setPosition(groupScale * -.125f, groupScale * .25f);
        customizeButton.setSize(groupScale * 3.25f, groupScale * .875f);
        customizeButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                showCustomizationMenu();
            }
        });

        buttonGroup = new ButtonGroup<>();
        buttonGroup.setMaxCheckCount(1);
        buttonGroup.setMinCheckCount(0);

        // Needs buttonGroup and group to exist already, since the rebuild re-adds group and fills
        // buttonGroup.
        updateLevelSelectButtons();

        Table root = new Table();
        uIStage.addActor(root);
        root.top();
        root.setLayoutEnabled(true);
        root.setFillParent(true);

        TextButton backButton = new TextButton("Back", game.getAssets().get(Assets.UI_SKIN));
        backButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                game.goToFileSelectScreen();
            }
        });
        // expandX on the Back cell pushes the stats button to the right edge of the top row.
        root.add(backButton).left().size(72f, 24f).pad(4).expandX();

        TextButton showStatsButton = new TextButton("=", game.getAssets().get(Assets.UI_SKIN));
        showStatsButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // The flag is only set after the 0.3 s fade, so render keeps drawing the fading UI
                // stage until then and the stats menu afterwards.
                group.addAction(Actions.fadeOut(.3f));
                uIStage.getRoot().addAction(sequence(fadeOut(.3f), run(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        statsMenu.show();
                        showStats = true;
                        group.setVisible(false);
                    }
                })));
            }
        });
        root.add(showStatsButton).right().size(24f, 24f).pad(4);

        grassMap = new ObjectMap<>();
        sceneryMap = new SceneryMap(game.getAssets().get(Assets.MAP_SCENERY));

        // Covers columns -14 to 53 and rows 0 to 7; each cell has a 1-in-4 chance of a tuft, whose
        // variant 1 to 4 is picked uniformly.
        for (int i = (int)Math.floor(-SCREEN_WIDTH); i < 4 * SCREEN_WIDTH; i++)
        {
            for (int j = 0; j < SCREEN_HEIGHT; j++)
            {
                if (MathUtils.random(1, 4) == 1) //add tuft of grass every now and then
                {
                    grassMap.put(new Vector2(i, j), MathUtils.random(1, 4));
                }
                else
                {
                    grassMap.put(new Vector2(i, j), 0);
                }
            }
        }

        screenInput.addProcessor(levelSelectStage);
        screenInput.addProcessor(uIStage);
        screenInput.addProcessor(new ScrollInputAdapter(camera, game.getSaveData()));

        // Centred on x 0 and at half the play height, so rows 0 to 7.5 fill the view vertically.
        camera.position.set(0, SCREEN_HEIGHT / 2, 0);
    }

    @Override
    public void render(float delta)
    {
        //update
        levelSelectStage.act(delta);
        uIStage.act(delta);
        // Converts seconds into 60-per-second frame steps, so a 1/60 s frame passes 1.
        frog.move(delta * 60);

        //render
        ScreenUtils.clear(Color.WHITE);
        viewport.apply();
        game.getBatch().setProjectionMatrix(camera.combined);
        // The stage has its own batch, so it needs the same camera matrix to draw buttons in map
        // coordinates.
        levelSelectStage.getBatch().setProjectionMatrix(camera.combined);

        game.getBatch().begin();

        //DRAW GRASS
        for (Vector2 tilePos : grassMap.keys())
        {
            game.getBatch().draw(grassTiles.getTile(grassMap.get(tilePos), 0), tilePos.x, tilePos.y, 1, 1);
        }

        //BACK TRAIL
        int progress = Math.min(game.getSaveData().getCurrentFile().getProgress(), LevelNames.LEVELS.length - 1);
        int start = -4;
        // len is the button x of the furthest unlocked level, so tiles run from -4, just right of
        // the pond at -5, up to the tile before that button; progress 0 gives -2 and draws tiles
        // -4 and -3, progress 3 gives 8.
        int len = progress * 3 - 2 + (int)Math.floor(progress / 3f);
        for (int i = start; i < len; i++)
        {
            game.getBatch().draw(pathTexture, i, BUTTON_Y_POS, 1, 1);
        }

        //DRAW SCENERY
        for (Vector2 tilePos : sceneryMap.keys())
        {
            game.getBatch().draw(sceneryMap.getTile(tilePos), tilePos.x, tilePos.y, 1, 1);
        }

        // Ended before the stage draws, since the stage runs its own batch.
        game.getBatch().end();

        //DRAW LEVEL SELECT
        levelSelectStage.draw();

        //DRAW MENU BORDERS above and below the play area
        game.getBatch().begin();

        // Rows to fill is half the height the ExtendViewport adds beyond 7.5, one half above and
        // one below. For example, a world height of 9.5 gives one row on each side. Rows start half
        // of SCREEN_HEIGHT from the camera centre, right at the edge of the play area.
        for (int i = 0; i < (viewport.getWorldHeight() - SCREEN_HEIGHT) / 2; i++)
        {
            for (int j = 0; j < SCREEN_WIDTH; j++)
            {
                // The row touching the play area uses edge tiles, (0,1) below and (1,1) above;
                // rows further out use filler tile (2,0).
                if (i == 0) //TOP AND BOTTOM MENU BORDERS
                {
                    // Columns start at the left play edge relative to the camera, so the borders
                    // stay fixed on screen while the map scrolls.
                    game.getBatch().draw(borderTiles.getTile(0, 1), j + camera.position.x - SCREEN_WIDTH / 2, camera.position.y - i - 1 - SCREEN_HEIGHT / 2, 1, 1);
                    game.getBatch().draw(borderTiles.getTile(1, 1), j + camera.position.x - SCREEN_WIDTH / 2, camera.position.y + i + SCREEN_HEIGHT / 2, 1, 1);
                }
                else //MIDDLE MENU BORDERS
                {
                    game.getBatch().draw(borderTiles.getTile(2, 0), j + camera.position.x - SCREEN_WIDTH / 2, camera.position.y - i - 1 - SCREEN_HEIGHT / 2, 1, 1);
                    game.getBatch().draw(borderTiles.getTile(2, 0), j + camera.position.x - SCREEN_WIDTH / 2, camera.position.y + i + SCREEN_HEIGHT / 2, 1, 1);
                }
            }
        }

        frog.draw(game.getBatch());

        game.getBatch().end();
        // The dim layer covers the UI stage's whole world in its coordinates; blending must be on
        // for the 0.45 alpha to show.
        if (showCustomization)
        {
            //Make bg (everything) greyed out.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            shapeRenderer.setProjectionMatrix(uIStage.getViewport().getCamera().combined);
            shapeRenderer.setColor(0, 0, 0, .45f);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.rect(0, 0, uIStage.getViewport().getWorldWidth(), uIStage.getViewport().getWorldHeight());
            shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
        // Only one layer is updated and drawn, checked in the order stats, customization, pop-up;
        // the UI stage is drawn only while no menu flag is set.
        if (showStats)
        {
            statsMenu.update(delta);
            statsMenu.draw();
        }
        else if (showCustomization)
        {
            customizationMenu.update(delta);
            customizationMenu.draw();
        }
        else if (showPopUp)
        {
            popUpMenu.update(delta);
            popUpMenu.draw();
        }
        else
        {
            uIStage.draw();
        }

        // Draws the same cells as grassMap in blue, with columns divisible by 10 and the bottom
        // row in red.
        if (debug)
        {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setProjectionMatrix(camera.combined);
            for (int i = (int)Math.floor(-SCREEN_WIDTH); i < 4 * SCREEN_WIDTH; i++)
            {
                for (int j = 0; j < SCREEN_HEIGHT; j++)
                {
                    shapeRenderer.setColor(Color.BLUE);
                    if (i % 10 == 0 || j == 0)
                    {
                        shapeRenderer.setColor(Color.RED);
                    }
                    shapeRenderer.rect(i, j, 1, 1);
                }
            }
            shapeRenderer.end();
        }
    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }

    @Override
    public void show()
    {
        // Reclaims input from any menu before rebuilding; this also runs from hideMenu.
        Gdx.input.setInputProcessor(screenInput);
        // Rebuilds so unlock state follows the save's current progress, keeping the selected
        // button checked.
        updateLevelSelectButtons();

        group.clear();
        group.addActor(levelNameLabel);
        if (selectedLevel.equals("pond"))
        {
            group.addActor(customizeButton);
        }
        else
        {
            group.addActor(playButton);
        }
    }

    @Override
    public void hide()
    {
        frog.setVisible(false);
        group.setVisible(false);
        buttonGroup.uncheckAll();
        // Clearing the selection means the next rebuild checks no button.
        selectedLevel = "";
    }

    @Override
    public void resize(int width, int height)
    {
        viewport.update(width, height);
        uIStage.getViewport().update(width, height, true);
        // ExtendViewport keeps the UI world at least 180 high; when taller, the root shifts down
        // by half the extra plus 4, e.g. height 200 gives -14, so the top row sits 86 above the
        // centre; at exactly 180 the offset is 0.
        if (180.f - uIStage.getViewport().getWorldHeight() < 0)
        {
            uIStage.getRoot().setPosition(0, (172f - uIStage.getViewport().getWorldHeight()) / 2);
        }
        else
        {
            uIStage.getRoot().setPosition(0, (180f - uIStage.getViewport().getWorldHeight()) / 2);
        }
        statsMenu.resize(width, height);
        customizationMenu.resize(width, height);
    }

    @Override
    public void dispose()
    {
        levelSelectStage.dispose();
        uIStage.dispose();
        statsMenu.dispose();
        customizationMenu.dispose();
        popUpMenu.dispose();
        shapeRenderer.dispose();
    }

    /**
     * Centers the camera on a level's button, updates the level title to be displayed, and sets the player position overlayed
     *
     * @param levelNumber the progress number of the level
     */
    public void centerCameraOnLevel(int levelNumber)
    {
        // Button x plus half a tile puts the camera on the button's centre, e.g. level 4 gives 12
        // - 1.5 + 1 = 11.5 for a button at 11.
        camera.position.x = levelNumber * 3 - 1.5f + (int)Math.floor(levelNumber / 3f);

        // Index n in buttonGroup is level n because the rebuild adds levels in order before the
        // pond; checking it lets a later click on that button start the level.
        buttonGroup.getButtons().get(levelNumber).setChecked(true);
        selectedLevel = LevelNames.getLevelNameByProgress(levelNumber);

        float buttonXPos = buttonGroup.getButtons().get(levelNumber).getX();
        // Same frog offset, a sixth and a third of a tile, that every click handler uses.
        frog.setPosition(buttonXPos + 1f/6f, BUTTON_Y_POS + 1f/3f);
        frog.setVisible(true);
        frog.jump();

        levelNameLabel.setText(FormatUtils.formatLevelName(selectedLevel));

        // One tile left of the button centres the 3-tile panel over it.
        group.setPosition(buttonXPos - 1f, 3f/2f);
        group.setVisible(true);
    }

    /**
     * Sets active menu to popUpMenu.
     *
     * @param extraHat a hat that was just gotten
     */
    public void showPopUpMenu(int extraHat)
    {
        // Content is set first so the menu is ready when its flag turns on 0.3 s later.
        popUpMenu.setContentText(extraHat);
        group.addAction(Actions.fadeOut(.3f));
        uIStage.getRoot().addAction(sequence(fadeOut(.3f), run(new Runnable()
        {
            @Override
            public void run()
            {
                popUpMenu.show();
                showPopUp = true;
                group.setVisible(false);
            }
        })));

    }

    /**
     * hides background menu, enables input
     */
    public void hideMenu()
    {
        show(); //used to show background menu again

        showStats = false;
        showCustomization = false;
        showPopUp = false;

        // The fade-out left the UI root at alpha 0, so it is reset and faded back in; the info
        // group returns only when something is selected.
        uIStage.getRoot().addAction(sequence(alpha(0), fadeIn(.3f)));
        if (!selectedLevel.isEmpty())
        {
            group.setVisible(true);
            group.addAction(sequence(alpha(0), fadeIn(.3f)));
        }
    }

    //rebuilds the level select buttons and the pond button
    private void updateLevelSelectButtons()
    {
        // Clearing the stage also removes group, so it is added back first; being first, it is
        // drawn beneath the buttons.
        buttonGroup.clear();
        levelSelectStage.clear();
        levelSelectStage.addActor(group);

        for (int i = 0; i < LevelNames.LEVELS.length; i++)
        {
            addLevelSelectButton(LevelNames.LEVELS[i], i);
        }

        //special case for pond
        TextureRegionDrawable buttonUp;
        Texture buttonTexture = game.getAssets().get(Assets.MAP_LEVEL_BUTTONS);
        // The same region is used for up and checked, so the pond button looks the same when
        // selected.
        buttonUp = new TextureRegionDrawable(new TextureRegion(buttonTexture, 144, 0, 24, 24));

        ImageButton button = new ImageButton(buttonUp, null, buttonUp);
        button.setSize(1, 1);
        // Left of level 0 at -2, with trail tiles -4 and -3 between them.
        float buttonXPos = -5;
        button.setPosition(buttonXPos, BUTTON_Y_POS);
        button.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                selectedLevel = "pond";
                frog.setPosition(buttonXPos + 1f/6f, BUTTON_Y_POS + 1f/3f);
                frog.setVisible(true);
                frog.jump();
                levelNameLabel.setText("The Pond");
                group.clear();
                group.addActor(levelNameLabel);
                group.addActor(customizeButton);
                group.setPosition(buttonXPos - 1f, 3f/2f);
                group.setVisible(true);
                // The button's own listener has already toggled it, so unchecked here means it was
                // selected before this click; a second click on the pond opens the customization
                // menu.
                if (!button.isChecked())
                {
                    showCustomizationMenu();
                }
            }
        });
        if (selectedLevel.equals("pond"))
        {
            button.setChecked(true);
        }
        buttonGroup.add(button);
        levelSelectStage.addActor(button);
    }

    private void addLevelSelectButton(String levelName, int levelNumber) //helper method to cut down on code duplication
    {
        Texture buttonTexture = game.getAssets().get(Assets.MAP_LEVEL_BUTTONS);
        TextureRegionDrawable buttonUp, buttonDown;

        // Levels up to and including the save's progress are unlocked, e.g. progress 2 unlocks 0,
        // 1 and 2.
        if (levelNumber <= game.getSaveData().getCurrentFile().getProgress())
        {
            // Text before the first digit 1 to 3 picks the button art, e.g. "river2" gives
            // "river"; a name with no such digit is used whole.
            String series = levelName.split("[1-3]")[0];

            switch (series)
            {
                case "river":
                    buttonUp = new TextureRegionDrawable(new TextureRegion(buttonTexture, 48, 0, 24, 24));
                    buttonDown = new TextureRegionDrawable(new TextureRegion(buttonTexture, 48, 24, 24, 24));
                    break;
                case "sewers":
                    buttonUp = new TextureRegionDrawable(new TextureRegion(buttonTexture, 72, 0, 24, 24));
                    buttonDown = new TextureRegionDrawable(new TextureRegion(buttonTexture, 72, 24, 24, 24));
                    break;
                case "city":
                    buttonUp = new TextureRegionDrawable(new TextureRegion(buttonTexture, 96, 0, 24, 24));
                    buttonDown = new TextureRegionDrawable(new TextureRegion(buttonTexture, 96, 24, 24, 24));
                    break;
                case "factory":
                    buttonUp = new TextureRegionDrawable(new TextureRegion(buttonTexture, 120, 0, 24, 24));
                    buttonDown = new TextureRegionDrawable(new TextureRegion(buttonTexture, 120, 24, 24, 24));
                    break;
                default:
                    buttonUp = new TextureRegionDrawable(new TextureRegion(buttonTexture, 24, 0, 24, 24));
                    buttonDown = new TextureRegionDrawable(new TextureRegion(buttonTexture, 24, 24, 24, 24));
                    break;
            }
        }
        else
        {
            buttonUp = new TextureRegionDrawable(new TextureRegion(buttonTexture, 0, 0, 24, 24));
            buttonDown = new TextureRegionDrawable(new TextureRegion(buttonTexture, 0, 0, 24, 24));
        }

        ImageButton button = new ImageButton(buttonUp, null, buttonDown);
        button.setSize(1, 1);
        // Levels are three tiles apart with one extra tile after every third, e.g. level 0 at -2,
        // 2 at 4, 3 at 8.
        float buttonXPos = levelNumber * 3 - 2 + (int)Math.floor(levelNumber / 3f);
        button.setPosition(buttonXPos, BUTTON_Y_POS);

        if (levelNumber <= game.getSaveData().getCurrentFile().getProgress()) //if unlocked, show play button
        {
            button.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    selectedLevel = levelName;
                    frog.setPosition(buttonXPos + 1f/6f, BUTTON_Y_POS + 1f/3f);
                    frog.setVisible(true);
                    frog.jump();
                    levelNameLabel.setText(FormatUtils.formatLevelName(selectedLevel));
                    group.clear();
                    group.addActor(levelNameLabel);
                    group.addActor(playButton);
                    group.setPosition(buttonXPos - 1f, 3f / 2f);
                    group.setVisible(true);
                    // As with the pond, unchecked here means the button was already selected, so a
                    // second click starts the level.
                    if (!button.isChecked())
                    {
                        game.loadStory(selectedLevel, true);
                    }
                }
            });
        }
        else
        {
            //locked level: hide the frog and the level info
            button.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    frog.setVisible(false);
                    group.setVisible(false);
                }
            });
        }
        // New buttons start unchecked, so the previous selection is carried over by name.
        if (levelName.equals(selectedLevel))
        {
            button.setChecked(true);
        }
        buttonGroup.add(button);
        levelSelectStage.addActor(button);
    }

    /**
     * Shows the customization menu.
     */
    private void showCustomizationMenu()
    {
        // Same fade-then-flag steps as the stats button; once the flag is set, render draws the
        // dim layer and this menu.
        group.addAction(Actions.fadeOut(.3f));
        uIStage.getRoot().addAction(sequence(fadeOut(.3f), run(new Runnable()
        {
            @Override
            public void run()
            {
                customizationMenu.show();
                showCustomization = true;
                group.setVisible(false);
            }
        })));
    }
}
