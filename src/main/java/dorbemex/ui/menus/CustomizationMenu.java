/*
 * Builds and runs the character customization screen: a preview of the player sprite on the left
 * and a tabbed panel on the right for body and pattern colours, patterns and hats, with a buy bar
 * for locked items. Clicks write straight into the current save file, either as committed choices
 * or as temporary try-on values (temp pattern and temp hat, where a negative value means none).
 * Each click then rebuilds images from pixmaps through updatePreviewDrawable and
 * updateHatDrawable. The generated textures are cached in maps keyed by name or hat grid position,
 * and are disposed on replacement and in dispose. show is meant to run whenever the menu opens: it
 * clears try-on values, refreshes every image and checks the buttons that match the saved choices.
 * update and draw then drive the stage each frame.
 */
package dorbemex.ui.menus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import dorbemex.game.Assets;
import dorbemex.game.screens.mapscreen.MapScreen;
import dorbemex.persistence.SaveData;
import dorbemex.utils.Customizations;

/**
 * Menu implementation whose layout is built once in the constructor; show, update, draw, resize
 * and dispose are the hooks the owning screen calls.
 */
public class CustomizationMenu implements Menu {
    private final MapScreen mapScreen;
    private final SaveData saveData;
    private final Assets assets;
    private final Stage stage;
    private final Image preview;
    /**
     * Generated sprite textures keyed by name: "preview" for the large preview, and the button
     * name (such as "pattern3") for each pattern thumbnail. updatePreviewDrawable disposes the old
     * entry before putting a new one.
     */
    private final ObjectMap<String, Texture> previewTextures;
    /**
     * Doubled-size hat thumbnails keyed by sheet grid position (x = column, y = row). Lookups work
     * with freshly built Vector2 keys because Vector2 compares by value.
     */
    private final ObjectMap<Vector2, Texture> hatTextures;
    // Colour swatch textures of both palettes, disposed in dispose().
    private final Array<Texture> swatchTextures;
    /**
     * Container whose content is swapped between the colour table and the two scroll panes. The
     * buy bar is appended beneath a pane while a locked item is selected.
     */
    private final Table customizationWindow;
    private final Table colourTable;
    private final ScrollPane patternsPane;
    private final ScrollPane hatsPane;
    private final ButtonGroup<ImageButton> primaryPaletteGroup;
    private final ButtonGroup<ImageButton> secondaryPaletteGroup;
    /**
     * Pattern buttons in sheet order; each name is "pattern" followed by its index, and show and
     * updatePatternImages parse that index back out.
     */
    private final ButtonGroup<ImageButton> patternButtons;
    /**
     * Cost tags indexed by pattern index, made visible only for patterns that are still locked.
     */
    private final Array<Table> patternPrices;
    /**
     * Cost tags keyed by hat grid position; the "None" entry has no tag because updateHatDrawable
     * returns before reaching the lookup for row 4.
     */
    private final ObjectMap<Vector2, Table> hatPrices;
    /**
     * Holds the "None" text button first, then one image button per hat cell, named "hat:x:y".
     */
    private final ButtonGroup<Button> hatButtons;
    private final Button saveButton;
    private final Table buyTable;
    private final Image buyCoinImage;
    private final Label buyCoinTotalLabel;
    private final Button buyButton;
    /**
     * Item the buy bar refers to, as "pattern:N" or "hat:x:y"; buy() parses this string, so
     * showBuyOption must have set it first.
     */
    private String currentToBuy;
    /**
     * Coin currency key ("forest", "river" or "sewers") used for the price check and the deduction
     * in buy().
     */
    private String currentCoinType;

    /**
     * Shared width of the preview column, the tab panel, the palettes and the buy bar, so both
     * columns line up.
     */
    private final float WINDOW_WIDTH = 128;

