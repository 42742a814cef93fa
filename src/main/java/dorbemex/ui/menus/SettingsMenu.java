/*
 * Builds a three-page settings screen (audio, controls, UI) on its own scene2d stage and binds
 * each control to the shared Settings object. Sliders and toggle buttons write changes into
 * Settings as the user makes them, while show() copies the stored values back into the controls
 * and fades the stage in. showMenu swaps which page sits in the root table under a fixed title and
 * page-button row. Confirm fades the stage out, then raises the exit flag and saves the settings,
 * and the owner polls exitSettings() to learn when to leave.
 */
package dorbemex.ui.menus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import dorbemex.game.Assets;
import dorbemex.persistence.Settings;

public class SettingsMenu implements Menu {
    /**
     * Written live by every slider and toggle listener below, and read in show() to restore the
     * controls; save() on it is called only from the Confirm action.
     */
    private final Settings settings;

    // Menu elements
    private final Stage stage;
    /**
     * Root layout table filling the stage; showMenu empties and refills it, so it only ever holds
     * the current page plus the shared header and Confirm button.
     */
    private final Table settingsTable;
    /**
     * The title, page-button row and Confirm button are built once and re-added by every showMenu
     * call rather than recreated.
     */
    private final Label settingsLabel;
    private final Table settingsButtonsTable;
    private final Slider musicSlider;
    private final Slider soundSlider;
    private final Slider sensitivitySlider;
    /**
     * Kept as fields so show() can check the entry that matches the stored setting; the
     * page-selection group has no such need and stays a local in the constructor.
     */
    private final ButtonGroup<TextButton> jumpModeButtons;
    private final ButtonGroup<TextButton> timerButtons;
    private final ButtonGroup<TextButton> timePrecisionButtons;
    private final ButtonGroup<TextButton> tutorialsButtons;
    /**
     * Added to the layout only inside showMenu.
     */
    private final TextButton confirmButton;

    // Settings pages - only 1 is shown at a time
    private final Table audioSettings;
    /**
     * Each page is a two-column table of right-aligned labels beside left-aligned controls.
     */
    private final Table controlSettings;
    private final Table uISettings;

    /**
     * Sizes are in world units of the 300 by 180 viewport, not screen pixels.
     */
    private final float BUTTON_WIDTH = 64.0f;
    private final float BUTTON_HEIGHT = 20.0f;
    private final float PAD_SIZE = 4.0f;
    /**
     * Fixed height for the page row, so the three-row UI page and the two-row pages take the same
     * space and Confirm stays put when switching pages.
     */
    private final float SETTINGS_HEIGHT = 72.0f;
    /**
     * Set by the Confirm action after the fade-out, cleared again in show().
     */
    private boolean exit;

