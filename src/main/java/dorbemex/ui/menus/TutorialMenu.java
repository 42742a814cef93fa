/*
 * Shows a "How To Play" screen: a scene2d layout with a title, help text and a Continue button,
 * plus a looping demo of a player on a strip of ground tiles. The demo is driven by fake touch
 * events passed straight into a FlingInputAdapter, with a finger image drawn to show the gesture.
 * Each update advances a timer, and after 2 seconds it presses, drags over time and releases. It
 * then moves the player, resolves tile collisions and restarts the demo after 8 seconds. draw
 * renders the stage first, then points the shared batch at a separate fixed-size viewport in the
 * middle of the screen for the demo.
 */
package dorbemex.ui.menus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import dorbemex.game.Assets;
import dorbemex.game.DorbeMex;
import dorbemex.game.screens.gamescreen.FlingInputAdapter;
import dorbemex.game.screens.gamescreen.GameScreen;
import dorbemex.gameobjects.Player;
import dorbemex.gameobjects.tiles.Tile;
import dorbemex.gameobjects.tiles.TileType;
import dorbemex.gameobjects.tiles.factory.TileFactory;
import dorbemex.ui.ArrowDrawer;

public class TutorialMenu implements Menu {
    private final DorbeMex game;
    private final Stage stage;

    private final Viewport tutorialViewport;
    private final Player tutorialPlayer;
    private final TextureRegion finger;
    private final Array<Tile> tutorialTiles;
    private final ArrowDrawer arrowDrawer;
    private final FlingInputAdapter mockInput;

    private float simulationProgress;
    private boolean isDragging;
    private float dragDistance;
    /**
     * Used both as the mock touch coordinate range in pixels and as the drag length; at 60 units
     * per second a full drag takes 3 seconds.
     */
    private final int MAX_DRAG = 180;

