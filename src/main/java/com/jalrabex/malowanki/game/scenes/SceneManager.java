/*
 * Owns the stack of scenes that make up the app, together with the shared sprite batch, shape
 * renderer, camera, fit viewport, loaded assets, preferences and translation bundle. The
 * constructor queues assets on the AssetManager and pushes a WelcomeScene. assetsLoaded must run
 * once loading has finished: it takes the atlases, the pattern textures in sorted order and the
 * sounds out of the manager, and builds the reused DrawingScene. Input goes through a multiplexer,
 * where a gesture detector forwards pan, zoom and double tap to the drawing scene when it is on
 * top, and a raw adapter turns screen coordinates into virtual ones for the top scene. render
 * draws from the highest opaque scene upward, so the scenes beneath overlays stay visible.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.jalrabex.malowanki.game.Callback;
import com.jalrabex.malowanki.game.FontManager;
import com.jalrabex.malowanki.game.SavingManager;
import com.jalrabex.malowanki.game.Share;
import com.jalrabex.malowanki.game.scenes.drawing.DrawingScene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SceneManager {
	/**
	 * Supported language codes. The constructor keeps a stored or system language only if it
	 * appears here, and otherwise stays on "en".
	 */
	public static final String[] languages = {"en", "pl", "sk", "cs", "de", "es", "fr",
			"it", "pt"};
	/**
	 * Scenes in z order: index 0 is the bottom, and the last element receives input and resize
	 * calls. The input handlers read the last element without checking, so the stack must not be
	 * empty while input arrives.
	 */
	private ArrayList<Scene> sceneStack;

	private SpriteBatch batch;
	private ShapeRenderer shapeRenderer;
	OrthographicCamera camera;
	Viewport viewport;

	public TextureAtlas atlas, thumbnailsAtlas, stampsAtlas, dialogAssets;
	public TextureAtlas atlasPreloaderPl, atlasPreloaderEn;
	public AssetManager assetManager;
	/**
	 * Virtual world size in units, used by the viewport and for scaling touches. It is static, so
	 * setViewportDimensions changes it for every instance.
	 */
	public static int virtualScreenWidth = 600, virtualScreenHeight = 1000;
	/**
	 * musicNotLoaded is set when fetching the music or any sound throws in assetsLoaded. The play
	 * methods and toggleMusic then do nothing.
	 */
	boolean musicOn = true, soundOn = true, loupeUsed = false, stampsUsed = false, musicNotLoaded = false;
	Preferences prefs;

	/**
	 * Y of the last gesture touchDown, scaled from screen pixels to virtual units but still
	 * measured from the top edge. For example, y=540 on a 1080 pixel tall screen with height 1000
	 * gives 500. fling passes it to the top scene.
	 */
	private float lastTouchY = 0;
	private final Texture whiteDot;
	private int adHeight;

	/**
	 * Created in assetsLoaded and reused for every image. It is pushed and popped without being
	 * disposed, except by dispose.
	 */
	public DrawingScene drawingScene;
	public Sound buttonSound, fillSound, bucketSound, sliderLongSound, sliderShortSound, dropSound, pickerSound;
	Music music;
	public Texture[] patterns;
	private I18NBundle bundle;
	public FontManager fontManager;
	public SavingManager savingManager;
	private boolean adChecked;
	public String language;
	public Share share;
	public boolean adLoaded;

	public SceneManager(Share share) {
		whiteDot = new Texture("white_dot.png");
		this.share = share;
		sceneStack = new ArrayList<Scene>();
		batch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
		shapeRenderer.setAutoShapeType(true);
		camera = new OrthographicCamera();
		// FitViewport keeps the virtual aspect ratio with letterboxing, and centring the camera
		// puts world (0,0) at the bottom-left corner.
		viewport = new FitViewport(virtualScreenWidth, virtualScreenHeight, camera);
		viewport.apply();
		camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
		prefs = Gdx.app.getPreferences("malowanka-preferences");
		musicOn = prefs.getBoolean("music_on", true);
		soundOn = prefs.getBoolean("sound_on", true);
		loupeUsed = prefs.getBoolean("loupe_used", false);
		stampsUsed = prefs.getBoolean("stamps_used", false);

		language = "en";
		// Uses the saved language or, on first run, the system language. Any code not in languages
		// leaves "en".
		String lang = prefs.getString("language", Locale.getDefault().getLanguage());
		for (String listedLanguage : languages) {
			if (listedLanguage.equals(lang)) {
				language = listedLanguage;
			}
		}

		atlasPreloaderPl = new TextureAtlas(Gdx.files.internal("textures_preloader_pl.atlas"));
		atlasPreloaderEn = new TextureAtlas(Gdx.files.internal("textures_preloader_en.atlas"));

		assetManager = new AssetManager();
		assetManager.load("textures.atlas", TextureAtlas.class);
		assetManager.load("categories_thumbnails.atlas", TextureAtlas.class);
		assetManager.load("dialogs.atlas", TextureAtlas.class);
		assetManager.load("stamps.atlas", TextureAtlas.class);

        assetManager.load("brushes.atlas", TextureAtlas.class);
        assetManager.load("button_roll_over.mp3", Sound.class);

        assetManager.load("fill.mp3", Sound.class);
        assetManager.load("bucket.mp3", Sound.class);
        assetManager.load("slider_long.mp3", Sound.class);
        assetManager.load("slider_short.mp3", Sound.class);
        assetManager.load("drop.mp3", Sound.class);
        assetManager.load("picker.mp3", Sound.class);
        assetManager.load("background_music.mp3", Music.class);

        // Patterns use repeat wrapping, so texture coordinates outside 0..1 tile the image, and
        // they are drawn with linear filtering.
        TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
        parameter.format = Pixmap.Format.RGBA8888;
		parameter.wrapU = parameter.wrapV = Texture.TextureWrap.Repeat;
		parameter.magFilter = parameter.minFilter = Texture.TextureFilter.Linear;

		FileHandle directory = Gdx.files.internal("patterns");

		// Each file in the patterns folder is queued under its path, and assetsLoaded fetches it
		// again by that same path.
		FileHandle[] files = directory.list();
		for (FileHandle file : files) {
			assetManager.load(file.path(), Texture.class, parameter);
		}

		fontManager = new FontManager(assetManager);
		fontManager.load();

		// The welcome scene becomes the bottom of the stack; adChecked looks for it at index 0.
		addScene(new WelcomeScene(this));

		// Stops the Android back key from closing the app directly, so keyDown below can route it.
		Gdx.input.setCatchBackKey(true);

		// The gesture detector is added first, and its handlers return false, so touch events
		// still reach the raw adapter after it.
		InputMultiplexer multiplexer = new InputMultiplexer();
		final GestureDetector.GestureListener gestureListener = new GestureDetector.GestureListener() {

			@Override
			public void pinchStop() {
			}

			@Override
			public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1,
								 Vector2 pointer2) {
				return false;
			}

			@Override
			public boolean pan(float x, float y, float deltaX, float deltaY) {
				// Only the drawing scene reacts to panning. Both branches return false, so the
				// drag still reaches the adapter's touchDragged.
				if (sceneStack.get(sceneStack.size() - 1) == drawingScene) {
					drawingScene.pan(deltaX, deltaY);
				} else {

					return false;
				}

				return false;
			}

			@Override
			public boolean longPress(float x, float y) {
				return false;
			}

			@Override
			public boolean fling(float velocityX, float velocityY, int button) {
				// Fling goes to whatever scene is on top and carries the Y where the touch
				// started, not the Y velocity.
				return sceneStack.get(sceneStack.size() - 1).fling(velocityX, lastTouchY);
			}

			@Override
			public boolean zoom(float initialDistance, float distance) {
				if (sceneStack.get(sceneStack.size() - 1) != drawingScene)
					return false;
				drawingScene.zoom(initialDistance, distance);
				return false;
			}

			@Override
			public boolean touchDown(float x, float y, int pointer, int button) {
				lastTouchY = y * virtualScreenHeight / Gdx.graphics.getHeight();

				return false;
			}

			@Override
			public boolean tap(float x, float y, int count, int button) {
				if (sceneStack.get(sceneStack.size() - 1) != drawingScene)
					return false;
				// Only double taps are used here; single taps reach scenes through touchDown and
				// touchUp in the adapter.
				if (count != 2)
					return false;
				drawingScene.doubleTap();
				return false;
			}

			@Override
			public boolean panStop(float x, float y, int pointer, int button) {
				return false;
			}
		};
		multiplexer.addProcessor(new GestureDetector(gestureListener));
		multiplexer.addProcessor(new InputAdapter() {
			@Override
			public boolean touchDown(int screenX, int screenY, int pointer, int button) {
				// unproject turns screen pixels (origin top-left) into virtual world units, taking
				// the letterbox offsets into account. The result is truncated to int.
				Vector3 point = viewport.unproject(new Vector3(
						screenX, screenY, 0));
				int x = (int) point.x;
				int y = (int) point.y;
				Scene scene = sceneStack.get(sceneStack.size() - 1);
				// Scenes without multitouch see only the first finger (pointer 0). Other fingers
				// are dropped but still consumed by returning true.
				if (scene.isMultitouch() || pointer == 0)
					scene.touchDown(x, y, pointer);
				return true;
			}

			@Override
			public boolean touchUp(int screenX, int screenY, int pointer, int button) {

				Vector3 point = viewport.unproject(new Vector3(screenX, screenY, 0));
				int x = (int) point.x;
				int y = (int) point.y;
				Scene scene = sceneStack.get(sceneStack.size() - 1);
				if (scene.isMultitouch() || pointer == 0)
					scene.touchUp(x, y, pointer);
				return true;
			}

			@Override
			public boolean touchDragged(int screenX, int screenY, int pointer) {
				Vector3 point = viewport.unproject(new Vector3(
						screenX, screenY, 0));
				int x = (int) point.x;
				int y = (int) point.y;
				Scene scene = sceneStack.get(sceneStack.size() - 1);
				if (scene.isMultitouch() || pointer == 0)
					scene.touchDragged(x, y, pointer);
				return true;
			}

			@Override
			public boolean keyDown(int keycode) {
				// While more than one scene is stacked, back is handed to the top scene's own
				// handler. With only the bottom scene left, the app exits.
				if (keycode == Input.Keys.BACK) {
					if (sceneStack.size() > 1) {
						sceneStack.get(sceneStack.size() - 1).handleBackButton();
					} else
						Gdx.app.exit();
				}
				return false;
			}

		});
		Gdx.input.setInputProcessor(multiplexer);

		savingManager = new SavingManager(this);
	}

	/**
	 * Compares by identity, searching from the top of the stack; null gives false.
	 */
	public boolean isScene(Scene scene) {
		if (scene == null)
			return false;
		for (int i = sceneStack.size() - 1; i >= 0; --i) {
			if (sceneStack.get(i) == scene) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Disposes and removes only the highest occurrence of this exact instance. It does nothing if
	 * the scene is absent.
	 */
	public void deleteScene(Scene scene) {
		for (int i = sceneStack.size() - 1; i >= 0; --i) {
			if (sceneStack.get(i) == scene) {
				scene.dispose();
				sceneStack.remove(i);
				return;
			}
		}
	}

	/**
	 * Assumes a non-empty stack. The scene that becomes the new top gets resize so it lays out for
	 * the current size.
	 */
	public void popScene() {
		int index = sceneStack.size() - 1;
		// the drawing scene is reused, so it is not disposed here
		if (sceneStack.get(index) == drawingScene)
			sceneStack.remove(index);
		else {
			sceneStack.get(index).dispose();
			sceneStack.remove(index);
		}

		if (!sceneStack.isEmpty())
			sceneStack.get(sceneStack.size() - 1).resize();
	}

	/**
	 * Logs the screen name through share only when the scene has one, then pushes the scene and
	 * resizes it before its first render.
	 */
	public void addScene(Scene scene) {
		if (scene.getName() != null)
			share.sendScreenInfo("Entering screen: " + scene.getName());
		sceneStack.add(scene);
		scene.resize();
	}

	/**
	 * Pushes the drawing scene with a LoadingImageScene above it, then runs only loadImage on a
	 * new thread. setImage, resize, imageLoaded and the popScene that removes the loading scene
	 * are posted back with postRunnable, because GL objects and the scene stack are handled on the
	 * render thread.
	 */
	public void addDrawingScene(final String image) {
		share.sendScreenInfo("Opening image: " + image);
		savingManager.loadingImage();
		sceneStack.add(drawingScene);
		addScene(new LoadingImageScene(this));
		drawingScene.resize();
		drawingScene.beforeLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				drawingScene.loadImage(image);
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						drawingScene.setImage();
						drawingScene.resize();
						popScene();
						savingManager.imageLoaded();
					}
				});
			}

		}).start();
		// Called on the render thread right after the thread starts, not after loading finishes.
		drawingScene.resetZoom();
	}

	/**
	 * Follows the same flow as the image overload but reads a saved project. If loading throws,
	 * the project directory is deleted. Then, on the render thread, two pops remove the loading
	 * scene and the drawing scene, and an OK dialog keyed "no_project_open" is shown.
	 */
	public void addDrawingScene(final FileHandle project) {
		share.sendScreenInfo("Opening project from file");
		savingManager.loadingImage();
		sceneStack.add(drawingScene);
		addScene(new LoadingImageScene(this));
		drawingScene.resize();
		drawingScene.beforeLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					drawingScene.loadProject(project);
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							drawingScene.setImage();
							drawingScene.resize();
							popScene();
							savingManager.imageLoaded();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					project.deleteDirectory();
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							popScene();
							popScene();
							addScene(new Dialog(SceneManager.this, "no_project_open") {
								@Override
								public void onOk() {
									this.onClose();
								}
							}.setTypeOk());
						}
					});
				}
			}

		}).start();
		drawingScene.resetZoom();
	}

	/**
	 * Pushes the already loaded drawing scene with no loading step and no screen logging.
	 */
	public void addDrawingScene() {
		sceneStack.add(drawingScene);
		drawingScene.resize();
		drawingScene.resetZoom();
	}

	/**
	 * After the world size changes, update recomputes the viewport for the current window, and
	 * recentring keeps (0,0) at the bottom-left.
	 */
	public void setViewportDimensions(int width, int height) {
		virtualScreenWidth = width;
		virtualScreenHeight = height;
		viewport.setWorldSize(width, height);
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
	}

	public void render() {
		Gdx.gl.glClearColor(0.83f, 0.83f, 0.83f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		camera.update();
		batch.setProjectionMatrix(camera.projection);
		batch.setTransformMatrix(camera.view);
		shapeRenderer.setProjectionMatrix(camera.projection);
		shapeRenderer.setTransformMatrix(camera.view);
		// A single begin/end pair wraps all scenes, so each scene receives a batch that is already
		// drawing.
		batch.begin();
        int index = sceneStack.size() - 1;

        // render from the topmost opaque scene upwards
        while (index > 0 && !sceneStack.get(index).isOpaque())
            index--;

        // The index stops at 0 even if no scene is opaque, so the bottom scene is drawn. With
        // [welcome, menu (opaque), dialog], drawing starts at menu. On an empty stack the index is
        // -1 and nothing is drawn.
        for (; index < sceneStack.size(); ++index)
            if (index >= 0)
                sceneStack.get(index).render(batch, shapeRenderer);

        batch.end();
	}

	/**
	 * Disposes each stacked scene, then the drawing scene only if it is not stacked, so it is not
	 * disposed twice. clear unloads every asset taken from the manager.
	 */
	public void dispose() {
        for (Scene scene : sceneStack)
			scene.dispose();
		if (drawingScene != null && !sceneStack.contains(drawingScene))
			drawingScene.dispose();
		batch.dispose();
		shapeRenderer.dispose();
		whiteDot.dispose();
		atlasPreloaderPl.dispose();
		atlasPreloaderEn.dispose();
		assetManager.clear();
	}

	/**
	 * The top scene resizes before the viewport update, so during that call the viewport still
	 * holds the previous window size.
	 */
	public void resize(int width, int height) {
		if (!sceneStack.isEmpty())
			sceneStack.get(sceneStack.size() - 1).resize();
		viewport.update(width, height);
		viewport.apply();

		camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
	}

	/**
	 * Stores the ad result on every call. Only the first call notifies a WelcomeScene at the
	 * bottom, and a stacked drawing scene is resized each time.
	 */
	public void adChecked(boolean adLoaded, int adHeight) {
		this.adLoaded = adLoaded;
		this.adHeight = adHeight;
		if (!adChecked) {
			if (sceneStack.get(0) instanceof WelcomeScene)
				((WelcomeScene)sceneStack.get(0)).adChecked();
			adChecked = true;
		}
		if (sceneStack.contains(drawingScene))
			drawingScene.resize();
	}

	/**
	 * Saves work through savingManager and writes the settings. stamps_used is left out here
	 * because setStampsUsed flushes it at once.
	 */
	public void pause() {
		savingManager.save();
		prefs.putBoolean("music_on", musicOn);
		prefs.putBoolean("sound_on", soundOn);
		prefs.putString("language", language);
		prefs.putBoolean("loupe_used", loupeUsed);
		prefs.flush();
	}

	/**
	 * Pauses or resumes to match the flag before flipping it. When music is not loaded, the flag
	 * stays unchanged.
	 */
	public void toggleMusic() {
		if (musicNotLoaded)
			return;
		if (musicOn) {
			music.pause();
		} else {
			music.play();
		}
		musicOn = !musicOn;
	}

	public void toggleSound() {
		soundOn = !soundOn;
	}

	/**
	 * buttonSound stays null until assetsLoaded fetches it.
	 */
	public void playButtonClick() {
		if (soundOn && buttonSound != null && !musicNotLoaded)
			buttonSound.play();
	}

	public void playFillSound() {
		if (soundOn && !musicNotLoaded)
			fillSound.play();
	}

	public boolean loupeUsed() {
		return loupeUsed;
	}

	public void setLoupeUsed() {
		loupeUsed = true;
	}

	public int getAdHeight() {
		return adHeight;
	}

	/**
	 * Flips the camera to y-down with a fixed width of 600 and the given height, then begins the
	 * batch. Passing -1 stops the batch from overriding the blending set next: colour blends by
	 * source alpha, while alpha is summed (ONE, ONE). Must be paired with endRenderToPixmap.
	 */
	public SpriteBatch beginRenderToPixmap(int height) {
		Gdx.gl.glClearColor(0.83f, 0.83f, 0.83f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		camera.setToOrtho(true,
				600,
				height);
		camera.position.set(camera.viewportWidth / 2,
				camera.viewportHeight / 2, 0);
		camera.update();
		batch.setProjectionMatrix(camera.projection);
		batch.setTransformMatrix(camera.view);
		batch.begin();
		batch.setBlendFunction(-1, -1);
		Gdx.gl20.glBlendFuncSeparate(GL20.GL_SRC_ALPHA,
				GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE);
		return batch;
	}

	public void setStampsUsed() {
		stampsUsed = true;
		prefs.putBoolean("stamps_used", true);
		prefs.flush();
	}

	/**
	 * Restores default batch blending and an unflipped camera at the viewport's world size. render
	 * sets the batch matrices again on the next frame.
	 */
	public void endRenderToPixmap() {
		batch.end();
		batch.setBlendFunction(GL20.GL_SRC_ALPHA,
				GL20.GL_ONE_MINUS_SRC_ALPHA);
		camera.setToOrtho(false,
				viewport.getWorldWidth(), viewport.getWorldHeight());
		camera.position.set(camera.viewportWidth / 2,
				camera.viewportHeight / 2, 0);
		camera.update();
	}

	public void playSound(Sound sound) {
		if (sound != null && soundOn && !musicNotLoaded)
			sound.play();
	}

	public boolean stampsUsed() {
		return stampsUsed;
	}

	/**
	 * Must run only after the asset manager has finished loading everything queued in the
	 * constructor, since get throws for assets that are not loaded.
	 */
	public void assetsLoaded() {
		atlas = assetManager.get("textures.atlas");
		thumbnailsAtlas = assetManager.get("categories_thumbnails.atlas");
		dialogAssets = assetManager.get("dialogs.atlas");
		stampsAtlas = assetManager.get("stamps.atlas");

		FileHandle directory = Gdx.files.internal("patterns");

		FileHandle[] files = directory.list();

		// order patterns by the number in their file names
		final Pattern pattern = Pattern.compile("pattern_(\\d+)");
		// Sorts by number, so pattern_2 comes before pattern_10, which a plain name sort would
		// reverse, and patterns[i] follows this order. Each name must contain pattern_ followed by
		// digits, or group throws.
		Arrays.sort(files, new Comparator<FileHandle>() {

			@Override
			public int compare(FileHandle o1, FileHandle o2) {
				if (o1.name().equals(o2.name()))
					return 0;
				Matcher m1 = pattern.matcher(o1.name());
				Matcher m2 = pattern.matcher(o2.name());
				m1.find();
				m2.find();
				if (Integer.parseInt(m1.group(1)) < Integer.parseInt(m2.group(1)))
					return -1;
				else
					return 1;
			}
		});

		patterns = new Texture[files.length];
		for (int i = 0; i < files.length; i++) {
			patterns[i] = assetManager.get(files[i].path());
		}

        // DrawingScene is built here, so the addDrawingScene methods work only after this call.
        drawingScene = new DrawingScene(this, atlas, share);
		// If any fetch throws, the remaining sounds stay null. musicNotLoaded then silences all
		// playback, and a dialog appears after the menu opens.
		try {
            music = assetManager.get("background_music.mp3");
            buttonSound = assetManager.get("button_roll_over.mp3");
            fillSound = assetManager.get("fill.mp3");
            bucketSound = assetManager.get("bucket.mp3");
            dropSound = assetManager.get("drop.mp3");
            sliderLongSound = assetManager.get("slider_long.mp3");
            sliderShortSound = assetManager.get("slider_short.mp3");
            pickerSound = assetManager.get("picker.mp3");
        } catch (Exception e) {
            musicNotLoaded = true;
		}
	}

	/**
	 * All work happens in the callback given to share.showAd. It builds the bundle the same way
	 * loadI18N does and replaces the top scene with the menu. It then either stacks a
	 * "music_not_loaded" dialog or starts the looped music if it is on.
	 */
	public void playButtonClicked(final MainMenu menu) {
		share.showAd(new Callback() {
			@Override
			public void call(Object... args) {
				FileHandle baseFileHandle = Gdx.files.internal("texts/strings");
				Locale locale = null;

				for (String lang : languages) {
					if (lang.equals(language)) {
						locale = new Locale(language);
					}
				}
				if (locale == null)
                    locale = new Locale("");
				bundle = I18NBundle.createBundle(baseFileHandle, locale);
				popScene();
				addScene(menu);
				share.showBanner();
				if (musicNotLoaded)
					addScene(new Dialog(SceneManager.this, "music_not_loaded") {
						@Override
						public void onOk() {
							onClose();
						}
					}.setTypeOk());
				else {
					music.setLooping(true);
					if (musicOn) {
						music.play();
					}
				}
			}
		});
	}

	public boolean adsBought() {
		return false;
	}

	/**
	 * bundle stays null until loadI18N or the play-button callback has run.
	 */
	public String getString(String key) {
		return bundle.get(key);
	}

	/**
	 * Matches by suffix and returns the first match in atlas order, or null if none. "stamp_1"
	 * matches names ending in stamp_1 but not stamp_11.
	 */
	public TextureAtlas.AtlasRegion getStamp(int i) {
		for (TextureAtlas.AtlasRegion region : stampsAtlas.getRegions()) {
			if (region.name.endsWith("stamp_" + i)) {
				return region;
			}
		}
		return null;
	}

	public Preferences getPreferences() {
		return prefs;
	}

	/**
	 * Locale("") is the root locale, so the bundle falls back to the base texts/strings file.
	 */
	public void loadI18N() {
		FileHandle baseFileHandle = Gdx.files.internal("texts/strings");
		Locale locale = null;

		for (String lang : languages) {
			if (lang.equals(language)) {
				locale = new Locale(language);
			}
		}
		if (locale == null)
            locale = new Locale("");
		bundle = I18NBundle.createBundle(baseFileHandle, locale);
	}

	public Texture getWhiteDot() {
		return whiteDot;
	}
}