    /**
     * Builds the whole stage up front. The tabs, palettes, pattern grid, hat grid and buy bar are
     * all created here and only refreshed later, so the assets they read (skin, patterns, hats,
     * coins, player sheets) must already be loaded.
     */
    public CustomizationMenu(
        final MapScreen mapScreen,
        final SaveData saveData,
        Assets assets) {
        this.mapScreen = mapScreen;
        this.saveData = saveData;
        this.assets = assets;

        previewTextures = new ObjectMap<>();
        hatTextures = new ObjectMap<>();
        swatchTextures = new Array<>();

        // stage and viewport
        stage = new Stage(new ExtendViewport(300, 180));

        // The preview column height works out to 125 + 20 + 4/2 = 147. This equals the right
        // column's tab row (20), its top pad (2) and its window (125), so the two columns end
        // level.
        float previewWidth = 64;
        float previewHeight = 108;
        float windowHeight = 125;
        float buttonHeight = 20;
        int imageButtonSize = 18;
        float pad = 4;

        // create root table
        Table rootTable = new Table();
        stage.addActor(rootTable);
        rootTable.setFillParent(true);

        // preview area
        Table previewTable = new Table();
        // Fixes the preview column to the same height as the right-hand column, using the numbers
        // above.
        rootTable.add(previewTable).width(WINDOW_WIDTH).height(windowHeight + buttonHeight + pad / 2);
        previewTable.setDebug(false);

        preview = new Image();
        previewTable.add(preview).width(previewWidth).height(previewHeight).expand();

        TextButton backButton = new TextButton("Back", assets.get(Assets.UI_SKIN));
        // Fades the whole stage out over 0.3 s before hiding the menu and writing the save.
        // Running these inside the action lets the fade finish first.
        backButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The action goes on the stage root so every actor fades together.
                    stage.getRoot().addAction(
                        Actions.sequence(
                            Actions.fadeOut(0.3f),
                            Actions.run(
                                () -> {
                                    mapScreen.hideMenu();

                                    saveData.save();
                                }
                            )
                        )
                    );
                }
            }
        );

        // Same fade, hide and save sequence as Back. toggleSaveButtonEnabled disables this button
        // while a locked pattern or hat is being tried on.
        saveButton = new TextButton("Save", assets.get(Assets.UI_SKIN));
        saveButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    stage.getRoot().addAction(
                        Actions.sequence(
                            Actions.fadeOut(0.3f),
                            Actions.run(
                                () -> {
                                    mapScreen.hideMenu();

                                    saveData.save();
                                }
                            )
                        )
                    );
                }
            }
        );

        previewTable.row();

        Table buttonTable = new Table();
        previewTable.add(buttonTable).bottom();
        buttonTable.add(backButton).width(previewWidth * 0.75f).height(buttonHeight).padRight(pad);
        buttonTable.add(saveButton).width(previewWidth * 0.75f).height(buttonHeight);

        // customization area
        Table customizationTable = new Table();
        rootTable.add(customizationTable).width(WINDOW_WIDTH);

        // Exactly one tab is checked at a time, because the min and max check counts are both 1.
        ButtonGroup<TextButton> customizationTabButtonGroup = new ButtonGroup<>();
        customizationTabButtonGroup.setMinCheckCount(1);
        customizationTabButtonGroup.setMaxCheckCount(1);

        TextButton colourButton = new TextButton("Colour", assets.get(Assets.UI_SKIN), "toggle");
        customizationTabButtonGroup.add(colourButton);
        colourButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Each tab handler clears the window and adds only its own content. Any buy
                    // bar left from another tab disappears with the clear.
                    customizationWindow.clear();
                    customizationWindow.add(colourTable);
                }
            }
        );
        customizationTable
            .add(colourButton)
            .width(48)
            .height(buttonHeight);

        TextButton patternButton = new TextButton("Pattern", assets.get(Assets.UI_SKIN), "toggle");
        customizationTabButtonGroup.add(patternButton);
        patternButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Thumbnails are rebuilt on every visit to this tab, so they reflect colour
                    // changes made in the Colour tab.
                    updatePatternImages();
                    customizationWindow.clear();
                    customizationWindow.add(patternsPane);
                }
            }
        );
        customizationTable
            .add(patternButton)
            .width(54)
            .height(buttonHeight)
            .padLeft(2);

        TextButton hatsButton = new TextButton("Hats", assets.get(Assets.UI_SKIN), "toggle");
        customizationTabButtonGroup.add(hatsButton);
        hatsButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Hat thumbnails are rebuilt on entry so lock shading and price tags match the
                    // current unlocks.
                    updateHatImages();
                    customizationWindow.clear();
                    customizationWindow.add(hatsPane);
                }
            }
        );
        customizationTable
            .add(hatsButton)
            .width(34)
            .height(buttonHeight)
            .padLeft(2);
        customizationTabButtonGroup.setChecked("Colours");

        customizationTable.row();
        customizationWindow = new Table(assets.get(Assets.UI_SKIN));
        customizationWindow.setBackground(assets.get(Assets.UI_SKIN).getDrawable("table"));
        // The colspan equals the number of tab buttons (three), so the window spans the full tab
        // row beneath the tabs.
        customizationTable.add(customizationWindow).width(WINDOW_WIDTH).height(windowHeight).colspan(customizationTabButtonGroup.getButtons().size).padTop(pad / 2);

        // colour table
        colourTable = new Table();

        Label primaryLabel = new Label("Body Colour", assets.get(Assets.UI_SKIN));
        colourTable.add(primaryLabel);
        Table primaryPalette = new Table();

        primaryPaletteGroup = new ButtonGroup<>();
        primaryPaletteGroup.setMinCheckCount(1);
        primaryPaletteGroup.setMaxCheckCount(1);

        // One swatch button per primary colour string. A second palette row starts at the seventh
        // swatch.
        for (int i = 0; i < Customizations.PRIMARY_COLOURS.length; i++) {
            if (i == 6) {
                primaryPalette.row();
            }

            String colour = Customizations.PRIMARY_COLOURS[i];

            Color actualColour = Color.valueOf(colour);

            // Each swatch is a solid 18x18 pixmap. It is uploaded to a texture and then disposed
            // at the end of the iteration, while the texture stays alive in swatchTextures.
            Pixmap colourShow = new Pixmap(imageButtonSize, imageButtonSize, Pixmap.Format.RGB888);

            colourShow.setColor(actualColour);
            colourShow.fillRectangle(0, 0, imageButtonSize, imageButtonSize);

            Texture showTexture = new Texture(colourShow);
            swatchTextures.add(showTexture);

            TextureRegionDrawable colourDrawable = new TextureRegionDrawable(showTexture);
            ImageButton imageButton = new ImageButton(assets.get(Assets.UI_SKIN));
            // The button name holds the colour string; show compares it with the saved primary
            // colour to check the right swatch.
            imageButton.setName(colour);
            // The style is copied before its images are replaced, so the skin's shared style is
            // not changed for other buttons.
            ImageButtonStyle buttonStyle = new ImageButtonStyle(imageButton.getStyle());

            buttonStyle.imageUp = colourDrawable;
            buttonStyle.imageDown = colourDrawable;

            imageButton.setStyle(buttonStyle);

            imageButton.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Colour changes are committed immediately rather than held as a try-on
                        // value, so they never affect the Save button.
                        saveData.getCurrentFile().setPrimaryColour(colour);

                        updatePreviewImage();
                    }
                }
            );

            primaryPalette
                .add(imageButton)
                .width(imageButtonSize)
                .height(imageButtonSize)
                .pad(1);
            primaryPaletteGroup.add(imageButton);

            colourShow.dispose();
        }

        colourTable.row();
        colourTable.add(primaryPalette).width(WINDOW_WIDTH);

        Label secondaryLabel = new Label("Pattern Colour", assets.get(Assets.UI_SKIN));
        colourTable.row();
        colourTable.add(secondaryLabel);
        Table secondaryPalette = new Table();

        secondaryPaletteGroup = new ButtonGroup<>();
        secondaryPaletteGroup.setMinCheckCount(1);
        secondaryPaletteGroup.setMaxCheckCount(1);
        // Mirrors the primary palette loop, but writes the secondary colour, which
        // updatePreviewDrawable uses for pattern pixels.
        for (int i = 0; i < Customizations.SECONDARY_COLOURS.length; i++) {
            if (i == 6) {
                secondaryPalette.row();
            }

            String colour = Customizations.SECONDARY_COLOURS[i];

            Color actualColour = Color.valueOf(colour);

            Pixmap colourShow = new Pixmap(imageButtonSize, imageButtonSize, Pixmap.Format.RGB888);

            colourShow.setColor(actualColour);
            colourShow.fillRectangle(0, 0, imageButtonSize, imageButtonSize);

            Texture showTexture = new Texture(colourShow);
            swatchTextures.add(showTexture);

            TextureRegionDrawable colourDrawable = new TextureRegionDrawable(showTexture);
            ImageButton imageButton = new ImageButton(assets.get(Assets.UI_SKIN));
            imageButton.setName(colour);
            ImageButtonStyle buttonStyle = new ImageButtonStyle(imageButton.getStyle());

            buttonStyle.imageUp = colourDrawable;
            buttonStyle.imageDown = colourDrawable;

            imageButton.setStyle(buttonStyle);
            imageButton.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        saveData.getCurrentFile().setSecondaryColour(colour);

                        updatePreviewImage();
                    }
                }
            );

            secondaryPalette.add(imageButton).width(imageButtonSize).height(imageButtonSize).pad(1);
            secondaryPaletteGroup.add(imageButton);

            colourShow.dispose();
        }

        colourTable.row();
        colourTable.add(secondaryPalette).width(WINDOW_WIDTH);

        // The colour table is the window's initial content.
        customizationWindow.add(colourTable);

        // pattern table
        Table patternsTable = new Table();
        patternPrices = new Array<>();
        patternsPane = new ScrollPane(patternsTable);
        patternsPane.setScrollingDisabled(true, false);

        patternButtons = new ButtonGroup<>();
        patternButtons.setMinCheckCount(1);
        patternButtons.setMaxCheckCount(1);

        // One button per 16-pixel row of the patterns sheet; for example, a 160-pixel-tall sheet
        // yields indices 0 to 9.
        for (int i = 0; i * 16 < assets.get(Assets.PATTERNS).getHeight(); i++) {
            final ImageButton button = new ImageButton(assets.get(Assets.UI_SKIN));
            final int index = i;
            button.setName("pattern" + index);
            // For example, index 5 gives ceil(5/4) - 1 = 1, which is "river", and index 9 gives
            // ceil(9/4) - 1 = 2, which is "sewers".
            final String coinType = getPatternCoinType(index);
            button.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // An unlocked pattern is committed and clears any try-on. A locked one
                        // only becomes the temp pattern, which shows it in the preview, disables
                        // Save and opens the buy bar.
                        if (saveData.getCurrentFile().getUnlockedPatterns().get(index)) {
                            saveData.getCurrentFile().setTempPattern(-1);
                            saveData.getCurrentFile().setPatternIndex(index);

                            toggleSaveButtonEnabled();

                            hideBuyOption(patternsPane);
                        } else {
                            saveData.getCurrentFile().setTempPattern(index);
                            toggleSaveButtonEnabled();

                            showBuyOption(patternsPane, coinType, "pattern:" + index);
                        }

                        updatePreviewImage();
                    }
                }
            );
            patternButtons.add(button);

            // Starts a new grid row before indices 0, 3, 6 and so on, giving three patterns per
            // row.
            if (i % 3 == 0) {
                patternsTable.row();
            }

            Table patternButtonTable = new Table();
            patternsTable
                .add(patternButtonTable)
                .width(imageButtonSize * 2)
                .height(imageButtonSize * 2)
                .pad(2);
            patternButtonTable
                .add(button)
                .width(imageButtonSize * 2)
                .height(imageButtonSize * 2)
                .pad(2);

            // buy tag
            Table costTable = new Table();

            Image coinImage = new Image();
            // The coin icon column is 8 * (ceil(i/4) - 1); for example, index 5 gives 8 * (2 - 1)
            // = 8, the same coin step that getPatternCoinType maps to "river".
            coinImage.setDrawable(
                new TextureRegionDrawable(
                    new TextureRegion(
                        assets.get(Assets.COINS),
                        8 * ((int) Math.ceil((double) i / 4) - 1),
                        0,
                        8,
                        8
                    )
                )
            );

            // Every pattern costs 25, matching the checks in showBuyOption and buy().
            Label costLabel = new Label("x25", assets.get(Assets.UI_SKIN), "bold");
            costLabel.setFontScale(0.625f);
            costTable.add(coinImage).width(8).height(8);
            costTable.add(costLabel).height(8);

            costTable.setPosition(imageButtonSize, imageButtonSize);
            costTable.setScale(0);

            patternButtonTable.addActor(costTable);
            patternPrices.add(costTable);
        }

        // hats table
        Table hatsTable = new Table();
        hatsPane = new ScrollPane(hatsTable);
        hatPrices = new ObjectMap<>();
        hatsPane.setScrollingDisabled(true, false);

        hatButtons = new ButtonGroup<>();
        hatButtons.setMinCheckCount(1);
        hatButtons.setMaxCheckCount(1);

        // The "None" entry is named "hat:0:4", so name parsing gives grid position (0, 4). Row 4
        // is treated as the no-hat row by updateHatDrawable, which returns early for it.
        TextButton none = new TextButton("None", assets.get(Assets.UI_SKIN), "toggle");
        none.getLabel().setFontScale(0.625f);
        none.setName("hat:0:4");
        none.addListener(
            new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Picking none clears any hat try-on and commits position (0, 4) as the
                    // current hat.
                    saveData.getCurrentFile().setTempHat(new Vector2(-1, -1));
                    saveData.getCurrentFile().setCurrentHat(new Vector2(0, 4));

                    toggleSaveButtonEnabled();

                    hideBuyOption(hatsPane);

                    updatePreviewImage();
                }
            }
        );
        hatButtons.add(none);
        hatsTable
            .add(none)
            .width(imageButtonSize * 2)
            .height(imageButtonSize * 2)
            .pad(2);

        // Rows i run while i * 16 < sheet height - 16, so the bottom 16-pixel row of the hats
        // sheet gets no button. Columns j cover the full sheet width. The cell position is stored
        // as (column j, row i).
        for (int i = 0; i * 16 < assets.get(Assets.HATS).getHeight() - 16; i++) {
            for (int j = 0; j * 16 < assets.get(Assets.HATS).getWidth(); j++) {
                ImageButton button = new ImageButton(assets.get(Assets.UI_SKIN));
                final Vector2 hatPos = new Vector2(j, i);
                final String coinType = getHatCoinType(hatPos);

                // Float concatenation gives names such as "hat:2.0:1.0". updateHatDrawable builds
                // its lookup name the same way, so the two formats must stay in step.
                final String buyName = "hat:" + hatPos.x + ":" + hatPos.y;
                button.setName(buyName);
                button.addListener(
                    new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // The bar is hidden first, so clicking an unlocked hat, or an
                            // unbuyable one, leaves no stale buy bar.
                            hideBuyOption(hatsPane);

                            if (saveData.getCurrentFile().getUnlockedHats().contains(hatPos, false)) {
                                saveData.getCurrentFile().setTempHat(new Vector2(-1, -1));
                                saveData.getCurrentFile().setCurrentHat(hatPos);

                                toggleSaveButtonEnabled();
                            } else {
                                // Only rows 0 to 2 can be bought. Clicking a locked hat in a
                                // higher row sets no try-on and opens no buy bar, so the preview
                                // keeps the current hat.
                                if (hatPos.y < 3) {
                                    saveData.getCurrentFile().setTempHat(hatPos);

                                    showBuyOption(hatsPane, coinType, buyName);
                                }

                                toggleSaveButtonEnabled();
                            }

                            updatePreviewImage();
                        }
                    }
                );
                hatButtons.add(button);

                if ((i + j) % 3 == 2) {
                    hatsTable.row();
                }

                Table hatButtonTable = new Table();
                hatsTable
                    .add(hatButtonTable)
                    .width(imageButtonSize * 2)
                    .height(imageButtonSize * 2)
                    .pad(2);
                hatButtonTable
                    .add(button)
                    .width(imageButtonSize * 2)
                    .height(imageButtonSize * 2)
                    .pad(2);

                // buy tag
                Table costTable = new Table();

                Label costLabel = new Label("?", assets.get(Assets.UI_SKIN), "bold");
                // Buyable rows get a coin icon from column 8 * y and the price 25 * (x + 1); for
                // example, cell (2, 1) costs 75 of the second coin. Other rows show only "?".
                if (hatPos.y < 3) {
                    Image coinImage = new Image();
                    coinImage.setDrawable(
                        new TextureRegionDrawable(
                            new TextureRegion(
                                assets.get(Assets.COINS),
                                (int) (8 * hatPos.y),
                                0,
                                8,
                                8
                            )
                        )
                    );

                    costTable.add(coinImage).width(8).height(8);
                    costLabel.setText("x" + 25 * (int) (hatPos.x + 1));
                    costLabel.setFontScale(0.625f);
                }
                costTable.add(costLabel).height(8);

                costTable.setPosition(imageButtonSize, imageButtonSize);
                costTable.setScale(0);

                hatButtonTable.addActor(costTable);
                // The tag must be stored before updateHatDrawable runs just below, because that
                // method looks it up by position to set its visibility.
                hatPrices.put(hatPos, costTable);

                // The button was already added to hatButtons above, so updateHatDrawable can find
                // it by name and give it its image.
                updateHatDrawable(hatPos);
            }
        }

        // buy area
        buyTable = new Table();

        buyCoinImage = new Image();
        buyCoinTotalLabel = new Label("", assets.get(Assets.UI_SKIN));

        buyButton = new TextButton("Buy", assets.get(Assets.UI_SKIN));
        buyButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The bar itself is attached by showBuyOption, which also enables this button
                    // only when enough coins are held.
                    buy();
                }
            }
        );

        // Layout of the buy bar: coin icon, count of coins held, and the Buy button pushed to the
        // right by expandX.
        buyTable.add(buyCoinImage).width(10).height(10).padLeft(2 * pad).padTop(pad / 2).padBottom(pad / 2);
        buyTable.add(buyCoinTotalLabel).height(buttonHeight).padLeft(1).padTop(pad / 2).padBottom(pad / 2);
        buyTable.add(buyButton).width(buttonHeight * 2).height(buttonHeight).right().padRight(2 * pad).padTop(pad / 2).padBottom(pad / 2).expandX();
    }

    @Override
    public void show() {
        // Routes input to this menu's stage; the owning screen takes input back when the menu is
        // hidden.
        Gdx.input.setInputProcessor(stage);

        // Clears try-on values from any earlier visit, so the preview and the Save button start
        // from committed choices.
        saveData.getCurrentFile().setTempPattern(-1);
        saveData.getCurrentFile().setTempHat(new Vector2(-1, -1));
        updatePreviewImage();

        updatePatternImages();
        updateHatImages();

        toggleSaveButtonEnabled();

        // Checks the swatch whose name equals the saved colour. If no name matches, the group's
        // min check count keeps whichever button it already had checked.
        for (ImageButton c : primaryPaletteGroup.getButtons()) {
            if (saveData.getCurrentFile().getPrimaryColour().equals(c.getName())) {
                c.setChecked(true);
            }
        }

        for (ImageButton c : secondaryPaletteGroup.getButtons()) {
            if (saveData.getCurrentFile().getSecondaryColour().equals(c.getName())) {
                c.setChecked(true);
            }
        }

        for (ImageButton b : patternButtons.getButtons()) {
            // substring(7) removes the seven-letter "pattern" prefix; for example, "pattern12"
            // gives 12.
            int i = Integer.parseInt(b.getName().substring(7));
            if (saveData.getCurrentFile().getPatternIndex() == i) {
                b.setChecked(true);
            }
        }

        for (Button b : hatButtons.getButtons()) {
            String[] name = b.getName().split(":");
            // Parses "hat:x:y" back to a position; "hat:0:4" for None gives (0, 4), which compares
            // equal to a current hat of (0, 4).
            Vector2 hatPos = new Vector2(Float.parseFloat(name[1]), Float.parseFloat(name[2]));

            if (hatPos.equals(saveData.getCurrentFile().getCurrentHat())) {
                b.setChecked(true);
            }
        }

        // Snaps the root to transparent and then fades in over 0.3 s. This undoes the fade-out
        // left on the root by Back, Save or a purchase.
        stage.getRoot().addAction(
            Actions.sequence(
                Actions.alpha(0.0f),
                Actions.fadeIn(0.3f)
            )
        );
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera, so the 300x180 extend viewport stays centred after a
        // resize.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void update(float dt) {
        stage.act(dt);
    }

    @Override
    public void draw() {
        stage.draw();
    }

    @Override
    public void dispose() {
        // Frees the stage, then all three sets of generated textures. Skin and sheet textures come
        // from Assets and are not disposed here.
        stage.dispose();

        for (Texture texture : previewTextures.values()) {
            texture.dispose();
        }

        for (Texture texture : hatTextures.values()) {
            texture.dispose();
        }

        for (Texture texture : swatchTextures) {
            texture.dispose();
        }
    }

    /**
     * The preview shows the tried-on pattern when one is set (temp pattern zero or more),
     * otherwise the saved pattern index.
     */
    private void updatePreviewImage() {
        int i;
        if (saveData.getCurrentFile().getTempPattern() < 0) {
            i = saveData.getCurrentFile().getPatternIndex();
        } else {
            i = saveData.getCurrentFile().getTempPattern();
        }

        TextureRegionDrawable previewDrawable = updatePreviewDrawable("preview", i, true);

        preview.setDrawable(previewDrawable);
    }

    /**
     * Rebuilds every pattern thumbnail with the current colours and lock state, and shows a cost
     * tag only on locked patterns.
     */
    private void updatePatternImages() {
        for (ImageButton b : patternButtons.getButtons()) {
            int i = Integer.parseInt(b.getName().substring(7));
            TextureRegionDrawable patternDrawable = updatePreviewDrawable(b.getName(), i, false);

            // The style is copied per button so changing its images does not touch the skin's
            // shared style.
            ImageButtonStyle buttonStyle = new ImageButtonStyle(b.getStyle());

            buttonStyle.imageUp = patternDrawable;
            buttonStyle.imageDown = patternDrawable;

            b.setStyle(buttonStyle);

            patternPrices.get(i).setVisible(!saveData.getCurrentFile().getUnlockedPatterns().get(i));
        }
    }

    /**
     * Recovers each hat position from its button name and redraws that thumbnail. The None button
     * is included but skipped inside updateHatDrawable.
     */
    private void updateHatImages() {
        for (Button b : hatButtons.getButtons()) {
            String[] name = b.getName().split(":");
            Vector2 hatPos = new Vector2(Float.parseFloat(name[1]), Float.parseFloat(name[2]));

            updateHatDrawable(hatPos);
        }
    }

    /**
     * Builds a 32x32 thumbnail for one hat cell, shades it when locked, updates its price tag,
     * replaces its cached texture and installs it on the matching button.
     */
    private void updateHatDrawable(Vector2 hatPos) {
        // Row 4 is the None entry, which has no image, texture or price tag.
        if (hatPos.y == 4) {
            return;
        }

        // The previous texture is disposed before the new one replaces it in the map, so repeated
        // refreshes do not leak textures.
        if (hatTextures.containsKey(hatPos)) {
            hatTextures.get(hatPos).dispose();
        }

        Pixmap hat = textureRegionToPixmap(
            new TextureRegion(
                assets.get(Assets.HATS),
                16 * (int) hatPos.x,
                16 * (int) hatPos.y,
                16,
                16
            )
        );

        Pixmap hatScaled = new Pixmap(32, 32, Pixmap.Format.RGBA8888);

        // Nearest-neighbour doubling: source pixel (3, 5) fills the 2x2 block (6..7, 10..11).
        for (int i = 0; i < hat.getWidth(); i++) {
            for (int j = 0; j < hat.getHeight(); j++) {
                // 2x scale
                hatScaled.drawPixel(i * 2, j * 2, hat.getPixel(i, j));
                hatScaled.drawPixel(i * 2 + 1, j * 2, hat.getPixel(i, j));
                hatScaled.drawPixel(i * 2, j * 2 + 1, hat.getPixel(i, j));
                hatScaled.drawPixel(i * 2 + 1, j * 2 + 1, hat.getPixel(i, j));
            }
        }

        // darken if locked
        if (!saveData.getCurrentFile().getUnlockedHats().contains(hatPos, false)) {
            // The shading is drawn on a fresh canvas holding a copy of the hat, and the unshaded
            // pixmap is disposed once the canvas replaces it.
            Pixmap temp = new Pixmap(32, 32, Pixmap.Format.RGBA8888);

            temp.setBlending(Pixmap.Blending.SourceOver);
            temp.drawPixmap(hatScaled, 0, 0);

            // fully block out hats that can't be bought
            if (hatPos.y >= 3) {
                temp.setColor(Color.argb8888(0, 0, 0, 1f));
            } else {
                temp.setColor(Color.argb8888(0, 0, 0, 0.5f));
            }
            temp.fillRectangle(0, 0, 32, 32);

            hatScaled.dispose();
            hatScaled = temp;
        }

        // The tag is visible only while the hat is locked. Rows 3 and up keep a visible "?" tag.
        hatPrices.get(hatPos).setVisible(!saveData.getCurrentFile().getUnlockedHats().contains(hatPos, false));

        Texture hatTexture = new Texture(hatScaled);
        hatTextures.put(hatPos, hatTexture);

        // The texture holds its own copy of the pixels, so both pixmaps can be freed right after
        // upload.
        hat.dispose();
        hatScaled.dispose();

        Button b = null;
        String name = "hat:" + hatPos.x + ":" + hatPos.y;
        // Searches backwards by name and gives up quietly when no button carries it.
        for (int i = hatButtons.getButtons().size - 1; i >= 0; i--) {
            if (name.equals(hatButtons.getButtons().get(i).getName())) {
                b = hatButtons.getButtons().get(i);
                break;
            }
        }

        if (b == null) {
            return;
        }

        TextureRegionDrawable hatDrawable = new TextureRegionDrawable(new TextureRegion(hatTexture));

        ImageButtonStyle buttonStyle = new ImageButtonStyle(b.getStyle());

        buttonStyle.imageUp = hatDrawable;
        buttonStyle.imageDown = hatDrawable;

        b.setStyle(buttonStyle);
    }

    /**
     * Composes a 16x16 player sprite from the outline, body and pattern regions, tinted with the
     * saved colours. With hat set, it adds the current or tried-on hat on a taller canvas, and
     * locked thumbnails are padded and shaded. The result is cached under name, replacing and
     * disposing any earlier texture with that name.
     */
    private TextureRegionDrawable updatePreviewDrawable(String name, int patternIndex, boolean hat) {
        if (previewTextures.containsKey(name)) {
            previewTextures.get(name).dispose();
        }

        Pixmap previewPixmap = new Pixmap(16, 16, Pixmap.Format.RGBA8888);
        previewPixmap.setBlending(Pixmap.Blending.SourceOver);

        // Outline is the top-left 16x16 cell of the player sheet; body is the cell directly below
        // it.
        Pixmap outline = textureRegionToPixmap(
            new TextureRegion(
                assets.get(Assets.PLAYER),
                0,
                0,
                16,
                16
            )
        );

        previewPixmap.drawPixmap(outline, 0, 0);

        Pixmap body = textureRegionToPixmap(
            new TextureRegion(
                assets.get(Assets.PLAYER),
                0,
                16,
                16,
                16
            )
        );

        // The pattern mask is row patternIndex of the patterns sheet, so patternIndex must be a
        // valid row.
        Pixmap pattern = textureRegionToPixmap(
            new TextureRegion(
                assets.get(Assets.PATTERNS),
                0,
                16 * patternIndex,
                16,
                16
            )
        );

        // The outline is drawn first; body pixels then become the primary colour and pattern
        // pixels the secondary colour. The pattern is checked second, so it wins where both are
        // opaque.
        for (int c = 0; c < outline.getWidth(); c++) {
            for (int d = 0; d < outline.getHeight(); d++) {
                if (new Color(body.getPixel(c, d)).a > 0) {
                    previewPixmap.drawPixel(
                        c,
                        d,
                        Color.rgba8888(Color.valueOf(saveData.getCurrentFile().getPrimaryColour()))
                    );
                }
                if (new Color(pattern.getPixel(c, d)).a > 0) {
                    previewPixmap.drawPixel(
                        c,
                        d,
                        Color.rgba8888(Color.valueOf(saveData.getCurrentFile().getSecondaryColour()))
                    );
                }
            }
        }
        outline.dispose();
        body.dispose();
        pattern.dispose();

        if (hat) {
            TextureRegion hatRegion;
            // A negative temp hat x means nothing is being tried on, so the committed hat is
            // drawn.
            if (saveData.getCurrentFile().getTempHat().x < 0) {
                hatRegion =
                    new TextureRegion(
                        assets.get(Assets.HATS),
                        16 * (int) saveData.getCurrentFile().getCurrentHat().x,
                        16 * (int) saveData.getCurrentFile().getCurrentHat().y,
                        16,
                        16
                    );
            } else {
                hatRegion =
                    new TextureRegion(
                        assets.get(Assets.HATS),
                        16 * (int) saveData.getCurrentFile().getTempHat().x,
                        16 * (int) saveData.getCurrentFile().getTempHat().y,
                        16,
                        16
                    );
            }

            Pixmap hatPixmap = textureRegionToPixmap(hatRegion);

            // The canvas is 16 wide by 27 tall. The hat sits at the top (rows 0 to 15) and the
            // figure starts at row 11, so the lower five rows of the hat overlap the head.
            Pixmap previewHatLayerSeparated = new Pixmap(16, 16 + 11, Pixmap.Format.RGBA8888);

            boolean behind;
            if (saveData.getCurrentFile().getTempHat().x < 0) {
                // Looks up, for the same hat chosen above, whether it is drawn behind the figure.
                behind = Customizations.HAT_BEHIND.get(saveData.getCurrentFile().getCurrentHat());
            } else {
                behind = Customizations.HAT_BEHIND.get(saveData.getCurrentFile().getTempHat());
            }

            // Draw order decides overlap: behind draws the hat first so the figure covers it;
            // otherwise the hat is drawn over the figure.
            if (behind) {
                previewHatLayerSeparated.drawPixmap(hatPixmap, 0, 0);
                previewHatLayerSeparated.drawPixmap(previewPixmap, 0, 11);
            } else {
                previewHatLayerSeparated.drawPixmap(previewPixmap, 0, 11);
                previewHatLayerSeparated.drawPixmap(hatPixmap, 0, 0);
            }

            hatPixmap.dispose();
            previewPixmap.dispose();
            previewPixmap = previewHatLayerSeparated;
        }

        // Locked thumbnails get a 7-pixel margin on each side; for an unhatted 16x16 sprite this
        // gives a 30x30 canvas, and the 30x30 fill below covers all of it.
        float shadowPadding = 7;

        // darken if locked
        if (!saveData.getCurrentFile().getUnlockedPatterns().get(patternIndex) && !name.equals("preview")) {
            Pixmap temp = new Pixmap(
                (int) (previewPixmap.getWidth() + shadowPadding * 2),
                (int) (previewPixmap.getHeight() + shadowPadding * 2),
                Pixmap.Format.RGBA8888
            );

            temp.setBlending(Pixmap.Blending.SourceOver);

            temp.drawPixmap(previewPixmap, (int) shadowPadding, (int) shadowPadding);

            temp.setColor(Color.argb8888(0, 0, 0, 0.5f));

            temp.fillRectangle(0, 0, 30, 30);

            previewPixmap.dispose();

            previewPixmap = temp;
        }

        // After upload the pixmap is no longer needed, and the texture is kept in previewTextures
        // until it is replaced or the menu is disposed.
        Texture previewTexture = new Texture(previewPixmap);

        previewPixmap.dispose();

        previewTextures.put(name, previewTexture);

        return new TextureRegionDrawable(new TextureRegion(previewTexture));
    }

    /**
     * Copies one region of a texture's source image into a new pixmap of the region's size and of
     * the texture data's format. The caller owns the returned pixmap and must dispose it.
     */
    private Pixmap textureRegionToPixmap(TextureRegion region) {
        // consumePixmap requires prepared texture data, so the data is prepared here on first use.
        if (!region.getTexture().getTextureData().isPrepared()) {
            region.getTexture().getTextureData().prepare();
        }

        Pixmap previewPixmap = new Pixmap(
            region.getRegionWidth(),
            region.getRegionHeight(),
            region.getTexture().getTextureData().getFormat()
        );

        Pixmap sheet = region.getTexture().getTextureData().consumePixmap();
        previewPixmap.drawPixmap(
            sheet,
            0,
            0,
            region.getRegionX(),
            region.getRegionY(),
            region.getRegionWidth(),
            region.getRegionHeight()
        );
        // The consumed sheet belongs to this method once the texture data says to dispose it.
        if (region.getTexture().getTextureData().disposePixmap()) {
            sheet.dispose();
        }

        return previewPixmap;
    }

    /**
     * Records the pending item and its currency, sets the coin icon, shows the player's balance,
     * puts the buy bar under the given pane, and enables Buy only when the balance covers the
     * price.
     */
    private void showBuyOption(ScrollPane currentMenu, String coinType, String toBuy) {
        currentCoinType = coinType;
        currentToBuy = toBuy;

        // The coin icon is chosen by currency: "river" uses column 8, "sewers" column 16, and any
        // other type column 0.
        switch (coinType) {
            case "river":
                buyCoinImage.setDrawable(
                    new TextureRegionDrawable(
                        new TextureRegion(
                            assets.get(Assets.COINS),
                            8,
                            0,
                            8,
                            8
                        )
                    )
                );
                break;
            case "sewers":
                buyCoinImage.setDrawable(
                    new TextureRegionDrawable(
                        new TextureRegion(
                            assets.get(Assets.COINS),
                            16,
                            0,
                            8,
                            8
                        )
                    )
                );
                break;
            default:
                buyCoinImage.setDrawable(
                    new TextureRegionDrawable(
                        new TextureRegion(
                            assets.get(Assets.COINS),
                            0,
                            0,
                            8,
                            8
                        )
                    )
                );
        }

        buyCoinTotalLabel.setText("x" + saveData.getCurrentFile().getCoins().get(coinType));

        customizationWindow.clear();
        customizationWindow.add(currentMenu);
        customizationWindow.row();
        customizationWindow.add(buyTable).width(WINDOW_WIDTH);

        // Buy starts disabled and is re-enabled only after the price check below passes.
        buyButton.setDisabled(true);
        buyButton.setTouchable(Touchable.disabled);

        String[] toBuyData = toBuy.split(":");
        // Patterns always cost 25; a hat costs 25 * (x + 1), for example 50 for column 1.
        if (toBuyData[0].equals("pattern")) {
            if (saveData.getCurrentFile().getCoins().get(currentCoinType) >= 25) {
                buyButton.setDisabled(false);
                buyButton.setTouchable(Touchable.enabled);
            }

        }
        else {
            Vector2 hatPos = new Vector2(Float.parseFloat(toBuyData[1]), Float.parseFloat(toBuyData[2]));

            if (saveData.getCurrentFile().getCoins().get(currentCoinType) >= 25 * (hatPos.x + 1)) {
                buyButton.setDisabled(false);
                buyButton.setTouchable(Touchable.enabled);
            }
        }
    }

    /**
     * Restores the window to the given pane alone, dropping the buy bar.
     */
    private void hideBuyOption(ScrollPane currentMenu) {
        customizationWindow.clear();
        customizationWindow.add(currentMenu);
    }

    /**
     * Groups patterns by ceil(i/4) - 1: indices 1 to 4 give 0, which is "forest"; 5 to 8 give
     * "river"; 9 to 12 give "sewers"; anything else, including index 0 and indices above 12, gives
     * "forest".
     */
    private String getPatternCoinType(int i) {
        String coinType;
        switch ((int) Math.ceil((double) i / 4) - 1) {
            case 1:
                coinType = "river";
                break;
            case 2:
                coinType = "sewers";
                break;
            default:
                coinType = "forest";
        }
        return coinType;
    }

    /**
     * Hat currency follows the sheet row: row 1 is "river", row 2 is "sewers", and any other row
     * is "forest".
     */
    private String getHatCoinType(Vector2 hatPos) {
        String coinType;
        switch ((int) hatPos.y) {
            case 1:
                coinType = "river";
                break;
            case 2:
                coinType = "sewers";
                break;
            default:
                coinType = "forest";
        }
        return coinType;
    }

    /**
     * Completes the pending purchase in currentToBuy. The balance is checked again before coins
     * are deducted, the item is unlocked and committed, its images are refreshed and the buy bar
     * is closed.
     */
    private void buy() {
        String[] toBuyData = currentToBuy.split(":");
        if (toBuyData[0].equals("pattern")) {
            int pattern = Integer.parseInt(toBuyData[1]);

            if (saveData.getCurrentFile().getCoins().get(currentCoinType) >= 25) {
                // Deduct, unlock, then commit: the try-on is cleared so the bought pattern becomes
                // the saved one and Save is enabled again.
                saveData.getCurrentFile().changeCoins(currentCoinType, -25);

                saveData.getCurrentFile().unlockPattern(pattern);
                saveData.getCurrentFile().setTempPattern(-1);
                saveData.getCurrentFile().setPatternIndex(pattern);
                updatePatternImages();

                hideBuyOption(patternsPane);
            }
        }
        else {
            Vector2 hatPos = new Vector2(Float.parseFloat(toBuyData[1]), Float.parseFloat(toBuyData[2]));

            if (saveData.getCurrentFile().getCoins().get(currentCoinType) >= 25 * (hatPos.x + 1)) {
                // The cast gives an int deduction matching the float price check; for column 2
                // this is -75.
                saveData.getCurrentFile().changeCoins(currentCoinType, -25 * (int) (hatPos.x + 1));

                saveData.getCurrentFile().unlockHat(hatPos);
                saveData.getCurrentFile().setTempHat(new Vector2(-1, -1));
                saveData.getCurrentFile().setCurrentHat(hatPos);
                updateHatImages();

                hideBuyOption(hatsPane);
            }
        }

        // Runs after either branch, even when the purchase did not go through. A value above -1
        // makes the menu fade out and hand that value to the map screen's pop-up.
        int extraHat = saveData.getCurrentFile().checkExtraHatUnlocks();
        if (extraHat > -1) {
            stage.getRoot().addAction(
                Actions.sequence(
                    Actions.fadeOut(0.3f),
                    Actions.run(
                        () -> {
                            mapScreen.hideMenu();
                            mapScreen.showPopUpMenu(extraHat);
                        }
                    )
                )
            );
        }

        toggleSaveButtonEnabled();
    }

    /**
     * Save is enabled only when neither a pattern nor a hat is being tried on; any temp value of
     * zero or more disables it.
     */
    private void toggleSaveButtonEnabled() {
        if (saveData.getCurrentFile().getTempPattern() < 0 && saveData.getCurrentFile().getTempHat().x < 0) {
            saveButton.setDisabled(false);
            saveButton.setTouchable(Touchable.enabled);
        } else {
            saveButton.setDisabled(true);
            saveButton.setTouchable(Touchable.disabled);
        }
    }
}
