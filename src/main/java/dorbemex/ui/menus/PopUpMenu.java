/*
 * Shows a centred "Congrats!" window on the map screen with a message and a hat picture, both
 * chosen by the index given to setContentText. show plays an applause sound at the configured
 * volume and fades the stage in. Continue fades out, hides the menu through the map screen, then
 * asks the save data for another hat unlock; any index above -1 reopens the pop-up, so several
 * unlocks appear one after another.
 */
package dorbemex.ui.menus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import dorbemex.game.Assets;
import dorbemex.game.screens.mapscreen.MapScreen;
import dorbemex.persistence.SaveData;
import dorbemex.persistence.Settings;

/**
 * Pop up that shows on the map screen to indicate a new hat has been unlocked.
 */
public class PopUpMenu implements Menu {

    private final Stage stage;
    private final Assets assets;
    private final Settings settings;

    /**
     * Updated by setContentText each time a new hat is shown.
     */
    private final Label contentLabel;
    private final Image hatImage;

    public PopUpMenu(final MapScreen mapScreen, final Assets assets, Settings settings,
                     final SaveData saveData) {
        stage = new Stage(new ExtendViewport(300, 180));
        this.assets = assets;
        this.settings = settings;

        float windowWidth = 250;
        float buttonWidth = 64;
        float buttonHeight = 20;
        float padSize = 4;

        Table root = new Table();
        stage.addActor(root);
        root.setFillParent(true);

        Table popUp = new Table(assets.get(Assets.UI_SKIN));
        // The window uses the skin's "table" drawable as its background.
        popUp.setBackground(assets.get(Assets.UI_SKIN).getDrawable("table"));
        // The window is 250 units wide inside the 300-unit-wide view.
        root.add(popUp).width(windowWidth);

        Label titleLabel = new Label("Congrats!", assets.get(Assets.UI_SKIN));
        popUp.add(titleLabel).center();

        contentLabel = new Label("", assets.get(Assets.UI_SKIN));
        contentLabel.setAlignment(Align.center);
        popUp.row();
        popUp.add(contentLabel).padTop(padSize * 2);

        hatImage = new Image();
        // Scales by 2 about x = 8, the middle of a 16-wide region, so the doubled hat grows evenly
        // to both sides.
        hatImage.setScale(2);
        hatImage.setOriginX(8);
        popUp.row();
        popUp.add(hatImage).height(20).padTop(padSize * 2);

        TextButton continueButton = new TextButton("Continue", assets.get(Assets.UI_SKIN));
        continueButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stage.getRoot().addAction(Actions.sequence(
                        Actions.fadeOut(0.3f),
                        Actions.run(() -> {
                            mapScreen.hideMenu();

                            int extraHat = saveData.getCurrentFile().checkExtraHatUnlocks();
                            // -1 means no further hat is waiting; otherwise the pop-up is shown
                            // again for that index.
                            if (extraHat > -1) {
                                mapScreen.showPopUpMenu(extraHat);
                            }
                        })));
            }
        });
        root.row();
        // Continue sits on the root below the window rather than inside it.
        root.add(continueButton).width(buttonWidth).height(buttonHeight).padTop(padSize);
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
        // The sound plays on every show, including each chained reopening.
        assets.get(Assets.APPLAUSE_SOUND).play(settings.getSoundVolume());

        stage.getRoot().addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.fadeIn(0.3f)));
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

    public void setContentText(int extraHat) {
        String text;
        // Indices 1 to 3 pick specific messages; any other value, including 0, falls to the
        // default text.
        switch (extraHat) {
            case 1:
                text = "You have collect every big coin\nand unlocked a new hat!";
                break;
            case 2:
                text = "You have bought everything\nand unlocked a new hat!";
                break;
            case 3:
                text = "You have completed every level\nflawlessly and unlocked a new hat!\nWhat an achievement";
                break;
            default:
                text = "You have beaten the game\nand unlocked a new hat!";
        }
        // Each hat is a 16 by 16 cell in a row at y = 48 of the hat sheet; for example, index 2
        // takes x = 32 to 48.
        hatImage.setDrawable(new TextureRegionDrawable(
                new TextureRegion(assets.get(Assets.HATS), 16 * extraHat, 48, 16, 16)));
        contentLabel.setText(text);
    }

}