    public SettingsMenu(Settings settings, Assets assets) {
        // ExtendViewport keeps at least 300 by 180 world units visible and widens one axis on
        // other aspect ratios instead of letting the UI get cut off.
        stage = new Stage(new ExtendViewport(300.0f, 180.0f));
        this.settings = settings;
        exit = false;

        // Create table for audio settings
        audioSettings = new Table();
        Label musicLabel = new Label("Music:", assets.get(Assets.UI_SKIN), "bold");
        audioSettings.add(musicLabel).right().padRight(PAD_SIZE).padTop(PAD_SIZE);
        // Shared minimum knob size for all three sliders.
        final float knobSize = 15.0f;
        // Volume runs from 0 to 1 in steps of 0.05, which gives 21 positions.
        musicSlider = new Slider(0.0f, 1.0f, 0.05f, false, assets.get(Assets.UI_SKIN));
        // A ChangeListener fires on each value change while dragging, so Settings follows the
        // slider continuously rather than only on release.
        musicSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                settings.setMusic(musicSlider.getValue());
            }
        });
        // Both the normal knob and the pressed knob get the same 15 by 15 minimum, so the knob
        // keeps its size when grabbed.
        musicSlider.getStyle().knob.setMinWidth(knobSize);
        musicSlider.getStyle().knob.setMinHeight(knobSize);
        musicSlider.getStyle().knobDown.setMinWidth(knobSize);
        musicSlider.getStyle().knobDown.setMinHeight(knobSize);
        // Sliders get an explicit 96-unit width; without it the cell would shrink to the slider's
        // preferred width.
        audioSettings.add(musicSlider).left().padLeft(PAD_SIZE).padTop(PAD_SIZE).width(96.0f);
        Label soundLabel = new Label("Sounds:", assets.get(Assets.UI_SKIN), "bold");
        audioSettings.row();
        audioSettings.add(soundLabel).right().padRight(PAD_SIZE).padTop(PAD_SIZE);
        soundSlider = new Slider(0.0f, 1.0f, 0.05f, false, assets.get(Assets.UI_SKIN));
        soundSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                settings.setSound(soundSlider.getValue());
            }
        });
        soundSlider.getStyle().knob.setMinWidth(knobSize);
        soundSlider.getStyle().knob.setMinHeight(knobSize);
        soundSlider.getStyle().knobDown.setMinWidth(knobSize);
        soundSlider.getStyle().knobDown.setMinHeight(knobSize);
        audioSettings.add(soundSlider).left().padLeft(PAD_SIZE).padTop(PAD_SIZE).width(96.0f);

        // create table for control settings
        controlSettings = new Table();
        Label jumpModeLabel = new Label("Jump Mode:", assets.get(Assets.UI_SKIN), "bold");
        controlSettings.add(jumpModeLabel).right().padRight(PAD_SIZE).padTop(PAD_SIZE);
        Table jumpModeButtonsTable = new Table();
        jumpModeButtons = new ButtonGroup<TextButton>();
        // A minimum and maximum of one keeps exactly one option checked; clicking the already
        // checked button does not uncheck it.
        jumpModeButtons.setMinCheckCount(1);
        jumpModeButtons.setMaxCheckCount(1);
        TextButton pullButton = new TextButton("Pull", assets.get(Assets.UI_SKIN), "toggle");
        // Only an actual click writes to Settings; the programmatic setChecked calls in show() do
        // not fire clicked, so restoring the UI never writes back.
        pullButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                settings.setPullToJump(true);
            }
        });
        jumpModeButtons.add(pullButton);
        // Two-way toggles are 0.75 of the button width, 48 units each.
        jumpModeButtonsTable.add(pullButton).width(BUTTON_WIDTH * .75f).height(BUTTON_HEIGHT).padLeft(PAD_SIZE).padRight(PAD_SIZE);
        TextButton flickButton = new TextButton("Flick", assets.get(Assets.UI_SKIN), "toggle");
        flickButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                settings.setPullToJump(false);
            }
        });
        jumpModeButtons.add(flickButton);
        jumpModeButtonsTable.add(flickButton).width(BUTTON_WIDTH * .75f).height(BUTTON_HEIGHT).padLeft(PAD_SIZE).padRight(PAD_SIZE);
        controlSettings.add(jumpModeButtonsTable).left().uniform().padTop(PAD_SIZE);
        Label sensitivityLabel = new Label("Sensitivity:", assets.get(Assets.UI_SKIN), "bold");
        controlSettings.row();
        controlSettings.add(sensitivityLabel).right().padRight(PAD_SIZE).padTop(PAD_SIZE);
        // Sensitivity runs from 0.5 to 1.5 in 0.05 steps, 21 positions, and is passed to
        // setJumpSensitivity unchanged.
        sensitivitySlider = new Slider(0.50f, 1.5f, 0.05f, false, assets.get(Assets.UI_SKIN));
        sensitivitySlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                settings.setJumpSensitivity(sensitivitySlider.getValue());
            }
        });
        sensitivitySlider.getStyle().knob.setMinWidth(knobSize);
        sensitivitySlider.getStyle().knob.setMinHeight(knobSize);
        sensitivitySlider.getStyle().knobDown.setMinWidth(knobSize);
        sensitivitySlider.getStyle().knobDown.setMinHeight(knobSize);
        controlSettings.add(sensitivitySlider).left().padLeft(PAD_SIZE).padTop(PAD_SIZE).width(96.0f);

        // create table for ui settings
        uISettings = new Table();
        Label tutorialsLabel = new Label("Tutorial:", assets.get(Assets.UI_SKIN), "bold");
        uISettings.add(tutorialsLabel).right().padRight(PAD_SIZE).padTop(PAD_SIZE);
        Table tutorialsButtonsTable = new Table();
        tutorialsButtons = new ButtonGroup<TextButton>();
        tutorialsButtons.setMinCheckCount(1);
        tutorialsButtons.setMaxCheckCount(1);
        TextButton tutorialsOnButton = new TextButton("On", assets.get(Assets.UI_SKIN), "toggle");
        tutorialsOnButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                settings.setTutorials(true);
            }
        });
        tutorialsButtons.add(tutorialsOnButton);
        tutorialsButtonsTable.add(tutorialsOnButton).width(BUTTON_WIDTH * .75f).height(BUTTON_HEIGHT).padLeft(PAD_SIZE).padRight(PAD_SIZE);
        TextButton tutorialsOffButton = new TextButton("Off", assets.get(Assets.UI_SKIN), "toggle");
        tutorialsOffButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                settings.setTutorials(false);
            }
        });
        tutorialsButtons.add(tutorialsOffButton);
        // The last button in a row drops its right pad so the group ends flush with the cell.
        tutorialsButtonsTable.add(tutorialsOffButton).width(BUTTON_WIDTH * .75f).height(BUTTON_HEIGHT).padLeft(PAD_SIZE);
        uISettings.add(tutorialsButtonsTable).left().uniform().padTop(PAD_SIZE);
        Label timerLabel = new Label("Timer:", assets.get(Assets.UI_SKIN), "bold");
        uISettings.row();
        uISettings.add(timerLabel).right().padRight(PAD_SIZE).padTop(PAD_SIZE);
        Table timerButtonsTable = new Table();
        timerButtons = new ButtonGroup<TextButton>();
        timerButtons.setMinCheckCount(1);
        timerButtons.setMaxCheckCount(1);
        // The three timer buttons map one-to-one onto Settings.TimerMode values FILE, LEVEL and
        // OFF.
        TextButton timerFileButton = new TextButton("File", assets.get(Assets.UI_SKIN), "toggle");
        timerFileButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                settings.setTimer(Settings.TimerMode.FILE);
            }
        });
        timerButtons.add(timerFileButton);
        timerButtonsTable.add(timerFileButton).width(BUTTON_WIDTH * .75f).height(BUTTON_HEIGHT).padLeft(PAD_SIZE).padRight(PAD_SIZE);
        TextButton timerLevelButton = new TextButton("Level", assets.get(Assets.UI_SKIN), "toggle");
        timerLevelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                settings.setTimer(Settings.TimerMode.LEVEL);
            }
        });
        timerButtons.add(timerLevelButton);
        timerButtonsTable.add(timerLevelButton).width(BUTTON_WIDTH * .75f).height(BUTTON_HEIGHT).padLeft(PAD_SIZE).padRight(PAD_SIZE);
        TextButton timerOffButton = new TextButton("Off", assets.get(Assets.UI_SKIN), "toggle");
        timerOffButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                settings.setTimer(Settings.TimerMode.OFF);
            }
        });
        timerButtons.add(timerOffButton);
        timerButtonsTable.add(timerOffButton).width(BUTTON_WIDTH * .75f).height(BUTTON_HEIGHT).padLeft(PAD_SIZE);
        uISettings.add(timerButtonsTable).left().uniform().padTop(PAD_SIZE);
        Label timePrecisionLabel = new Label("Time Units:", assets.get(Assets.UI_SKIN), "bold");
        uISettings.row();
        uISettings.add(timePrecisionLabel).right().padRight(PAD_SIZE).padTop(PAD_SIZE);
        Table timePrecisionButtonsTable = new Table();
        timePrecisionButtons = new ButtonGroup<TextButton>();
        timePrecisionButtons.setMinCheckCount(1);
        timePrecisionButtons.setMaxCheckCount(1);
        // Seconds and Milliseconds toggle a single boolean; the buttons are wider than the others
        // to fit their labels.
        TextButton secondsButton = new TextButton("Seconds", assets.get(Assets.UI_SKIN), "toggle");
        secondsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                settings.setMilliseconds(false);
            }
        });
        timePrecisionButtons.add(secondsButton);
        timePrecisionButtonsTable.add(secondsButton).width(BUTTON_WIDTH).height(BUTTON_HEIGHT).padLeft(PAD_SIZE).padRight(PAD_SIZE);
        TextButton millisButton = new TextButton("Milliseconds", assets.get(Assets.UI_SKIN), "toggle");
        millisButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                settings.setMilliseconds(true);
            }
        });
        timePrecisionButtons.add(millisButton);
        // 1.4 times the button width, about 89.6 units, for the longer label.
        timePrecisionButtonsTable.add(millisButton).width(BUTTON_WIDTH * 1.4f).height(BUTTON_HEIGHT).padLeft(PAD_SIZE);
        uISettings.add(timePrecisionButtonsTable).left().uniform().padTop(PAD_SIZE);

        // Add background table
        settingsTable = new Table();
        stage.addActor(settingsTable);
        // Filling the parent and centering keeps the whole menu in the middle of the viewport at
        // any extended size.
        settingsTable.setFillParent(true);
        settingsTable.center();

        // Add settings page selection buttons
        settingsLabel = new Label("Settings", assets.get(Assets.UI_SKIN), "bold");
        // Only the title is scaled up, to 1.5 times the skin font.
        settingsLabel.setFontScale(1.5f);
        settingsButtonsTable = new Table();
        // This group only keeps one page button checked; which page is visible is driven by the
        // click listeners calling showMenu.
        ButtonGroup<TextButton> settingsButtons = new ButtonGroup<TextButton>();
        settingsButtons.setMinCheckCount(1);
        settingsButtons.setMaxCheckCount(1);
        TextButton audioSettingsButton = new TextButton("Audio", assets.get(Assets.UI_SKIN), "toggle");
        audioSettingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Rebuilds the root table with the audio page in the content row.
                showMenu(audioSettings);
            }
        });
        settingsButtons.add(audioSettingsButton);
        settingsButtonsTable.add(audioSettingsButton).width(BUTTON_WIDTH).height(BUTTON_HEIGHT).padRight(PAD_SIZE);
        TextButton controlSettingsButton = new TextButton("Controls", assets.get(Assets.UI_SKIN), "toggle");
        controlSettingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showMenu(controlSettings);
            }
        });
        settingsButtons.add(controlSettingsButton);
        settingsButtonsTable.add(controlSettingsButton).width(BUTTON_WIDTH).height(BUTTON_HEIGHT).padRight(PAD_SIZE);
        TextButton uISettingsButton = new TextButton("UI", assets.get(Assets.UI_SKIN), "toggle");
        uISettingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showMenu(uISettings);
            }
        });
        settingsButtons.add(uISettingsButton);
        settingsButtonsTable.add(uISettingsButton).width(BUTTON_WIDTH).height(BUTTON_HEIGHT).padLeft(PAD_SIZE);

        // Add confirm button
        confirmButton = new TextButton("Confirm", assets.get(Assets.UI_SKIN));
        // Confirm uses the plain skin style rather than "toggle", so it does not stay pressed.
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The flag and the save run only after the 0.3 second fade finishes, so the owner
                // does not leave the screen mid-animation and the stored values are the ones
                // present at that moment.
                stage.getRoot().addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        exit = true;
                        settings.save();
                    }
                })));
            }
        });

        // Builds the initial layout. Until this runs settingsTable is empty, because the other pages
        // are only ever attached through showMenu.
        showMenu(audioSettings);
        // Starts fully transparent so nothing shows at full opacity before show() runs its
        // fade-in.
        stage.getRoot().getColor().a = 0;
    }

    @Override
    public void show() {
        // Routes input to this stage; whoever shows another screen must take the input processor
        // back.
        Gdx.input.setInputProcessor(stage);
        // Cleared here so a menu reopened after an earlier Confirm does not report exit straight
        // away.
        exit = false;

        musicSlider.setValue(settings.getMusicVolume());
        soundSlider.setValue(settings.getSoundVolume());
        sensitivitySlider.setValue(settings.getJumpSensitivity());

        // ButtonGroup.setChecked finds the button by its text, so these strings must match the
        // button labels exactly; "Off" exists in two groups but each group searches only its own
        // buttons.
        if (settings.isPullToJump()) {
            jumpModeButtons.setChecked("Pull");
        } else {
            jumpModeButtons.setChecked("Flick");
        }

        if (settings.tutorialsOn()) {
            tutorialsButtons.setChecked("On");
        } else {
            tutorialsButtons.setChecked("Off");
        }

        // The timer mode is rebuilt from two flags: timerOn false means Off, otherwise useFileTime
        // picks File over Level.
        if (settings.timerOn()) {
            if (settings.useFileTime()) {
                timerButtons.setChecked("File");
            } else {
                timerButtons.setChecked("Level");
            }
        } else {
            timerButtons.setChecked("Off");
        }

        if (settings.useMilliseconds()) {
            timePrecisionButtons.setChecked("Milliseconds");
        } else {
            timePrecisionButtons.setChecked("Seconds");
        }

        // Forcing alpha to 0 before fading in gives a full 0.3 second fade even if the stage was
        // still visible or half faded.
        stage.getRoot().addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.3f)));
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recenters the camera so the layout stays centered after a resize.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void update(float delta) {
        // Acting the stage also advances the fade actions, so the Confirm runnable only runs while
        // update is being called.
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

    /**
     * Polled by the owner each frame; it becomes true only after the Confirm fade-out completes.
     */
    public boolean exitSettings() {
        return exit;
    }

    /**
     * Clears the root table and adds four rows in order: title, page buttons, the given page at
     * the fixed height, and Confirm.
     */
    private void showMenu(Table menu) {
        settingsTable.clear();
        settingsTable.add(settingsLabel);
        settingsTable.row();
        settingsTable.add(settingsButtonsTable).padTop(PAD_SIZE);
        settingsTable.row();
        // The height is fixed for the page row only; the other rows size to their contents.
        settingsTable.add(menu).height(SETTINGS_HEIGHT);
        settingsTable.row();
        settingsTable.add(confirmButton).width(BUTTON_WIDTH).height(BUTTON_HEIGHT).padTop(PAD_SIZE);
    }
}
