package dorbemex;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import dorbemex.game.DorbeMex;
import dorbemex.game.screens.TitleScreen;
import dorbemex.gameobjects.Player;
import dorbemex.game.screens.gamescreen.GameScreen;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the real DorbeMex once per test run, as the desktop launcher does, with its preferences
 * in a temporary folder, and drives it on the render thread.
 */
public final class GameHarness {
    private static DorbeMex game;
    public static Path preferencesFolder;

    private GameHarness() {
    }

    public static synchronized DorbeMex start() throws Exception {
        if (game == null) {
            preferencesFolder = java.nio.file.Files.createTempDirectory("dorbemex-prefs");
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setTitle("DorbeMex");
            config.setWindowedMode(1280, 720);
            config.setPreferencesConfig(preferencesFolder.toString(), Files.FileType.Absolute);
            game = new DorbeMex();
            Thread thread = new Thread(() -> new Lwjgl3Application(game, config), "DorbeMex");
            thread.setDaemon(true);
            thread.start();
            long end = System.currentTimeMillis() + 30000;
            while (Gdx.app == null || game.getScreen() == null) {
                if (System.currentTimeMillis() > end) throw new AssertionError("DorbeMex did not start");
                Thread.sleep(50);
            }
            waitFor("the title screen", () -> game.getScreen() instanceof TitleScreen);
        }
        return game;
    }

    /** Runs code on the render thread and returns its result. */
    public static <T> T call(Callable<T> code) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(code.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    public static void run(Runnable code) throws Exception {
        call(() -> {
            code.run();
            return null;
        });
    }

    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!call(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(30);
        }
    }

    /** The stages that take input now, front first. */
    public static Stage[] stages() {
        InputProcessor processor = Gdx.input.getInputProcessor();
        if (processor instanceof Stage) return new Stage[]{(Stage) processor};
        if (processor instanceof InputMultiplexer) {
            return java.util.Arrays.stream(((InputMultiplexer) processor).getProcessors().toArray())
                    .filter(p -> p instanceof Stage).toArray(Stage[]::new);
        }
        return new Stage[0];
    }

    /** A visible text button of the stages that take input, or null. */
    public static TextButton button(String text) {
        for (Stage stage : stages()) {
            TextButton found = find(stage.getRoot(), text);
            if (found != null) return found;
        }
        return null;
    }

    private static TextButton find(Group group, String text) {
        if (!group.isVisible()) return null;
        for (Actor actor : group.getChildren()) {
            if (actor instanceof TextButton && actor.isVisible() && text.contentEquals(((TextButton) actor).getText())) {
                return (TextButton) actor;
            }
            if (actor instanceof Group) {
                TextButton found = find((Group) actor, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses and releases the mouse over an actor, through the current input processor. */
    public static void click(Actor actor) throws Exception {
        run(() -> {
            Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            actor.getStage().stageToScreenCoordinates(point);
            touch((int) point.x, (int) point.y);
        });
        frames(2);
    }

    /** Waits for a button with this text, then clicks it. */
    public static void click(String text) throws Exception {
        waitFor("a button " + text, () -> button(text) != null && button(text).getStage().getRoot().getColor().a == 1);
        click(call(() -> button(text)));
    }

    public static void touch(int x, int y) {
        Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
        Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
    }

    /** Starts a level as the map's Play does and waits until it is played. */
    public static void loadLevel(String name) throws Exception {
        run(() -> game.loadLevel(name));
        waitFor(name, () -> game.getScreen() instanceof GameScreen && !game.isLoading()
                && name.equals(game.getLevel().getLevelName()));
        frames(2);
    }

    /** The frog of the level being played. */
    public static Player player() throws Exception {
        Field field = GameScreen.class.getDeclaredField("player");
        field.setAccessible(true);
        return (Player) field.get(game.getScreen());
    }

    /** Drags the mouse from the middle of the window by (dx, dy) pixels and releases it. */
    public static void fling(int dx, int dy) throws Exception {
        run(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            int x = Gdx.graphics.getWidth() / 2;
            int y = Gdx.graphics.getHeight() / 2;
            input.touchDown(x, y, 0, 0);
            input.touchDragged(x + dx, y + dy, 0);
            input.touchUp(x + dx, y + dy, 0, 0);
        });
    }

    /** Writes what the window shows to a PNG file. */
    public static void screenshot(String file) throws Exception {
        run(() -> {
            Pixmap pixmap = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
            PixmapIO.writePNG(Gdx.files.absolute(file), pixmap, 0, true);
            pixmap.dispose();
        });
    }

    public static void frames(int count) throws Exception {
        long start = call(() -> Gdx.graphics.getFrameId());
        waitFor(count + " frames", () -> Gdx.graphics.getFrameId() >= start + count);
    }
}
