/*
 * A painting scene that routes touches to the canvas, palette, upper menu, stamps menu and
 * patterns menu, lays those bands out vertically in a 600-wide virtual viewport, and draws them in
 * layers. Flags for picker, zoom, stamps and the patterns menu decide which part receives each
 * touch, and they are checked in a fixed order. Pointer 0 drives drawing and menus, while higher
 * pointers reach the canvas only in stamps mode, for pinching. The drawPattern method renders the
 * chosen pattern texture into an offscreen 1024x1024 frame buffer and caches the result as a
 * pixmap per rotation and offset.
 */
package com.jalrabex.malowanki.game.scenes.drawing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.Timer;
import com.jalrabex.malowanki.game.Callback;
import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.Share;
import com.jalrabex.malowanki.game.Utils;
import com.jalrabex.malowanki.game.scenes.Scene;
import com.jalrabex.malowanki.game.scenes.SceneManager;

public class DrawingScene implements Scene {

    /**
     * Switched only by toggleMode and exposed through getMode; this class does not branch on it
     * itself.
     */
    public enum Mode {
        FULL,
        BOUNDED
    }

    SceneManager manager;
    Share share;
    FileHandle vertexShader;
    FileHandle fragmentShader;
    /**
     * Samples three texture units, bound once in the constructor, and is applied only while the
     * canvas itself is rendered.
     */
    ShaderProgram shader;

    Canvas canvas;
    UpperMenu upperMenu;
    Palette palette;
    TextureRegion backNotify;
    TextureAtlas.AtlasRegion loupeTutorialTexture;
    TextureAtlas.AtlasRegion paletteBlocked;
    StampsMenu stampsMenu;
    TextureAtlas.AtlasRegion stampsTutorialTexture;
    /**
     * Cleared by loadImage and loadProject and set again by setImage; while false, render skips
     * the canvas and its stamps.
     */
    public boolean imageLoaded = false;
    PatternsMenu patternsMenu;
    /**
     * Index into sceneManager.patterns used by drawPattern.
     */
    int currentPattern;

    /**
     * Previous pointer-0 position, updated by touchDown and touchDragged, so canvas.draw always
     * gets a segment from here to the new point.
     */
    Pixel last = new Pixel(-1,-1);
    /**
     * Holds the result of canvas.beginAction; the next touchUp calls endAction once and clears it.
     */
    boolean actionInProgress = false;
    /**
     * True for three seconds after a first back press; a second press inside that window leaves
     * the scene.
     */
    boolean isBackPressedOnce = false;
    /**
     * Shown only on the first zoomOn and dismissed by the next touchDown, which it consumes.
     */
    boolean zoomTutorial = false;
    boolean zoomMode = false;
    boolean stampsTutorial = false;
    boolean stampsMode = false;
    boolean patternMenuUp = false;
    // indicates we are holding finger to point a color
    private boolean pickerMode = false;
    // indicates picker mode will start now
    private boolean prePickerMode = false;

    // Pattern section

    private FrameBuffer patternFrameBuffer;
    private SpriteBatch patternSpriteBatch;
    private OrthographicCamera camera;
    /**
     * Cached result of drawPattern, keyed by lastPatternRot and the two offsets; disposed when it
     * is replaced or in dispose.
     */
    private MyPixmap lastPatternPixmap;
    private float lastPatternRot, lastPatternOffsetX, lastPatternOffsetY;
    /**
     * Rotation currently applied to the camera, kept because camera.rotate is cumulative and must
     * be undone before each new angle.
     */
    private float cameraRot = 0f;
    private boolean patternSet = false;

    private Mode mode = Mode.BOUNDED;

