/*
 * Shows the opening screen while game assets load in the background. It draws a scaled background,
 * a title and animations, and advances asset loading one step per frame behind a progress bar.
 * Once loading finishes, it shows a play button, a language flag picker, two game promotion
 * buttons and a privacy caption instead. At construction it also fetches a remote JSON config,
 * whose values are saved to preferences on the render thread. When the stored app_discontinued
 * flag is set, loading still completes, but a dimmed overlay with link buttons replaces the menu.
 * touchUp hit-tests the same fixed rectangles that render draws, and toggleLanguage reloads every
 * region from the atlas that matches the chosen language.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.jalrabex.malowanki.game.Callback;
import com.jalrabex.malowanki.game.FontManager;
import com.jalrabex.malowanki.game.Utils;

public class WelcomeScene extends SimpleScene {

    SceneManager manager;
    /**
     * Set once by render when assetManager.update() first reports completion; it gates the play,
     * privacy and promotion taps and switches render from the loading bar to the menu.
     */
    boolean assetsLoaded;

    /**
     * Built only after assets finish loading, because it takes manager.atlas; toggleLanguage
     * rebuilds it when assets are already loaded.
     */
    private MainMenu menuScene;
    TextureRegion background;
    TextureRegion playButton;
    TextureRegion[] flags;
    TextureRegion appTitle, gameAdFrame;
    TextureRegion privacyPolicyCaption;
    TextureRegion playCaption;

    ShineAnim shineAnim;
    LoadingAnimWithProgress loadingAnim;
    EyesAnim eyesAnim;
    private DropAnim dropAnim;

    boolean adLoaded;
    /**
     * True while the language picker is expanded into its grid of all flags; false shows only the
     * current language's flag.
     */
    private boolean menu = false;

    /**
     * Anchor of the single collapsed flag and of the first grid column; the other columns step 90
     * units to the left and the rows step 64 units up.
     */
    private int flagY = 50;
    private int flagX = 500;
    private Button recommendedGameButton1, recommendedGameButton2;
    /**
     * Starts from the value stored by an earlier run and may be overwritten during this run by the
     * config download callback, which always executes on the render thread.
     */
    private boolean appDiscontinued;

    private final BitmapFont font;
    private final MyLabel loadingLabel;
    private Sprite backgroundImage;
    private MyLabel text;
    private MyLabel text2;
    private float time;
    /**
     * Marks that the discontinued overlay has been built; its buttons and labels stay null until
     * then, which is why touchUp also checks this flag.
     */
    private boolean firstAfterLoaded;
    private Button newAppButton, newAppButtonIcon;
    /**
     * Guards font.dispose() so that repeated taps on the play area do not dispose the same font
     * twice.
     */
    private boolean fontDisposed;

    WelcomeScene(final SceneManager manager) {
        this.manager = manager;
        // Read before the download starts, so this session uses the stored value until the
        // response arrives and replaces it.
        appDiscontinued = manager.getPreferences().getBoolean("app_discontinued", false);

        // The request is asynchronous; the constructor continues at once and does not wait for any
        // config values.
        tryToDownloadConfig();

        FreeTypeFontGenerator generator =
                new FreeTypeFontGenerator(Gdx.files.internal("PoetsenOne-Regular.otf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // The default character set lacks this letter, which the Polish loading text contains.
        parameter.characters = parameter.characters + "ł";
        parameter.size = 22;
        font = generator.generateFont(parameter);
        // The generator is needed only to produce the font, so it is released once generation is
        // done.
        generator.dispose();
        // Markup is required so that the colour tag prefixed to the loading text is parsed instead
        // of being printed.
        font.getData().markupEnabled = true;

        String loading = manager.language.equals("pl") ? "ładowanie..." : "loading...";
        loadingLabel = new MyLabel(font, "[#B5016BFF]" + loading);
        loadingLabel.setWidth(SceneManager.virtualScreenWidth);
        loadingLabel.setPosition(0, 30);

        TextureAtlas.AtlasRegion recommendedPrincess;
        TextureAtlas.AtlasRegion recommendedPizza;

        // Polish uses its own preloader atlas, and every other language shares the English atlas,
        // with the title, ad frame and privacy caption picked by a language suffix.
        if (manager.language.equals("pl")) {
            background = manager.atlasPreloaderPl.findRegion("preloader");
            playButton = manager.atlasPreloaderPl.findRegion("play_button");
            // The flags array has one slot per entry of SceneManager.languages, in the same order,
            // so an index identifies both the flag and its language code.
            flags = new TextureRegion[SceneManager.languages.length];
            for (int i = 0; i < SceneManager.languages.length; i++) {
                flags[i] = manager.atlasPreloaderPl.findRegion("flag_" + SceneManager.languages[i]);
            }
            appTitle = manager.atlasPreloaderPl.findRegion("app_title_" + manager.language);
            gameAdFrame = manager.atlasPreloaderPl.findRegion("game_ad_frame_pl");
            loadingAnim = new LoadingAnimWithProgress(300, 70, manager.atlasPreloaderPl);
            eyesAnim = new EyesAnim("pl", manager.atlasPreloaderPl);
            // Only the Polish branch creates the drop animation; for other languages it stays
            // null, and render skips it.
            dropAnim = new DropAnim(manager.atlasPreloaderPl, 519, 213, "", manager);
            recommendedPrincess = manager.atlasPreloaderPl.findRegion("recommended_princess");
            recommendedPizza = manager.atlasPreloaderPl.findRegion("recommended_pizza");
            privacyPolicyCaption = manager.atlasPreloaderPl.findRegion("caption_privacy_pl");
            playCaption = manager.atlasPreloaderPl.findRegion("play_button_text");
        } else {
            background = manager.atlasPreloaderEn.findRegion("preloader");
            playButton = manager.atlasPreloaderEn.findRegion("play_button");
            flags = new TextureRegion[SceneManager.languages.length];
            for (int i = 0; i < SceneManager.languages.length; i++) {
                flags[i] = manager.atlasPreloaderEn.findRegion("flag_" + SceneManager.languages[i]);
            }
            appTitle = manager.atlasPreloaderEn.findRegion("app_title_" + manager.language);
            gameAdFrame = manager.atlasPreloaderEn.findRegion("game_ad_frame_" + manager.language);
            loadingAnim = new LoadingAnimWithProgress(300, 70, manager.atlasPreloaderEn);
            eyesAnim = new EyesAnim("en", manager.atlasPreloaderEn);
            recommendedPrincess = manager.atlasPreloaderPl.findRegion("recommended_princess");
            recommendedPizza = manager.atlasPreloaderPl.findRegion("recommended_pizza");
            privacyPolicyCaption = manager.atlasPreloaderEn.findRegion("caption_privacy_" + manager.language);
            playCaption = manager.atlasPreloaderEn.findRegion("play_button_text");
        }

        shineAnim = new ShineAnim();
        // The x offset subtracts half the play button width, which centres the shine horizontally
        // on x = 300.
        shineAnim.addShine(new ShineAnim.Shine(300-playButton.getRegionWidth()/2, 50, manager.atlasPreloaderPl, "shine_anim", 11));


        recommendedGameButton1 = new Button(manager) {
            @Override
            public void onClick() {
                // The store page link goes through manager.share instead of being opened directly
                // here.
                manager.share.gameAdLink("https://play.google.com/store/apps/details?id=com.example.princesscoloring");
            }
        }.texture(recommendedPrincess).setPos(21, 144);
        recommendedGameButton2 = new Button(manager) {
            @Override
            public void onClick() {
                manager.share.gameAdLink("https://play.google.com/store/apps/details?id=com.example.boontz");
            }
        }.texture(recommendedPizza).setPos(21, 45);
    }

    /**
     * Fetches the remote JSON with a 2.5 second timeout. app_discontinued and
     * app_discontinued_link are mandatory: if either is missing or the body does not parse, the
     * outer catch logs the error and nothing is saved. Network failure and cancellation are
     * ignored, so the values stored by a previous run remain in effect.
     */
    private void tryToDownloadConfig() {
        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        httpRequest.setTimeOut(2500);
        httpRequest.setUrl("https://games.example/splash-of-fun-coloring-game/config.json");
        Gdx.net.sendHttpRequest (httpRequest, new Net.HttpResponseListener() {
            // This listener runs off the render thread, so parsing happens here but every
            // preference write and field update is posted to the render thread below.
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                try {
                    String body = httpResponse.getResultAsString();
                    JsonValue jsonResponse = new JsonReader().parse(body);
                    final boolean enabled = jsonResponse.getBoolean("app_discontinued");
                    final String link = jsonResponse.getString("app_discontinued_link");

                    // The stamp settings are optional. If the category is present but its day
                    // count is missing, the category is kept and the day count stays -1.
                    String blockedCategory = null;
                    long stampUnlockDays = -1;
                    try {
                        blockedCategory = jsonResponse.getString("blocked_stamps_category");
                        stampUnlockDays = jsonResponse.getLong("blocked_stamps_unlock_days");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final String finalBlockedCategory = blockedCategory;
                    // Defaults to -1, which is stored as is when the key is absent.
                    long imageUnlockDays = -1;
                    try {
                        imageUnlockDays = jsonResponse.getLong("blocked_images_unlock_days");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final long finalStampUnlockDays = stampUnlockDays;
                    final long finalImageUnlockDays = imageUnlockDays;
                    // Posting to the render thread keeps the appDiscontinued update and the
                    // preference writes in step with render and touchUp, which read them on that
                    // thread.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Preferences preferences = manager.getPreferences();
                            preferences.putBoolean("app_discontinued", enabled);
                            preferences.putString("app_discontinued_link", link);
                            // The category is written only when present, so an older stored
                            // category survives, while both day counts are always written,
                            // including -1.
                            if(finalBlockedCategory!=null) {
                                preferences.putString("blocked_stamps_category", finalBlockedCategory);
                            }
                            preferences.putLong("blocked_stamps_unlock_days", finalStampUnlockDays);
                            preferences.putLong("blocked_images_unlock_days", finalImageUnlockDays);
                            // Flushing persists the values, so the next launch reads them in the
                            // constructor even if this session ends right away.
                            preferences.flush();
                            // The change takes effect on the next frame: render switches to the
                            // overlay once assets are loaded.
                            appDiscontinued = enabled;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void failed(Throwable t) {

            }

            @Override
            public void cancelled() {

            }
        });
    }


    @Override
    public void touchUp(int screenX, int screenY, int pointer) {
        // While the app is discontinued, the menu taps are skipped entirely, and only the overlay
        // buttons below can respond.
        if(!appDiscontinued) {
            if (menu) {
                for (int i = 0; i < SceneManager.languages.length; i++) {
                    // Each flag's hit box is 115 by 60 units, offset by 15 left and 8 down from
                    // where it is drawn. For example, with i = 7 the column is 7/5 = 1 and the row
                    // is 7%5 = 2, so the box starts at x = 500-15-90 = 395, y = 50-8+128 = 170.
                    if(Utils.inRect(screenX, screenY, flagX-15 - 90 * (i / 5), flagY-8 + (i % 5) * 64, 115, 60))  {
                        toggleLanguage(SceneManager.languages[i]);
                        // Selecting a flag collapses the picker, and the break stops after the
                        // first matching flag.
                        menu = false;
                        break;
                    }
                }
            } else {
                // The collapsed picker checks only the single flag position, so tapping the
                // current flag expands the grid.
                if (Utils.inRect(screenX, screenY, flagX-15, flagY-8, 115, 60)) {
                    menu = true;
                }
            }

            if (assetsLoaded && Utils.inRect(screenX, screenY, 225, 40, 165, 200)) {
                // Once the play area is tapped, the loading label's font is disposed before the
                // manager leaves this scene.
                if (!fontDisposed) {
                    font.dispose();
                    fontDisposed = true;
                }
                manager.playButtonClicked(menuScene);
            }

            // The privacy link covers a strip 30 units high along the bottom of the virtual
            // screen, below the caption that render draws at y = 5.
            if (assetsLoaded && Utils.inRect(screenX, screenY, 0, 0, SceneManager.virtualScreenWidth, 30)) {
                manager.share.showPrivacyPolicies(manager.language);
            }

            if(assetsLoaded) {
                recommendedGameButton1.handleClick(screenX, screenY);
                recommendedGameButton2.handleClick(screenX, screenY);
            }
        }

        // Overlay buttons exist only after render has built them, which the firstAfterLoaded check
        // guarantees.
        if(assetsLoaded && appDiscontinued && firstAfterLoaded) {
            newAppButtonIcon.handleClick(screenX, screenY);
            newAppButton.handleClick(screenX, screenY);
            text2.handleClick(screenX, screenY);
        }
    }

    /**
     * Expects the batch to be begun on entry and leaves it begun on exit. Drawing switches between
     * raw screen pixels, for the background and the dimming layer, and the manager's virtual
     * viewport, for everything else.
     */
    @Override
    public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        batch.end();
        int w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
        Gdx.gl.glViewport(0, 0, w, h);
        // Resetting both matrices to an identity-based pixel projection lets the background be
        // sized in real screen pixels, independent of the virtual resolution.
        batch.getProjectionMatrix().idt().setToOrtho2D(0, 0, w, h);
        batch.getTransformMatrix().idt();

        batch.begin();
        float rw = background.getRegionWidth();
        float rh = background.getRegionHeight();
        // Above an aspect of 0.6, the background is scaled to the height (h/1000 per unit) and
        // centred horizontally. Otherwise it is scaled to the width (w/600 per unit). For example,
        // on a 720 by 1280 screen the aspect is 0.5625, so the scale is 1.2 and the image is
        // shifted left by 90 pixels.
        if(w*1f/h>0.6) {
            batch.draw(background, (w - rw * h / 1000f) / 2f, -135*h/1000f, rw * h / 1000f, rh * h / 1000f);
        } else {
            batch.draw(background, -75*w/600f, (h - rh * w / 600) / 2f, rw * w / 600f, rh * w / 600);
        }
        batch.end();

        // Restoring the virtual viewport and camera here is required, because all later
        // coordinates are virtual units.
        manager.viewport.update(w, h, true);
        manager.viewport.apply();
        batch.setProjectionMatrix(manager.camera.projection);
        batch.setTransformMatrix(manager.camera.view);
        batch.begin();

        // The title is centred horizontally and placed 720 units above half of the height left
        // over after 730 units and the title's own height.
        int dw = (SceneManager.virtualScreenWidth-appTitle.getRegionWidth())/2;
        int dh = (SceneManager.virtualScreenHeight-730-appTitle.getRegionHeight())/2;
        batch.draw(appTitle, dw, dh+720);

        eyesAnim.render(batch);

        if(dropAnim!=null) {
            dropAnim.render(batch);
        }

        // The menu is shown only when loading is done and the app is not discontinued. Otherwise
        // the loading bar keeps drawing, including underneath the discontinued overlay.
        if(assetsLoaded && !appDiscontinued) {
            batch.draw(playButton, 225, 50);
            batch.draw(playCaption, (playButton.getRegionWidth()-playCaption.getRegionWidth())/2+225, (playButton.getRegionHeight()-playCaption.getRegionHeight())/2+50);

            shineAnim.render(batch);

            if(!menu) {
                for (int i = 0; i < SceneManager.languages.length; i++) {
                    if(manager.language.equals(SceneManager.languages[i])) {
                        batch.draw(flags[i], flagX, flagY);
                    }
                }
            } else {
                // The grid draws every flag, five per column, in the same layout that touchUp
                // hit-tests.
                for (int i = 0; i < SceneManager.languages.length; i++) {
                    batch.draw(flags[i], flagX - 90 * (i / 5), flagY + (i % 5)*64);
                }
            }

            recommendedGameButton1.render(batch);
            recommendedGameButton2.render(batch);

            // The frame is drawn after the two promotion buttons, so it sits on top of them.
            batch.draw(gameAdFrame, 24, 250);

            batch.draw(privacyPolicyCaption, (SceneManager.virtualScreenWidth-privacyPolicyCaption.getRegionWidth())/2, 5);
        } else {
            // Each call advances loading by one step. The !assetsLoaded check makes the completion
            // handling run once, even though update() keeps returning true on later frames.
            if(manager.assetManager.update() && !assetsLoaded) {
                manager.assetsLoaded();
                menuScene = new MainMenu(manager, manager.atlas);
                assetsLoaded = true;
            }
            // assets count for 80% of the progress, the ad check for the remaining 20%
            int progress = (int)((manager.assetManager.getProgress()*0.8 + (adLoaded ? 0.2 : 0.0))*100.0);
            // For example, with asset progress at 0.5 the bar shows 40 before adChecked has been
            // called and 60 after.
            loadingAnim.setProgress(progress);
            loadingAnim.render(batch);

            loadingLabel.draw(batch, 1);
        }

        // The overlay is built lazily on the first frame where both conditions hold, and drawn
        // over the scene on every later frame.
        if(assetsLoaded && appDiscontinued) {
            if(!firstAfterLoaded) {
                firstAfterLoaded = true;
                // The i18n strings are loaded before the getString calls below, which read from
                // them.
                manager.loadI18N();

                backgroundImage = new Sprite(manager.getWhiteDot());
                backgroundImage.setColor(0, 0, 0, 0);
                // Its bounds are in screen pixels, so it is drawn only while the pixel projection
                // is active.
                backgroundImage.setBounds(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

                TextureAtlas atlas = manager.language.equals("pl") ? manager.atlasPreloaderPl : manager.atlasPreloaderEn;
                final TextureAtlas.AtlasRegion nextRegion = atlas.findRegion("splash_new_ver_down");
                newAppButton = new Button(manager) {
                    @Override
                    public void onClick() {
                        Gdx.net.openURI(manager.getPreferences().getString("app_discontinued_link"));
                    }
                }.setPos ((int) ((SceneManager.virtualScreenWidth - nextRegion.getRegionWidth()) / 2f), (int) (SceneManager.virtualScreenHeight*.3f)).texture(nextRegion);

                TextureAtlas.AtlasRegion logoImage = manager.atlas.findRegion("splash_new_ver_button");
                newAppButtonIcon = new Button(manager) {
                    @Override
                    public void onClick() {
                        Gdx.net.openURI(manager.getPreferences().getString("app_discontinued_link"));
                    }
                }.setPos ((int) ((SceneManager.virtualScreenWidth - logoImage.getRegionWidth()) / 2f), (int) (SceneManager.virtualScreenHeight*.28f)).texture(logoImage);

                // The overlay uses a 30-size font from the shared font manager, separate from the
                // scene's own font that may already be disposed.
                BitmapFont font = manager.fontManager.getFont(new FontManager.Font("PoetsenOne-Regular.otf", 30));
                text = new MyLabel(font, manager.getString("app_discontinued1"));
                text.setWidth(.9f*SceneManager.virtualScreenWidth);
                text.setPosition((SceneManager.virtualScreenWidth-text.getWidth())/2f, SceneManager.virtualScreenHeight*0.7f);
                text2 = new MyLabel(font, manager.getString("app_discontinued2"));
                text2.setWidth(.9f*SceneManager.virtualScreenWidth);
                text2.setPosition((SceneManager.virtualScreenWidth-text.getWidth())/2f, SceneManager.virtualScreenHeight*0.04f);
                // Tapping the lower text opens the contact link from the i18n strings, while both
                // buttons open the stored app_discontinued_link.
                text2.setCallback(new Callback() {
                    @Override
                    public void call(Object... params) {
                        Gdx.net.openURI(manager.getString("app_discontinued_contact_link"));
                    }
                });

                // Each overlay element starts fully transparent and fades in over 3 seconds.
                text.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, 3)));
                text2.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, 3)));
                newAppButton.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, 3)));
                newAppButtonIcon.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, 3)));
            }
            time += Gdx.graphics.getDeltaTime();
            // The dimming alpha grows with elapsed time up to 0.8. For example, at 1.5 seconds it
            // is 1.5/3*0.8 = 0.4, and after 3 seconds it stays at 0.8.
            backgroundImage.setColor(0, 0, 0, Math.min(time, 3)/3*.8f);

            // The projection is switched back to screen pixels just for the dimming sprite, then
            // the virtual viewport is restored for the text and buttons.
            batch.end();
            Gdx.gl.glViewport(0, 0, w, h);
            batch.getProjectionMatrix().idt().setToOrtho2D(0, 0, w, h);
            batch.getTransformMatrix().idt();

            batch.begin();
            backgroundImage.draw(batch);
            batch.end();

            manager.viewport.update(w, h, true);
            manager.viewport.apply();
            batch.setProjectionMatrix(manager.camera.projection);
            batch.setTransformMatrix(manager.camera.view);
            batch.begin();

            text.draw(batch, 1);
            text2.draw(batch, 1);
            newAppButtonIcon.render(batch);
            newAppButton.render(batch);
        }
    }

    /**
     * Adds the fixed 20 percent share to the loading progress computed in render.
     */
    public void adChecked() {
        adLoaded = true;
    }

    /**
     * Returns early when the language is unchanged, so animations and regions are not recreated
     * needlessly. After a change, every language-dependent region and animation is reloaded from
     * the matching atlas.
     */
    public void toggleLanguage(String lang) {
        if(lang.equals("pl")) {
            if(manager.language.equals("pl")) return;
            manager.language = "pl";
            // The flags array keeps its length; only its entries are reassigned, so its indices
            // still match SceneManager.languages.
            background = manager.atlasPreloaderPl.findRegion("preloader");
            playButton = manager.atlasPreloaderPl.findRegion("play_button");
            for (int i = 0; i < SceneManager.languages.length; i++) {
                flags[i] = manager.atlasPreloaderPl.findRegion("flag_" + SceneManager.languages[i]);
            }
            appTitle = manager.atlasPreloaderPl.findRegion("app_title_" + manager.language);
            gameAdFrame = manager.atlasPreloaderPl.findRegion("game_ad_frame_pl");
            loadingAnim = new LoadingAnimWithProgress(300, 70, manager.atlasPreloaderPl);
            eyesAnim = new EyesAnim("pl", manager.atlasPreloaderPl);
            // Polish recreates the drop animation, while other languages set it to null, matching
            // what the constructor builds.
            dropAnim = new DropAnim(manager.atlasPreloaderPl, 519, 213, "", manager);
            recommendedGameButton1.texture(manager.atlasPreloaderPl.findRegion("recommended_princess"));
            recommendedGameButton2.texture(manager.atlasPreloaderPl.findRegion("recommended_pizza"));
            privacyPolicyCaption = manager.atlasPreloaderPl.findRegion("caption_privacy_pl");
            playCaption = manager.atlasPreloaderPl.findRegion("play_button_text");
        } else {
            if(manager.language.equals(lang)) return;
            manager.language = lang;
            background = manager.atlasPreloaderEn.findRegion("preloader");
            playButton = manager.atlasPreloaderEn.findRegion("play_button");
            for (int i = 0; i < SceneManager.languages.length; i++) {
                flags[i] = manager.atlasPreloaderEn.findRegion("flag_" + SceneManager.languages[i]);
            }
            // Title, ad frame and privacy caption are looked up with the language code as suffix
            // inside the shared English atlas.
            appTitle = manager.atlasPreloaderEn.findRegion("app_title_" + lang);
            gameAdFrame = manager.atlasPreloaderEn.findRegion("game_ad_frame_" + manager.language);
            loadingAnim = new LoadingAnimWithProgress(300, 70, manager.atlasPreloaderEn);
            eyesAnim = new EyesAnim("en", manager.atlasPreloaderEn);
            dropAnim = null;
            recommendedGameButton1.texture(manager.atlasPreloaderPl.findRegion("recommended_princess"));
            recommendedGameButton2.texture(manager.atlasPreloaderPl.findRegion("recommended_pizza"));
            privacyPolicyCaption = manager.atlasPreloaderEn.findRegion("caption_privacy_" + manager.language);
            playCaption = manager.atlasPreloaderEn.findRegion("play_button_text");
        }
        // The main menu was built in the previous language.
        if (assetsLoaded) menuScene = new MainMenu(manager, manager.atlas);
    }

    /**
     * Returns a fixed scene name that does not depend on the current language.
     */
    @Override
    public String getName() {
        return "Preloader";
    }
}
