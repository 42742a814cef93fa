package dorbemex;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import dorbemex.game.DorbeMex;
import dorbemex.game.screens.FileSelectScreen;
import dorbemex.game.screens.TitleScreen;
import dorbemex.game.screens.gamescreen.GameScreen;
import dorbemex.game.screens.mapscreen.MapScreen;
import dorbemex.gameobjects.Player;
import dorbemex.level.area.Direction;
import dorbemex.persistence.FileData;

import org.lwjgl.glfw.GLFW;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Starts the real DorbeMex once per test run, as the desktop launcher does, with its preferences
 * in a temporary folder, and drives it on the render thread.
 */
public final class GameHarness {
    /** How long a wait or a call on the render thread may take before it fails: long enough for a busy machine. */
    private static final long TIMEOUT_MS = 90000;
    private static DorbeMex game;
    public static Path preferencesFolder;
    /** The screens seen, in order, while the game started. */
    public static final List<String> startScreens = new ArrayList<>();

    private GameHarness() {
    }

    public static synchronized DorbeMex start() throws Exception {
        if (game == null) {
            preferencesFolder = java.nio.file.Files.createTempDirectory("dorbemex-prefs");
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setTitle("DorbeMex");
            config.setWindowedMode(1280, 720);
            config.setPreferencesConfig(preferencesFolder.toString(), Files.FileType.Absolute);
            // As a display's vsync does, so that frames come evenly.
            config.setForegroundFPS(60);
            game = new DorbeMex();
            Thread thread = new Thread(() -> new Lwjgl3Application(game, config), "DorbeMex");
            thread.setDaemon(true);
            thread.start();
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            while (Gdx.app == null || game.getScreen() == null) {
                if (System.currentTimeMillis() > end) throw new AssertionError("DorbeMex did not start");
                Thread.sleep(50);
            }
            waitFor("the title screen", () -> {
                String screen = game.getScreen().getClass().getSimpleName();
                if (startScreens.isEmpty() || !startScreens.get(startScreens.size() - 1).equals(screen)) startScreens.add(screen);
                return game.getScreen() instanceof TitleScreen;
            });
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
        return result.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /** Code for the render thread that may throw. */
    public interface Code {
        void run() throws Exception;
    }

    /** A condition checked on the render thread. */
    public interface Check {
        boolean test() throws Exception;
    }

    public static void run(Code code) throws Exception {
        call(() -> {
            code.run();
            return null;
        });
    }

    public static void waitFor(String what, Check condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!call(condition::test)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(30);
        }
    }

    /** The stages that take input now, front first. */
    public static Stage[] stages() {
        InputProcessor processor = Gdx.input.getInputProcessor();
        if (processor instanceof Stage) return new Stage[]{(Stage) processor};
        if (processor instanceof InputMultiplexer) {
            List<Stage> stages = new ArrayList<>();
            for (InputProcessor p : ((InputMultiplexer) processor).getProcessors()) {
                if (p instanceof Stage) stages.add((Stage) p);
            }
            return stages.toArray(new Stage[0]);
        }
        return new Stage[0];
    }

    /** A visible text button of the stages that take input, or null. */
    public static TextButton button(String text) {
        List<TextButton> found = buttons(text);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The visible text buttons with this text, in the order the stages hold them. */
    public static List<TextButton> buttons(String text) {
        List<TextButton> found = new ArrayList<>();
        for (Stage stage : stages()) collect(stage.getRoot(), TextButton.class, found);
        found.removeIf(b -> !text.contentEquals(b.getText()));
        return found;
    }

    /** The visible actors of a class in the stages that take input, in order. */
    public static <T extends Actor> List<T> actors(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Stage stage : stages()) collect(stage.getRoot(), type, found);
        return found;
    }

    /** A visible actor with this name in the stages that take input, or null. */
    public static Actor named(String name) {
        for (Actor actor : actors(Actor.class)) {
            if (name.equals(actor.getName())) return actor;
        }
        return null;
    }

    /** Whether an actor is there and its stage has finished fading in, so it takes clicks. */
    public static boolean ready(Actor actor) {
        return actor != null && actor.getStage().getRoot().getColor().a == 1;
    }

    /** The texts of the visible labels of the stages that take input, in order. */
    public static List<String> labels() throws Exception {
        return call(() -> actors(Label.class).stream().map(l -> l.getText().toString()).collect(Collectors.toList()));
    }

    private static <T extends Actor> void collect(Group group, Class<T> type, List<T> found) {
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible()) continue;
            if (type.isInstance(actor)) found.add(type.cast(actor));
            if (actor instanceof Group) collect((Group) actor, type, found);
        }
    }

    /** Presses and releases the mouse over an actor, through the current input processor. */
    public static void click(Actor actor) throws Exception {
        clickAt(actor, 0.5f);
    }

    /** Presses and releases the mouse at a share of an actor's width, halfway up. */
    public static void clickAt(Actor actor, float share) throws Exception {
        run(() -> {
            // Scrolls a pane to the actor first, as a player would.
            for (Actor parent = actor.getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof ScrollPane) {
                    ScrollPane pane = (ScrollPane) parent;
                    Vector2 corner = actor.localToAscendantCoordinates(pane.getActor(), new Vector2());
                    pane.scrollTo(corner.x, corner.y, actor.getWidth(), actor.getHeight());
                    pane.updateVisualScroll();
                }
            }
        });
        frames(2);
        run(() -> {
            Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() * share, actor.getHeight() / 2));
            actor.getStage().stageToScreenCoordinates(point);
            touch((int) point.x, (int) point.y);
        });
        frames(2);
    }

    /** Waits for a button with this text, then clicks it. */
    public static void click(String text) throws Exception {
        waitFor("a button " + text, () -> ready(button(text)));
        click(call(() -> button(text)));
    }

    /** Waits until a named actor shows, then clicks it. */
    public static void clickNamed(String name) throws Exception {
        waitFor(name, () -> ready(named(name)));
        click(call(() -> named(name)));
    }

    /** Shows the title screen and waits until it takes clicks. */
    public static void toTitle() throws Exception {
        run(() -> {
            if (!(game.getScreen() instanceof TitleScreen)) game.goToTitleScreen();
        });
        waitFor("the title", () -> game.getScreen() instanceof TitleScreen && ready(button("Play")));
    }

    /** The preferences file as written on disk. */
    public static Properties savedPreferences() throws Exception {
        Properties properties = new Properties();
        try (InputStream in = java.nio.file.Files.newInputStream(preferencesFolder.resolve("DorbeMex"))) {
            properties.loadFromXML(in);
        }
        return properties;
    }

    public static void touch(int x, int y) {
        Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
        Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
    }

    /** Puts a file in slot 1 and opens the map from the file select as a player does. */
    public static FileData openMap(int progress) throws Exception {
        FileData file = new FileData();
        file.setProgress(progress);
        GameHarness.run(() -> {
            game.getSaveData().getFiles().put(1, file);
            game.getSaveData().setCurrentFile(1);
        });
        GameHarness.toTitle();
        GameHarness.click("Play");
        GameHarness.waitFor("the file select", () -> game.getScreen() instanceof FileSelectScreen
                && GameHarness.button("Options") != null);
        GameHarness.click(GameHarness.call(() -> GameHarness.buttons("Play")).get(0));
        GameHarness.waitFor("the map", () -> game.getScreen() instanceof MapScreen && ready(button("Back")));
        return file;
    }

    /** How many areas the loaded level has; call it on the render thread. The first area is left loaded. */
    public static int areaCount() {
        int count = 0;
        game.getLevel().changeArea(0, Direction.RIGHT);
        while (game.getLevel().getCurrentArea().getAreaNumber() == count) game.getLevel().changeArea(++count, Direction.RIGHT);
        game.getLevel().changeArea(0, Direction.RIGHT);
        return count;
    }

    /** Drops the frog onto the goal of the level's last area. */
    public static void reachGoal() throws Exception {
        run(() -> {
            game.getLevel().changeArea(areaCount() - 1, Direction.RIGHT);
            player().respawn(new Vector2(37, 7));
        });
        waitFor("the level clear", () -> (Boolean) field(game.getScreen(), "levelCleared"));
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
        return (Player) field(game.getScreen(), "player");
    }

    /** Reads a private field, for checks on what the player sees. */
    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Presses or releases a key as GLFW reports it to the window (GLFW key codes); call it on the render thread. */
    private static void key(int glfwKey, boolean down) {
        try {
            var method = Gdx.input.getClass().getDeclaredMethod("keyCallback", long.class, int.class, int.class, int.class, int.class);
            method.setAccessible(true);
            long window = ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
            method.invoke(Gdx.input, window, glfwKey, 0, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Taps a key: it is held for exactly one frame, however slow the frames come, so the game's
     * cooldowns against a held key never see it twice.
     */
    public static void press(int glfwKey) throws Exception {
        run(() -> {
            key(glfwKey, true);
            // Runs after the next frame.
            Gdx.app.postRunnable(() -> key(glfwKey, false));
        });
        frames(2);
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

    public static void frames(int count) throws Exception {
        long start = call(() -> Gdx.graphics.getFrameId());
        waitFor(count + " frames", () -> Gdx.graphics.getFrameId() >= start + count);
    }
}
