package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.jalrabex.malowanki.desktop.DesktopLauncher;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The game as the desktop start runs it, in a 600x1000 window (Xvfb on CI), driven through the
 * SceneManager's own input processor on the render thread.
 */
public final class TestGame {
    public static SceneManager manager;
    public static File data;

    private TestGame() {
    }

    /** Starts the game once per test JVM and waits until its assets are loaded. */
    public static synchronized SceneManager start() throws Exception {
        // Later calls reuse the running game. The lock keeps two test classes from starting two
        // windows.
        if (manager != null) return manager;
        // The asserted scene names are the English texts.
        Locale.setDefault(Locale.ENGLISH);
        // Saves, exported pictures and preferences all go to a fresh folder for each JVM.
        data = java.nio.file.Files.createTempDirectory("malowanki").toFile();
        CountDownLatch created = new CountDownLatch(1);
        DesktopLauncher launcher = new DesktopLauncher(new File("src/main/assets").getAbsoluteFile(), data) {
            @Override
            public void create() {
                // The latch opens only after the game's own create has finished.
                super.create();
                created.countDown();
            }
        };
        Thread thread = new Thread(() -> {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setWindowedMode(600, 1000);
            config.setResizable(false);
            config.disableAudio(true);
            config.setPreferencesConfig(new File(data, "prefs").getAbsolutePath(), Files.FileType.Absolute);
            new Lwjgl3Application(launcher, config);
        }, "game");
        // Lwjgl3Application keeps its thread until the window closes, so a daemon thread lets the
        // JVM end when the tests do.
        thread.setDaemon(true);
        thread.start();
        if (!created.await(60, TimeUnit.SECONDS)) throw new IllegalStateException("the game did not start");
        Field game = DesktopLauncher.class.getDeclaredField("game");
        game.setAccessible(true);
        // Both fields are private and are reached through reflection.
        Field sceneManager = game.get(launcher).getClass().getDeclaredField("sceneManager");
        sceneManager.setAccessible(true);
        manager = (SceneManager) sceneManager.get(game.get(launcher));
        // The managers are set only after loading, and the extra frames let the first scene settle
        // before any tap.
        waitFor(() -> manager.drawingScene != null && manager.savingManager != null);
        frames(3);
        return manager;
    }

    /** Runs on the render thread and returns its result. */
    public static <T> T on(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        Gdx.app.postRunnable(future);
        // Calling this from the render thread would wait on itself until the 30 second timeout.
        return future.get(30, TimeUnit.SECONDS);
    }

    public static void run(Runnable task) throws Exception {
        on(() -> {
            task.run();
            return null;
        });
    }

    public static void frames(int count) throws Exception {
        // Each empty task returns once the render thread has drained its queue, which is roughly
        // one frame.
        for (int i = 0; i < count; i++) run(() -> { });
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The condition is read on the render thread, so it sees scene state between frames. It
        // polls every 20 ms for up to 30 s.
        while (!on(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    public static Scene top() throws Exception {
        return on(() -> top(manager));
    }

    /** Window coordinates (y down) of a virtual point. */
    private static Vector2 screen(int x, int y) {
        // The 0.5 aims at the middle of the virtual pixel, so truncating the projected point does
        // not slip into a neighbour.
        Vector2 s = manager.viewport.project(new Vector2(x + 0.5f, y + 0.5f));
        return s.set(s.x, Gdx.graphics.getHeight() - s.y);
    }

    /** A tap at virtual coordinates (600 wide, y up), as a finger gives it. */
    public static void tap(int x, int y) throws Exception {
        run(() -> {
            Vector2 s = screen(x, y);
            // Down and up arrive in the same frame. The frames that follow let the scene react.
            Gdx.input.getInputProcessor().touchDown((int) s.x, (int) s.y, 0, Input.Buttons.LEFT);
            Gdx.input.getInputProcessor().touchUp((int) s.x, (int) s.y, 0, Input.Buttons.LEFT);
        });
        frames(2);
    }

    /** A finger put down, moved to the end in one step, and lifted. */
    public static void drag(int x1, int y1, int x2, int y2) throws Exception {
        run(() -> {
            Vector2 a = screen(x1, y1), b = screen(x2, y2);
            Gdx.input.getInputProcessor().touchDown((int) a.x, (int) a.y, 0, Input.Buttons.LEFT);
            // There is only one drag event, so whatever draws the stroke has to fill in the points
            // between.
            Gdx.input.getInputProcessor().touchDragged((int) b.x, (int) b.y, 0);
            Gdx.input.getInputProcessor().touchUp((int) b.x, (int) b.y, 0, Input.Buttons.LEFT);
        });
        frames(2);
    }

    /** Taps the first (OK, Yes) or the second button of the dialog on top. */
    public static void tapDialogButton(boolean second) throws Exception {
        Dialog dialog = (Dialog) top();
        MyLabel button = second ? dialog.btn2 : dialog.btn1;
        // The tap lands 5 units inside the button's left edge, at the dialog's button row.
        tap((int) (button.getX() + 5), dialog.y + 50);
    }

    /** Back to the main menu, as the player left it. */
    public static void toMainMenu() throws Exception {
        // All popping happens in one runnable. A MainMenu must be on the stack, or popping runs
        // until get(-1) fails.
        run(() -> {
            while (!(top(manager) instanceof MainMenu)) manager.popScene();
        });
    }

    public static void back() throws Exception {
        // This is the Android back key, as the scenes receive it.
        run(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK));
        frames(2);
    }

    /** From the first screen through Play to the main menu. */
    public static void play() throws Exception {
        start();
        tap(300, 140);
        waitFor(() -> top(manager) instanceof MainMenu);
    }

    public static Scene top(SceneManager manager) {
        try {
            Field stack = SceneManager.class.getDeclaredField("sceneStack");
            stack.setAccessible(true);
            ArrayList<?> scenes = (ArrayList<?>) stack.get(manager);
            // The last element of sceneStack is the top scene.
            return (Scene) scenes.get(scenes.size() - 1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