    public DrawingScene(SceneManager sceneManager, TextureAtlas atlas, Share share) {
        manager = sceneManager;
        this.share = share;

        vertexShader = Gdx.files.internal("vertex.glsl");
        fragmentShader = Gdx.files.internal("fragment.glsl");
        ShaderProgram.pedantic = false;
        // If compiling fails, the log is written and the app is asked to exit; construction still
        // continues to the next lines.
        shader = new ShaderProgram(vertexShader, fragmentShader);
        if (!shader.isCompiled()) {
            Gdx.app.log("Shader", shader.getLog());
            Gdx.app.exit();
        }
        // Sampler uniforms map to texture units 0, 1 and 2, so the canvas must bind its texture
        // and masks to those units.
        shader.begin();
            shader.setUniformi("u_texture", 0);
            shader.setUniformi("u_mask", 1);
            shader.setUniformi("u_mask2", 2);
        shader.end();

        canvas = new Canvas(sceneManager);
        upperMenu = new UpperMenu(atlas, share, canvas, sceneManager, this);
        // Choosing a color while the eraser, light or shadow tool is active switches to the crayon
        // by simulating a click on its button.
        palette = new Palette(sceneManager, this) {
            @Override
            public void onColorSelected() {
                Tool tool = upperMenu.getCurrentTool();
                if(tool == Tool.ERASER || tool == Tool.LIGHT || tool == Tool.SHADOW) upperMenu.crayonButton.onClick();
            }
        };
        backNotify = sceneManager.dialogAssets.findRegion("dialogs_"+ sceneManager.language +"/back_notify");

        loupeTutorialTexture = atlas.findRegion("loupe_tutorial");
        paletteBlocked = atlas.findRegion("palette_blocked");

        stampsMenu = new StampsMenu(sceneManager);
        stampsTutorialTexture = atlas.findRegion("demo_hands");

        patternsMenu = new PatternsMenu(sceneManager);

        //create frame buffer to capture the scene into a texture
        patternFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, 1024, 1024, false);
        // create sprite batch to draw to frame buffer
        patternSpriteBatch = new SpriteBatch();

        camera = new OrthographicCamera();
        // The y-down projection with the camera centred at 512,512 maps the whole 1024x1024
        // buffer.
        camera.setToOrtho(true, 1024, 1024);
        camera.position.set(1024/2, 1024/2, 0);

