/* Stand-in for the Android device (desktop start): the real game in a libGDX LWJGL3 window, with
 * the DesktopShare bridge, started as the Android launcher starts it once ad consent is given. */
package com.jalrabex.malowanki.desktop;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.jalrabex.malowanki.game.WypasioneMalowanki;

import java.io.File;

public class DesktopLauncher implements ApplicationListener {
    private final WypasioneMalowanki game = new WypasioneMalowanki(new DesktopShare());
    private final File assets, data;

    public DesktopLauncher(File assets, File data) {
        this.assets = assets;
        this.data = data;
    }

    /** Arguments: the assets folder (src/main/assets) and the data folder (target/desktop). */
    public static void main(String[] args) {
        File assets = new File(args.length > 0 ? args[0] : "src/main/assets").getAbsoluteFile();
        File data = new File(args.length > 1 ? args[1] : "target/desktop").getAbsoluteFile();
        data.mkdirs();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Splash Coloring Game");
        // The game's portrait 600x1000 layout, scaled to fit the screen.
        Graphics.DisplayMode mode = Lwjgl3ApplicationConfiguration.getDisplayMode();
        float scale = Math.min(1f, (mode.height - 60) / 1000f);
        config.setWindowedMode((int) (600 * scale), (int) (1000 * scale));
        config.setPreferencesConfig(new File(data, "prefs").getAbsolutePath(), Files.FileType.Absolute);
        new Lwjgl3Application(new DesktopLauncher(assets, data), config);
    }

    @Override
    public void create() {
        Gdx.files = new DesktopFiles(Gdx.files, assets, data);
        game.create();
        // As on Android once consent is given; the banner never loads here.
        game.afterAdConsentGiven();
        game.adChecked(false, 0);
        // The device's back button is Escape here, and two fingers pinching are the mouse wheel.
        InputProcessor touchScreen = Gdx.input.getInputProcessor();
        Gdx.input.setInputProcessor(new InputMultiplexer(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                return keycode == Input.Keys.ESCAPE && touchScreen.keyDown(Input.Keys.BACK);
            }

            @Override
            public boolean scrolled(float amountX, float amountY) {
                // The first finger at the pointer, the second 50 px right of it, moving apart or
                // together.
                int x = Gdx.input.getX(), y = Gdx.input.getY(), to = amountY < 0 ? 60 : 40;
                // Unlike a real pinch, all five events arrive within one frame, with a single drag
                // step.
                touchScreen.touchDown(x, y, 0, Input.Buttons.LEFT);
                touchScreen.touchDown(x + 50, y, 1, Input.Buttons.LEFT);
                touchScreen.touchDragged(x + to, y, 1);
                touchScreen.touchUp(x + to, y, 1, Input.Buttons.LEFT);
                touchScreen.touchUp(x, y, 0, Input.Buttons.LEFT);
                return true;
            }
        }, touchScreen));
    }

    @Override
    public void resize(int width, int height) {
        game.resize(width, height);
    }

    @Override
    public void render() {
        game.render();
    }

    @Override
    public void pause() {
        game.pause();
    }

    @Override
    public void resume() {
        game.resume();
    }

    @Override
    public void dispose() {
        game.dispose();
    }
}