    public TutorialMenu(final DorbeMex game, final GameScreen gameScreen) {
        this.game = game;
        this.stage = new Stage(new ExtendViewport(300, 180));

        OrthographicCamera camera = new OrthographicCamera();
        // 12 by 10 world units, wide enough for the 12 tile columns built below.
        this.tutorialViewport = new FitViewport(12, 10, camera);
        this.tutorialPlayer = new Player(game.getAssets(), game.getSettings(), game.getSaveData());
        this.finger = new TextureRegion(game.getAssets().get(Assets.FINGER));
        this.tutorialTiles = new Array<>();
        this.arrowDrawer = new ArrowDrawer(game.getBatch());
        this.mockInput = new FlingInputAdapter(tutorialPlayer, arrowDrawer, game.getSettings(), true);

        // Set up the tutorial GUI.
        camera.setToOrtho(false, tutorialViewport.getWorldWidth(), tutorialViewport.getWorldHeight());
        // A 384 by 320 pixel area gives 32 pixels per world unit on both axes, centred on the
        // window; for example on an 800 by 600 window it starts at 208, 140.
        tutorialViewport.setScreenBounds(Gdx.graphics.getWidth() / 2 - 192, Gdx.graphics.getHeight() / 2 - 160 , 384, 320);
        // Centring the camera on 6, 5 makes world x 0 to 12 and y 0 to 10 visible.
        tutorialViewport.getCamera().position.set(6, 5, 0);

        // Set up a tutorial level.
        TileFactory tileFactory = new TileFactory(game.getAssets().getCurrentTileset());
        // Builds two ground rows, at y 0 and y 1, across all 12 columns.
        for (int i = 0; i < 12; i++) {
            tutorialTiles.add(tileFactory.create(new Vector2(i, 0), 1, 1, TileType.GROUND));
            tutorialTiles.add(tileFactory.create(new Vector2(i, 1), 1, 0, TileType.GROUND));
        }

        // Puts the player at its start point before the first frame.
        resetSimulation();

        float windowWidth = 210;
        float tutorialHeight = 70;
        float buttonWidth = 64;
        float buttonHeight = 20;
        float padSize = 4;

        Table root = new Table();
        stage.addActor(root);
        root.setFillParent(true);

        Label titleLabel = new Label("How To Play", game.getAssets().get(Assets.UI_SKIN), "bold");
        titleLabel.setFontScale(1.5f);
        root.center();
        root.add(titleLabel);

        Table infoWindow = new Table(game.getAssets().get(Assets.UI_SKIN));
        infoWindow.setBackground(game.getAssets().get(Assets.UI_SKIN).getDrawable("table"));
        root.row();
        root.add(infoWindow).width(windowWidth);

        Label helpLabel = new Label("Tap anywhere, drag and release to jump!", game.getAssets().get(Assets.UI_SKIN));
        helpLabel.setWrap(true);
        helpLabel.setAlignment(Align.center);
        infoWindow.center();
        infoWindow.add(helpLabel).top().width(windowWidth - padSize * 2);
        infoWindow.row();
        // An empty label with a fixed height leaves blank space under the help text; the demo
        // itself is drawn separately at the centre of the screen.
        infoWindow.add(new Label("", game.getAssets().get(Assets.UI_SKIN))).height(tutorialHeight);

        TextButton continueButton = new TextButton("Continue", game.getAssets().get(Assets.UI_SKIN));

        continueButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameScreen.resumeGame();
            }
        });
        root.row();
        root.add(continueButton).padTop(padSize).width(buttonWidth).height(buttonHeight);
    }

    @Override
    public void show() {
        // Only the stage receives real input, so the button works; mockInput is never registered
        // and is called only from update.
        Gdx.input.setInputProcessor(stage);
        resetSimulation();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
        // Recentres the demo area from the current window size; the stage viewport alone is
        // updated with the new size.
        tutorialViewport.setScreenBounds(Gdx.graphics.getWidth() / 2 - 192, Gdx.graphics.getHeight() / 2 - 160 , 384, 320);
    }

    @Override
    public void update(float delta) {
        // After a short pause, simulate a touch being dragged and released.
        simulationProgress += delta;
        // The first 2 seconds of each cycle are idle.
        if (simulationProgress > 2) {
            // Once dragDistance passes MAX_DRAG this branch stops, so each cycle performs a single
            // gesture until the reset.
            if (dragDistance < MAX_DRAG) {
                if (!isDragging) {
                    // The touch starts at 180, 0; isDragging takes the adapter's return value, so
                    // if the press is refused it is retried next frame.
                    isDragging = mockInput.touchDown(MAX_DRAG, 0, 0, 0);
                    dragDistance = 0;
                } else {
                    // Grows at 60 units per second whatever the frame rate.
                    dragDistance += 60 * delta;
                    if (dragDistance > MAX_DRAG) {
                        // Releasing at 0, 180, the far end of the drag path, ends the gesture.
                        mockInput.touchUp(0, MAX_DRAG, 0, 0);
                        isDragging = false;
                    } else {
                        // Moves the touch diagonally from 180, 0 toward 0, 180; at dragDistance 90
                        // the point is 90, 90.
                        mockInput.touchDragged(MAX_DRAG - (int) dragDistance, (int) dragDistance, 0);
                    }
                }
            }
        }

        // Scales delta to frames at 60 FPS: 1/60 s gives 1.0, while 1/30 s gives 2.0 and is cut to
        // 1.5.
        float deltaFPS = delta * 60;
        // Maximum delta of 1.5, equivalent to 40 FPS.
        deltaFPS = Math.min(deltaFPS, 1.5f);

        tutorialPlayer.move(deltaFPS);
        // Collisions are resolved after the move so the player is pushed out of any tile it
        // entered this frame.
        tutorialPlayer.checkTileCollisions(tutorialTiles);

        stage.act(delta);

        // 8 seconds covers the 2-second pause, about 3 seconds of drag and the jump that follows;
        // then the demo restarts.
        if (simulationProgress > 8) {
            resetSimulation();
        }
    }

    @Override
    public void draw() {
        // Finger positions in demo world units.
        float fingerStart = 9f;
        float fingerEnd = 5f;
        stage.draw();

        // The stage was drawn with its own viewport; applying this one switches the drawing area
        // and the batch projection so the demo is drawn over it.
        tutorialViewport.apply();
        game.getBatch().setProjectionMatrix(tutorialViewport.getCamera().combined);
        game.getBatch().begin();

        arrowDrawer.draw(tutorialPlayer.getPosition());
        tutorialPlayer.draw(game.getBatch());
        for (Tile tile : tutorialTiles) {
            tile.draw(game.getBatch());
        }

        if (isDragging) {
            // Ranges from 0 to 4 world units; halfway through the drag it is 2.
            float deltaDistance = 4f * (dragDistance / MAX_DRAG);
            if (game.getSettings().isPullToJump()) {
                // With pull-to-jump the finger moves down-left from 9, 5 to 5, 1; otherwise it
                // moves up-right from 5, 1 to 9, 5. Both are drawn at one eighth of the region
                // size in world units.
                game.getBatch().draw(finger, fingerStart - deltaDistance, fingerEnd - deltaDistance, finger.getRegionWidth() / 8f, finger.getRegionHeight() / 8f);
            } else {
                game.getBatch().draw(finger, fingerEnd + deltaDistance, 1 + deltaDistance, finger.getRegionWidth() / 8f, finger.getRegionHeight() / 8f);
            }
        }

        game.getBatch().end();
    }

    @Override
    public void dispose() {
        // The batch belongs to the game and is not disposed here.
        stage.dispose();
        arrowDrawer.dispose();
    }

    private void resetSimulation() {
        simulationProgress = 0;
        isDragging = false;
        dragDistance = 0;
        // Moves the player back to its start point by setting its position vector in place.
        tutorialPlayer.getPosition().set(1.5f, 2);
    }
}