        patternSpriteBatch.setProjectionMatrix(camera.combined);

    }

    public void setPattern(int currentPattern) {
        this.currentPattern = currentPattern;
        // Forces the next drawPattern to redraw, because the cache check compares rotations and a
        // slot rotation of exactly 100 is the only case that would still hit.
        lastPatternRot = 100;
    }

    public void hide() {
        stampsMenu.hideStampsContainer();
    }

    public void beforeLoading() {
        stampsMenu.reset(!stampsMode);
        canvas.reset();
        patternsMenu.reset(true);
        palette.hide();
    }

    public void setImage() {
        canvas.setImage();
        imageLoaded = true;
    }

    public void loadImage(String fileName) {
        imageLoaded = false;
        canvas.loadImage(fileName);
    }

    public void loadProject(FileHandle pngFile) {
        imageLoaded = false;
        canvas.load(pngFile);
    }

    @Override
    public void touchUp(int x, int y, int pointer) {

        // Secondary pointers never reach the drawing code; in stamps mode their release ends a
        // pinch.
        if (pointer > 0) {
            // end pinching
            if(stampsMode) canvas.touchUp(x, y, pointer);
            return;
        }

        // turn on picker -> next click (this will be second)
        if (prePickerMode) {
            prePickerMode = false;
            pickerMode = true;
            return;
        }

        // Releasing inside the canvas area takes the canvas color under the picker into the
        // palette.
        if (pickerMode && Utils.inRect(x, y, 0, Palette.YPOS + Palette.HEIGHT, Canvas.imgWidth, Canvas.imgVisibleHeight)) {
            canvas.turnOffPicker(true);
            palette.turnOffPicker();
            palette.setColor(canvas.getPickerColor());
            pickerMode = false;
            return;
        }

        // A running tool action takes priority, so the menus do not see this release.
        if (actionInProgress) {
            canvas.endAction();
            actionInProgress = false;
        } else {
            if (patternMenuUp) {
                patternsMenu.touchUp(x, y);
            } else if(stampsMode) {
                // if its a swipe, leave it
                if(!stampsMenu.touchUp(x, y)) {
                    canvas.touchUp(x, y, pointer);
                    // The stamps tutorial closes only after a stamp touch ends inside the canvas,
                    // and it is remembered through setStampsUsed.
                    if (stampsTutorial && Utils.inRect(x, y, 0, Palette.YPOS + Palette.HEIGHT, Canvas.imgWidth, Canvas.imgVisibleHeight)) {
                        stampsTutorial = false;
                        manager.setStampsUsed();
                    }
                }
            } else {
                palette.touchUp(x,y);
            }
        }

        // Runs for every pointer-0 release that the picker steps above did not consume.
        canvas.endZoom();
        upperMenu.touchUp(x, y);
    }

    @Override
    public void touchDown(int x, int y, int pointer) {

        if (pointer > 0) {
            // A second finger starts a pinch only in stamps mode, and never while zooming.
            if (!zoomMode && stampsMode) canvas.touchDown(x, y, pointer);
            return;
        }

        if (pickerMode) {
            // In picker mode, touching outside the canvas cancels without taking a color
            // (turnOffPicker(false)); touching inside moves the picker.
            if(!Utils.inRect(x, y, 0, Palette.YPOS + Palette.HEIGHT, Canvas.imgWidth, Canvas.imgVisibleHeight)) {
                canvas.turnOffPicker(false);
                palette.turnOffPicker();
                pickerMode = false;
            } else {
                canvas.pickerDragged(x,y);
            }
            return;
        }

        if (zoomTutorial) {
            zoomTutorial = false;
            return;
        }

        // The menus get the touch, but handling still continues, so the same touch may also reach
        // the canvas or upper menu.
        if(patternMenuUp) patternsMenu.touchDown(x, y);

        if(stampsMode) stampsMenu.touchDown(x, y);

        // If the canvas reports it used the touch in stamps mode, nothing below runs.
        if (!zoomMode && stampsMode && canvas.touchDown(x, y, pointer)) return;

        // The palette takes touches only when neither zoom nor stamps mode is on.
        if(!zoomMode && !stampsMode && palette.touchDown(x, y)) return;

        if(upperMenu.handleClick(x, y)) return;

        // touch inside the drawing area starts an action with the current tool
        if(y > Canvas.imgY && y < UpperMenu.YPOS) {
            // Bounds are strict, so a touch exactly on Canvas.imgY or UpperMenu.YPOS starts no
            // action.
            actionInProgress = canvas.beginAction(
                    upperMenu.getCurrentTool(),
                    upperMenu.getCurrentSize(),
                    palette.getCurrentColor(),
                    x, y
            );
        }

        upperMenu.touchDown(x, y);

        // my way of save starting point
        last.x = x;
        last.y = y;
    }

    @Override
    public void touchDragged(int x, int y, int pointer) {

        if (pointer > 0) {
            // if pinching
            if(stampsMode) canvas.touchDragged(x, y, pointer);
            return;
        }

        if (pickerMode) {
            canvas.pickerDragged(x, y);
            return;
        }

        // Points outside the band are not drawn, but last still moves to them, so the next segment
        // inside starts from the outside point.
        if (actionInProgress && y > Canvas.imgY && y < UpperMenu.YPOS) {
            canvas.draw(last, new Pixel(x, y));
        }

        if (stampsMode) canvas.touchDragged(x, y, pointer);

        palette.touchDragged(x, y);
        upperMenu.touchDragged(x, y);

        // my way of save starting point
        last.x = x;
        last.y = y;
    }

    @Override
    public boolean fling(float velocityX, float touchY) {
        // The patterns menu wins over the stamps menu; the gesture is never reported as consumed.
        if(patternMenuUp) patternsMenu.fling(velocityX, touchY);
        else if(stampsMode) stampsMenu.fling(velocityX, touchY);
        return false;
    }

    @Override
    public boolean isMultitouch() { return true; }

    @Override
    public boolean isOpaque() { return true; }

    @Override
    public void handleBackButton() {
        // A second press shows an ad, and the scene is popped in the ad's callback.
        if( isBackPressedOnce) {
            share.showAd(new Callback() {
                @Override
                public void call(Object... args) {
                    manager.popScene();
                }
            });
        } else {
            isBackPressedOnce = true;
            // libGDX Timer delays are in seconds, so the flag resets after three seconds.
            Timer.schedule(new Timer.Task(){
                @Override
                public void run() { isBackPressedOnce = false; }
            }, 3);
        }
    }

    @Override
    public void resize() {
        int windowWidth = Gdx.graphics.getWidth();
        int windowHeight = Gdx.graphics.getHeight();

        // if Ad was not loaded
        int viewportHeight;
        // The virtual width is always 600. The height viewportHeight is chosen so the layout fits
        // 100 px of palette, the image and 138 px of upper menu. Example: with imageInitialHeight =
        // 762 the content is 1000 high. A 600x1200 window is narrower than 0.6, so viewportHeight =
        // 1200 * 600 / 600 = 1200 and UpperMenu.YPOS = 1062.
        if (!manager.adLoaded) {
            // The content is wider relative to its height than the window, so height decides the
            // scale; with Palette.YPOS = 0, both branches put the canvas at Palette.HEIGHT.
            if (600.0 / (Canvas.imageInitialHeight + UpperMenu.HEIGHT + Palette.HEIGHT) >= (double) windowWidth / windowHeight) {
                // top, bot paddings are touching window bounds
                viewportHeight =  windowHeight * 600 / windowWidth;
                Palette.YPOS = 0;
                Canvas.imgY = Palette.YPOS + Palette.HEIGHT;
                UpperMenu.YPOS = viewportHeight - UpperMenu.HEIGHT;
            } else {
                // left, right paddings are touching window bounds
                viewportHeight = Canvas.imageInitialHeight + UpperMenu.HEIGHT + Palette.HEIGHT;
                Palette.YPOS = 0;
                Canvas.imgY = Palette.HEIGHT;
                UpperMenu.YPOS = viewportHeight - UpperMenu.HEIGHT;
            }
        } else {
            // The ad band plus 5 units of margin, in window pixels.
            int adHeight = manager.getAdHeight() + 5;
            // Same test as above, with the ad's pixels removed from the available window height.
            if (600.0 / (Canvas.imageInitialHeight + UpperMenu.HEIGHT + Palette.HEIGHT) >= (double) windowWidth / (windowHeight - adHeight)) {
                // top, bot paddings (on scene) are touching window bounds
                viewportHeight = windowHeight * 600 / windowWidth;
                // Converts the ad's pixel height to viewport units; with a 600x1200 window and
                // adHeight 100, viewportHeight is 1200 and Palette.YPOS is 100.
                Palette.YPOS = (int) (adHeight / (double) windowHeight * viewportHeight);
                Canvas.imgY = Palette.YPOS + Palette.HEIGHT;
                UpperMenu.YPOS = viewportHeight - UpperMenu.HEIGHT;
            } else {
                // left, right paddings (on scene) are touching window bounds
                double adShare = adHeight / (double) windowHeight;
                // spaceH makes the empty band take the ad's share of the viewport; with content
                // height 1000 and adShare 0.1, spaceH = (int)(1000 * 0.1 / 0.9) = 111, so
                // viewportHeight is 1111.
                int spaceH = (int)((Canvas.imageInitialHeight + UpperMenu.HEIGHT + Palette.HEIGHT) * adShare / (1 - adShare));
                viewportHeight = Canvas.imageInitialHeight + UpperMenu.HEIGHT + Palette.HEIGHT + spaceH;
                Palette.YPOS = spaceH;
                Canvas.imgY = spaceH + Palette.HEIGHT;
                UpperMenu.YPOS = viewportHeight - UpperMenu.HEIGHT;
            }
        }

        // The virtual width is fixed at 600; only the height follows the window.
        manager.setViewportDimensions(600, viewportHeight);

        canvas.resize();
        upperMenu.resize();
        palette.resize();
    }

    @Override
    public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        // The caller passes a batch that has already begun, and it is left begun on return.
        batch.end();

        // The custom shader applies only to the canvas; it is reset to the default before stamps
        // and menus are drawn.
        batch.setShader(shader);
        batch.begin();

        if (imageLoaded) canvas.render(batch);
        batch.end();
        batch.setShader(null);

        batch.begin();

        if (stampsTutorial) {
            batch.draw(stampsTutorialTexture, (SceneManager.virtualScreenWidth-stampsTutorialTexture.originalWidth)/2,
                    (SceneManager.virtualScreenHeight -stampsTutorialTexture.originalHeight)/2);
        }

        if (imageLoaded) canvas.renderStamps(batch);

        canvas.renderPicker(batch, shapeRenderer);
        batch.end();

        // Grey 500-unit bands below the palette and from the upper menu upward cover any canvas or
        // stamp drawing that falls into those regions.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.83f, 0.83f, 0.83f, 1f);
        shapeRenderer.rect(-10, Palette.YPOS-500, 620, 500);
        shapeRenderer.rect(-10, UpperMenu.YPOS, 620, 500);
        shapeRenderer.end();

        batch.begin();

        if (zoomTutorial) {
            batch.draw(loupeTutorialTexture, (SceneManager.virtualScreenWidth-loupeTutorialTexture.originalWidth)/2,
                (SceneManager.virtualScreenHeight -loupeTutorialTexture.originalHeight)/2);
        }

        palette.render(batch, shapeRenderer);

        patternsMenu.render(batch); // assets drawing; touchless

        // here, to be on top of canvas
        palette.renderPicker(batch, shapeRenderer);

        stampsMenu.render(batch);

        batch.end();

        // The band below the palette is painted again after the palette and the bottom menus, so
        // anything they drew below Palette.YPOS is covered too.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.83f, 0.83f, 0.83f, 1f);
        shapeRenderer.rect(-10, Palette.YPOS-500, 620, 500);
        shapeRenderer.end();
        batch.begin();

        upperMenu.render(batch);

        // While zooming, an overlay covers the palette to show it is blocked.
        if (zoomMode) batch.draw(paletteBlocked,0, Palette.YPOS);

        if (isBackPressedOnce) {
            batch.draw(backNotify,  3, UpperMenu.YPOS + UpperMenu.HEIGHT - 45);
        }

    }


    public void saveToDesk(FileHandle file) {
        canvas.save(file);
        // The file is treated as a folder: the canvas saves into it, and the thumbnail goes beside
        // that data as thumb.png.
        PixmapIO.writePNG(file.child("thumb.png"), canvas.getThumbnail().getPixmap());
    }

    public void zoom(float initialDistance, float distance) {
        canvas.setZoom(initialDistance, distance);
    }

    public void pan(float dx, float dy) {
        canvas.pan(dx, dy);
    }

    @Override
    public void dispose()
    {
        // Releases the pattern frame buffer, its sprite batch and, if present, the cached pattern
        // pixmap.
        patternFrameBuffer.dispose();
        patternSpriteBatch.dispose();
        if(lastPatternPixmap != null) lastPatternPixmap.dispose();
    }

    @Override
    public String getName() { return "Drawing"; }

    public void zoomOn() {
        // The loupe tutorial appears only the first time zoom is used, as tracked by the manager.
        if (!manager.loupeUsed()) {
            zoomTutorial = true;
            manager.setLoupeUsed();
        }
        zoomMode = true;
    }

    public void zoomOff() {
        zoomMode = false;
    }

    public void resetZoom() {
        canvas.resetZoom();
        upperMenu.resetZoom();
        zoomMode = false;
    }

    public void doubleTap() {
        // A double tap resets the zoom to 1 only while zoom mode is on.
        if(!zoomMode) return;
        canvas.setZoomTo1();
    }

    public void hideBottomPatternsMenu() {
        patternMenuUp = false;
        patternsMenu.hide();
    }

    public void showBottomPatternsMenu() {
        patternMenuUp = true;
        patternsMenu.show();
        stampsMenu.hide();
        palette.hide();
    }

    public void hideBottomStampsMenu() {
        // Leaving stamps mode with the stamp tool selected falls back to the fill tool and
        // highlights its button.
        if (upperMenu.tool == Tool.STAMP) {
            upperMenu.tool = Tool.FILL;
            upperMenu.deactivateButtons();
            upperMenu.fillButton.setActive();
        }
        stampsMode = false;
        stampsTutorial = false;
        stampsMenu.hide();
    }

    public void showBottomStampsMenu() {
        stampsMode = true;
        stampsMenu.show();
        palette.hide();
        patternsMenu.hide();
    }

    public void addNewStamp(TextureAtlas.AtlasRegion stamp) {
        canvas.addNewStamp(stamp);

        // A stamp placed before stamps were ever used shows the hand tutorial over the canvas.
        if (!manager.stampsUsed()) stampsTutorial = true;
    }

    public void toggleMode() {
       if(mode == Mode.FULL) mode = Mode.BOUNDED;
       else mode = Mode.FULL;
    }

    public MyPixmap drawPattern(int slot) {
        float rot = canvas.patternRot[slot];
        float offsetX = canvas.patternOffsetX[slot];
        float offsetY = canvas.patternOffsetY[slot];

        // Returns the cached pixmap when nothing changed; callers must not dispose it, because it
        // is disposed here when replaced and in dispose.
        if(lastPatternPixmap != null
                && rot == lastPatternRot
                && offsetX == lastPatternOffsetX
                && offsetY == lastPatternOffsetY
                ) { // do not create another pixmap
                return lastPatternPixmap;
        }

        // dispose old one
        if(lastPatternPixmap != null) lastPatternPixmap.dispose();

        patternFrameBuffer.begin();
        Gdx.gl.glClearColor(0, 0, 0, 0);
        // Transparent clear, so areas the pattern does not cover stay transparent in the result.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Undoes the previous angle and applies the new one; with cameraRot 30 and rot 45,
        // rotate(-30) then rotate(45) leaves the camera at 45.
        camera.rotate(-cameraRot);
        camera.rotate(rot);
        camera.update();

        cameraRot = rot;

        patternSpriteBatch.setProjectionMatrix(camera.combined);
        patternSpriteBatch.begin();

        Texture pattern = canvas.sceneManager.patterns[currentPattern];

        // A 1200x2000 rectangle shifted by -88,-688 plus the slot offsets overfills the buffer, so
        // rotated views still cover the captured area.
        int rectWidth = 1200, rectHeight = 1300+700;

        // u2 and v2 are the rectangle size over the texture size, so the texture is stretched
        // across several repeats; with a 512-wide texture, u2 is about 2.34.
        patternSpriteBatch.draw(pattern, offsetX +
                -88, offsetY +
                -688,
                rectWidth, rectHeight, 0 ,0,
                rectWidth/(float)pattern.getWidth(),
                rectHeight/(float)pattern.getHeight());
        patternSpriteBatch.end();

        // Must run before patternFrameBuffer.end(), while the buffer is bound, so the pixels come
        // from it and not the screen.
        MyPixmap patternPixmap = new MyPixmap(ScreenUtils
                .getFrameBufferPixmap(212, 12, 600, 1000));

        patternFrameBuffer.end();

        lastPatternPixmap = patternPixmap;
        lastPatternRot = rot;
        lastPatternOffsetX = offsetX;
        lastPatternOffsetY = offsetY;

        return patternPixmap;
    }

    public void togglePattern() {
        patternSet = !patternSet;
    }

    public boolean patternSet() {
        return patternSet;
    }

    public Mode getMode() { return mode; }

    public int getCurrentPattern() { return currentPattern; }

    public void turnOnPicker() {
        // Only arms the picker; the first release after this switches to pickerMode, and
        // isPickerOn reports true only until then.
        prePickerMode = true;
        canvas.turnOnPicker();
    }

    public boolean isPickerOn() { return prePickerMode; }
}
