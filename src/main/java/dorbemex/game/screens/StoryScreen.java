/*
 * Shows a level's story as centred lines, one at a time, moving on when a timer runs out or when
 * the player clicks anywhere on the stage. setStory loads the lines for a known level name and
 * starts the sequence. progressStory shows the first line at once, fades between later lines, and
 * once every line has been shown it runs the end callback. The click listener and the scheduled
 * timer actions both call progressStory and share storyProgress. A level name with no case leaves
 * the story empty, so setStory runs the callback straight away.
 */
package dorbemex.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import dorbemex.game.Assets;
import dorbemex.game.DorbeMex;

public class StoryScreen implements Screen {
    private final Array<String> story;
    /**
     * Index of the next line to show; it goes up only when a line's text is actually set.
     */
    private int storyProgress;

    private final Stage stage;
    private final Label storyText;
    /**
     * Supplied by setStory and run by progressStory once every line has been shown.
     */
    private Runnable onStoryEnd;

    public StoryScreen(DorbeMex game) {
        story = new Array<>();
        storyProgress = 0;

        stage = new Stage(new ExtendViewport(300.0f, 180.0f));

        Table root = new Table();
        root.setFillParent(true);
        stage.addActor(root);

        storyText = new Label("", game.getAssets().get(Assets.UI_SKIN), "bold");
        storyText.setAlignment(Align.center);
        root.add(storyText).center();

        // Added to the stage itself, so a click anywhere on the screen moves the story forward.
        stage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                progressStory();
            }
        });
    }

    @Override
    public void render(float delta) {
        ScreenUtils.clear(Color.BLACK);

        stage.act(delta);
        stage.getViewport().apply();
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
    }

    @Override
    public void hide() {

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
     * Clears the previous story and its position before loading new lines, so the screen can be
     * reused level after level.
     */
    public void setStory(final String levelName, Runnable onStoryEnd) {
        this.onStoryEnd = onStoryEnd;
        story.clear();
        storyProgress = 0;

        // Only these six names add lines; any other name leaves the story empty.
        switch (levelName) {
            case "forest1":
                story.add("In the middle of the forest,\na frog embarks on an adventure...");
                break;

            case "forest3":
                story.add("The frog reaches the end of\nthe forest, eager to continue.");
                story.add("Although while the forest\nwas familiar to the frog,");
                story.add("the journey this time seemed\na lot more dangerous...");
                break;

            case "river1":
                story.add("Some time later,\nthe frog approaches a river.");
                story.add("The only way forward,\nis to cross it...");
                break;
            case "river3":
                story.add("Exhausted, the frog makes it\n to the other side of the river.");
                story.add("What should have been a\n simple task for the frog,");
                story.add("turned out to be quite tiring...");
                story.add("After a quick rest,\nthe frog is ready to carry on.");
                break;

            case "sewers1":
                story.add("Suddenly, the frog stumbles into\na dark pit.");
                story.add("It appears to be some kind of\ncold and damp tunnel.");
                story.add("Confused, the frog has no choice\nbut to explore...");
                break;
            case "sewers3":
                story.add("Eventually, the frog escapes\nthe sewers.");
                story.add("Still puzzled about\nwhat kind of place that was.");
                story.add("Relieved to see the daylight again,\nthe frog hops on with determination");
                story.add("But where will the frog\nfind itself next?");
                story.add("To be continued...");
                break;
        }

        progressStory();
    }

    private void progressStory() {
        final float DELAY = 5.0f;

        if (storyProgress < story.size) {
            // The first line appears at once without a fade, and the next step is scheduled DELAY
            // seconds later.
            if (storyProgress == 0) {
                storyText.setText(story.get(storyProgress++));
                stage.getRoot().addAction(Actions.delay(DELAY,
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Progress by one
                                progressStory();
                            }
                        })
                ));
            } else {
                // Cancels the previous line's pending timer and any fade still running, so a click
                // does not leave two timers that would each move the story on.
                stage.getRoot().clearActions();
                stage.getRoot().addAction(Actions.sequence(
                        Actions.fadeOut(0.3f),
                        Actions.delay(0.3f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                storyText.setText(story.get(Math.min(storyProgress++, story.size - 1)));
                            }
                        })),
                        Actions.fadeIn(0.3f),
                        Actions.delay(DELAY, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Progress by one
                                progressStory();
                            }
                        })))
                );
            }
        } else {
            // Reached once every line has been shown, either by a click or by the last line's
            // timer. A pending timer and fade are dropped and the text is left fully shown, so
            // neither runs on into the transition or the next story.
            stage.getRoot().clearActions();
            stage.getRoot().getColor().a = 1;
            onStoryEnd.run();
        }
    }
}
