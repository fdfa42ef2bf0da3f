package com.jalrabex.malowanki.game.scenes.drawing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.TimeUtils;
import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.scenes.MySprite;
import com.jalrabex.malowanki.game.scenes.SceneManager;
import com.jalrabex.malowanki.game.scenes.drawing.actions.AddStampAction;
import com.jalrabex.malowanki.game.scenes.drawing.actions.ModifyStampAction;
import com.jalrabex.malowanki.game.scenes.drawing.actions.RemoveStampAction;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The picture being coloured: a 600x1000 image made of the colour and lighting layers kept by
 * the UndoRedoManager and the outline on top, split into the regions the outline encloses.
 * Image coordinates run y-up from the bottom-left corner of the image; pixel rows run top-down.
 * On screen the image is centred in the band between imgY and the upper menu, zoomed by zoom
 * around the image point (centerX, centerY), which sits at the centre of the band.
 */
public class Canvas {
    public static final int imgWidth = 600;
    public static final int imgHeight = 1000;
    /**
     * Height of the image band on the 600x1000 reference screen: 1000 less the palette (100) and
     * the upper menu (138).
     */
    public static final int imageInitialHeight = 762;
    /**
     * Static, so every Canvas shares one band. Its bottom is on the screen; its height is
     * imgVisibleHeight.
     */
    public static int imgY = 100;
    public static int imgVisibleHeight = imageInitialHeight;

    /**
     * setZoom keeps the zoom within 1 to MAX_ZOOM.
     */
    private static final float MAX_ZOOM = 4f;
    /**
     * Brush sizes in pixels, from the slider's smallest to its largest step.
     */
    private static final int[] PENCIL_SIZES = {3, 5, 7, 9, 11, 13, 15, 17, 19, 21};
    /**
     * Each array has ten entries, one per slider step. brushMaps builds a size x size map for each
     * entry.
     */
    private static final int[] CRAYON_SIZES = {8, 11, 14, 17, 20, 23, 26, 29, 32, 35};
    private static final int[] BRUSH_SIZES = {10, 16, 22, 28, 34, 40, 46, 52, 58, 64};
    private static final int[] ERASER_SIZES = {10, 16, 22, 28, 34, 40, 46, 52, 58, 64};

    public SceneManager sceneManager;
    public UndoRedoManager undoRedoManager;
    public MySprite currentStamp;

    /**
     * Holds the region index of each pixel, indexed [x][row from top]. -1 means outline. -2
     * appears only while findRegions runs.
     */
    public int[][] pixelsIndex = new int[imgWidth][imgHeight];
    /**
     * Region i owns entry i of this list and of the bounds and pattern arrays.
     */
    public ArrayList<Pixel>[] pixelsArray;
    public int[] pixelsBoundsX1, pixelsBoundsY1, pixelsBoundsX2, pixelsBoundsY2;
    public float[] patternRot, patternOffsetX, patternOffsetY;
    /**
     * Indexed [size step][x][y]. Each value is a weight from 0 to 255.
     */
    public int[][][] pencilMap, crayonMap, brushMap, eraserMap;

    /**
     * The outline's internal path ("" for a blank page), saved to op.json as "stroke".
     */
    private String stroke = "";
    private MyPixmap outline;
    private Texture colorTexture, lightingTexture, outlineTexture;
    private ArrayList<MySprite> stamps = new ArrayList<>();

    private final Picker picker;
    private boolean pickerOn = false;
    private long pickerHideTime = 0;
    private int pickerColor = -1;

    private boolean zoomMode = false;
    private float zoom = 1f, zoomStart = 1f;
    private float centerX, centerY;
    /**
     * savedTransform holds the batch's own matrix so it can be restored after drawing in image
     * coordinates.
     */
    private final Matrix4 transform = new Matrix4(), savedTransform = new Matrix4();

    private ModifyStampAction stampModification;
    /**
     * Values from touch-down. touchUp compares the stamp against them to decide whether an undo
     * step is needed.
     */
    private float stampStartX, stampStartY, stampStartScale, stampStartRot;
    private final Vector2 touch0 = new Vector2(), touch1 = new Vector2();
    private boolean pinching = false;
    /**
     * The distance and angle between the two fingers when the second finger landed.
     */
    private float pinchDistance, pinchAngle;

    public Canvas(SceneManager sceneManager) {
        this.sceneManager = sceneManager;
        undoRedoManager = new UndoRedoManager(this);
        picker = new Picker(sceneManager);
        loadBrushes();
        // Must come after the picker is made: resetZoom reaches resize, which calls picker.setDim.
        resetZoom();
    }

    /**
     * Builds the weight maps of each tool from its image in brushes.atlas, read from the files
     * so that no texture is needed: the image's alpha, scaled to every size.
     */
    private void loadBrushes() {
        FileHandle packFile = Gdx.files.internal("brushes.atlas");
        // Parses only the atlas description. Pages are read below as pixmaps, with no GL texture.
        TextureAtlas.TextureAtlasData data = new TextureAtlas.TextureAtlasData(packFile, packFile.parent(), false);
        HashMap<FileHandle, Pixmap> pages = new HashMap<>();
        for (TextureAtlas.TextureAtlasData.Page page : data.getPages()) {
            // Mutable: sampleColor clamps x and y of a Pixel in place.
            pages.put(page.textureFile, new Pixmap(page.textureFile));
        }
        for (TextureAtlas.TextureAtlasData.Region region : data.getRegions()) {
            Pixmap page = pages.get(region.page.textureFile);
            // Regions with other names are ignored. A missing tool region leaves its map null.
            if (region.name.equals("pencil")) pencilMap = brushMaps(page, region, PENCIL_SIZES);
            else if (region.name.equals("crayon")) crayonMap = brushMaps(page, region, CRAYON_SIZES);
            else if (region.name.equals("brush")) brushMap = brushMaps(page, region, BRUSH_SIZES);
            else if (region.name.equals("eraser")) eraserMap = brushMaps(page, region, ERASER_SIZES);
        }
        for (Pixmap page : pages.values()) page.dispose();
    }

    private int[][][] brushMaps(Pixmap page, TextureAtlas.TextureAtlasData.Region region, int[] sizes) {
        int[][][] maps = new int[sizes.length][][];
        for (int s = 0; s < sizes.length; s++) {
            int size = sizes[s];
            Pixmap scaled = new Pixmap(size, size, Pixmap.Format.RGBA8888);
            // No blending, so the region's alpha is copied instead of composited over the
            // transparent pixmap.
            scaled.setBlending(Pixmap.Blending.None);
            scaled.setFilter(Pixmap.Filter.BiLinear);
            scaled.drawPixmap(page, region.left, region.top, region.width, region.height, 0, 0, size, size);
            maps[s] = new int[size][size];
            for (int i = 0; i < size; i++)
                for (int j = 0; j < size; j++)
                    maps[s][i][j] = scaled.getPixel(i, j) & 0xff;
            scaled.dispose();
        }
        return maps;
    }

    /**
     * Before an image is loaded: empty layers and history, no stamps, picker off, no zoom.
     */
    public void reset() {
        undoRedoManager.clear();
        clearStamps();
        stampModification = null;
        pinching = false;
        pickerOn = false;
        resetZoom();
    }

    /**
     * Loads an outline image from the internal files ("" is a blank page). Runs off the render
     * thread, so it only works on pixmaps.
     */
    public void loadImage(String internalPath) {
        stroke = internalPath;
        MyPixmap image = new MyPixmap(imgWidth, imgHeight, Pixmap.Format.RGBA8888);
        // -1 is 0xffffffff, opaque white. A blank page therefore has one region that covers the
        // whole image.
        image.setColor(-1);
        image.fill();
        if (!internalPath.equals("")) {
            Pixmap file = new Pixmap(Gdx.files.internal(internalPath));
            // Drawn at the top-left corner over the white page. Any area the file does not cover
            // stays white.
            image.drawPixmap(file, 0, 0);
            file.dispose();
        }
        // The old outline is disposed only after the new one is fully built.
        if (outline != null) outline.dispose();
        outline = image;
        findRegions();
    }

    /**
     * Labels the connected areas (4-neighbours) of light pixels; dark pixels are the outline and
     * get index -1. Each region also gets its bounding box, its pixel list and its own pattern
     * placement.
     */
    @SuppressWarnings("unchecked")
    private void findRegions() {
        ByteBuffer pixels = outline.getPixels();
        for (int x = 0; x < imgWidth; x++) {
            for (int y = 0; y < imgHeight; y++) {
                // Four bytes per pixel and 600 pixels per row. Here y is the row counted from the
                // top.
                int p = (y * imgWidth + x) * 4;
                // The mean of R, G and B; alpha is ignored. For example, grey 100 is outline and
                // grey 200 is paintable.
                int brightness = ((pixels.get(p) & 0xff) + (pixels.get(p + 1) & 0xff) + (pixels.get(p + 2) & 0xff)) / 3;
                pixelsIndex[x][y] = brightness < 128 ? -1 : -2;
            }
        }

        ArrayList<ArrayList<Pixel>> regions = new ArrayList<>();
        ArrayList<int[]> bounds = new ArrayList<>();
        // Cannot overflow: a pixel is labelled when it is pushed, so it enters the stack at most
        // once.
        int[] stack = new int[imgWidth * imgHeight];
        for (int sx = 0; sx < imgWidth; sx++) {
            for (int sy = 0; sy < imgHeight; sy++) {
                if (pixelsIndex[sx][sy] != -2) continue;
                int index = regions.size();
                ArrayList<Pixel> list = new ArrayList<>();
                // The box is {x1, y1, x2, y2}, inclusive, with y as rows from the top.
                int[] box = {sx, sy, sx, sy};
                int top = 0;
                // Packs a pixel as x * 1000 + y; for example, (3, 7) becomes 3007. A step in x is
                // therefore ±imgHeight and a step in y is ±1.
                stack[top++] = sx * imgHeight + sy;
                pixelsIndex[sx][sy] = index;
                while (top > 0) {
                    int packed = stack[--top];
                    int x = packed / imgHeight, y = packed % imgHeight;
                    list.add(new Pixel(x, y));
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                    if (x > 0 && pixelsIndex[x - 1][y] == -2) { pixelsIndex[x - 1][y] = index; stack[top++] = packed - imgHeight; }
                    if (x < imgWidth - 1 && pixelsIndex[x + 1][y] == -2) { pixelsIndex[x + 1][y] = index; stack[top++] = packed + imgHeight; }
                    if (y > 0 && pixelsIndex[x][y - 1] == -2) { pixelsIndex[x][y - 1] = index; stack[top++] = packed - 1; }
                    if (y < imgHeight - 1 && pixelsIndex[x][y + 1] == -2) { pixelsIndex[x][y + 1] = index; stack[top++] = packed + 1; }
                }
                regions.add(list);
                bounds.add(box);
            }
        }

        int count = regions.size();
        pixelsArray = regions.toArray(new ArrayList[count]);
        pixelsBoundsX1 = new int[count];
        pixelsBoundsY1 = new int[count];
        pixelsBoundsX2 = new int[count];
        pixelsBoundsY2 = new int[count];
        patternRot = new float[count];
        patternOffsetX = new float[count];
        patternOffsetY = new float[count];
        for (int i = 0; i < count; i++) {
            int[] box = bounds.get(i);
            pixelsBoundsX1[i] = box[0];
            pixelsBoundsY1[i] = box[1];
            pixelsBoundsX2[i] = box[2];
            pixelsBoundsY2[i] = box[3];
            // Seeded by the region, so a picture keeps its pattern placement when opened again.
            Random random = new Random(i);
            // The rotation falls in [-30, 30) degrees and each offset in 0..127.
            patternRot[i] = random.nextFloat() * 60 - 30;
            patternOffsetX[i] = random.nextInt(128);
            patternOffsetY[i] = random.nextInt(128);
        }
    }

    /**
     * Makes the textures from the loaded layers; runs on the render thread after loading.
     */
    public void setImage() {
        // All three textures are created together, so checking one is enough.
        if (colorTexture != null) {
            colorTexture.dispose();
            lightingTexture.dispose();
            outlineTexture.dispose();
        }
        colorTexture = new Texture(undoRedoManager.getCurrentPixmap().getPixmap());
        lightingTexture = new Texture(undoRedoManager.getCurrentLightingPixmap().getPixmap());
        outlineTexture = new Texture(outline.getPixmap());
        undoRedoManager.invalidate();
    }

    /**
     * Fits the image band between imgY (set by DrawingScene.resize) and the upper menu.
     */
    public void resize() {
        // Never taller than the image. With imgY 100 and the menu at 862, the band is 762 high.
        imgVisibleHeight = Math.min(UpperMenu.YPOS - imgY, imgHeight);
        picker.setDim(0, imgY, imgWidth, imgVisibleHeight);
        // At zoom 1 the view recentres on the band. A zoomed view keeps its centre and is only
        // clamped.
        if (zoom == 1f) {
            centerX = imgWidth / 2f;
            centerY = getOffsetY() + imgVisibleHeight / 2f;
        }
        clampCenter();
    }

    /**
     * Image rows hidden below the band; as many are hidden above it.
     */
    private int getOffsetY() {
        // For example, a band 762 high gives (1000 - 762) / 2 = 119.
        return (imgHeight - imgVisibleHeight) / 2;
    }

    /**
     * Converts a screen point to image coordinates (y up). For example, at zoom 2 with centerX
     * 300, screen x 0 maps to image x 150.
     */
    private Vector2 toImage(float x, float y, Vector2 out) {
        return out.set(centerX + (x - imgWidth / 2f) / zoom, centerY + (y - imgY - imgVisibleHeight / 2f) / zoom);
    }

    private Pixel toPixel(int x, int y) {
        Vector2 v = toImage(x, y, new Vector2());
        // floor is used before the flip so that points just off the image stay off it: y -0.5
        // becomes row 1000, which callers reject.
        return new Pixel((int) Math.floor(v.x), imgHeight - 1 - (int) Math.floor(v.y));
    }

    /**
     * The inverse of toImage. Read right to left: move the view centre to the origin, scale, then
     * move it to the band's centre.
     */
    private Matrix4 imageTransform(SpriteBatch batch) {
        savedTransform.set(batch.getTransformMatrix());
        return transform.set(savedTransform)
                .translate(imgWidth / 2f, imgY + imgVisibleHeight / 2f, 0)
                .scale(zoom, zoom, 1)
                .translate(-centerX, -centerY, 0);
    }

    /**
     * Draws the colour layer, the lighting over it and the outline on top through DrawingScene's
     * shader, uploading the layers only after they changed.
     */
    public void render(SpriteBatch batch) {
        if (undoRedoManager.prepareRendering()) {
            colorTexture.draw(undoRedoManager.getCurrentPixmap().getPixmap(), 0, 0);
            lightingTexture.draw(undoRedoManager.getCurrentLightingPixmap().getPixmap(), 0, 0);
        }
        batch.setTransformMatrix(imageTransform(batch));
        // Texture units 1 and 2 feed the shader. Unit 0 is made active again because the batch
        // binds colorTexture on the active unit.
        lightingTexture.bind(1);
        outlineTexture.bind(2);
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        batch.draw(colorTexture, 0, 0, imgWidth, imgHeight);
        // Setting the transform back flushes the draw while the layers are still bound.
        batch.setTransformMatrix(savedTransform);
    }

    public boolean beginAction(Tool tool, float size, int color, int x, int y) {
        // In zoom mode touches pan and zoom instead. Stamps are handled by touchDown.
        if (zoomMode || tool == Tool.STAMP) return false;
        Pixel p = toPixel(x, y);
        if (p.x < 0 || p.x >= imgWidth || p.y < 0 || p.y >= imgHeight) return false;
        int index = pixelsIndex[p.x][p.y];
        // On the outline no region is hit, so no tool has anything to paint.
        if (index == -1) return false;
        undoRedoManager.beginAction(tool, size, color, index);
        // A touch without a drag leaves one dot.
        if (tool != Tool.FILL) undoRedoManager.draw(p, p);
        return true;
    }

    public void draw(Pixel from, Pixel to) {
        // Both ends arrive in screen coordinates and are converted here.
        undoRedoManager.draw(toPixel(from.x, from.y), toPixel(to.x, to.y));
    }

    public void endAction() {
        undoRedoManager.endAction();
    }

    public void toggleZoomMode() {
        zoomMode = !zoomMode;
    }

    public void setZoom(float initialDistance, float distance) {
        if (!zoomMode) return;
        // Scales relative to the zoom at the start of the pinch. For example, zoomStart 2 with
        // fingers going from 100 to 150 apart gives 3.
        zoom = Math.max(1f, Math.min(MAX_ZOOM, zoomStart * distance / initialDistance));
        clampCenter();
    }

    /**
     * Moves the view by a drag in window pixels (y down).
     */
    public void pan(float dx, float dy) {
        if (!zoomMode) return;
        // Converts window pixels to virtual units, then to image units. The view centre moves
        // against the drag, and y is flipped because the window's y points down.
        centerX -= dx * SceneManager.virtualScreenWidth / Gdx.graphics.getWidth() / zoom;
        centerY += dy * SceneManager.virtualScreenHeight / Gdx.graphics.getHeight() / zoom;
        clampCenter();
    }

    public void endZoom() {
        zoomStart = zoom;
    }

    public void setZoomTo1() {
        zoom = zoomStart = 1f;
        resize();
    }

    public void resetZoom() {
        zoomMode = false;
        setZoomTo1();
    }

    /**
     * Keeps the band covered by the image.
     */
    private void clampCenter() {
        // Half the band, in image units. At zoom 1, centerX is fixed at 300, and with a band of
        // 762 centerY stays within 381 to 619.
        float halfWidth = imgWidth / 2f / zoom, halfHeight = imgVisibleHeight / 2f / zoom;
        centerX = Math.max(halfWidth, Math.min(imgWidth - halfWidth, centerX));
        centerY = Math.max(halfHeight, Math.min(imgHeight - halfHeight, centerY));
    }

    public void turnOnPicker() {
        pickerOn = true;
        // The cursor uses band coordinates (y from imgY) while sampling uses screen coordinates,
        // hence the + imgY.
        picker.moveCursor(imgWidth / 2, imgVisibleHeight / 2);
        picker.startAnim();
        sampleColor(imgWidth / 2, imgY + imgVisibleHeight / 2);
    }

    public void pickerDragged(int x, int y) {
        picker.moveCursor(x, y - imgY);
        Pixel position = picker.getCurrentPosition();
        sampleColor(position.x, position.y + imgY);
    }

    private void sampleColor(int x, int y) {
        Pixel p = toPixel(x, y);
        // A cursor off the image samples the nearest edge pixel.
        p.x = Math.max(0, Math.min(imgWidth - 1, p.x));
        p.y = Math.max(0, Math.min(imgHeight - 1, p.y));
        // | 0xff forces the alpha byte to 255.
        pickerColor = undoRedoManager.getCurrentPixmap().getPixel(p.x, p.y) | 0xff;
        picker.setCurrentColor(pickerColor);
    }

    public void turnOffPicker(boolean picked) {
        pickerOn = false;
        picker.endAnim(picked);
        // The picker is still drawn for 500 ms after it is turned off, while endAnim plays.
        pickerHideTime = TimeUtils.millis() + 500;
    }

    public int getPickerColor() {
        return pickerColor;
    }

    public void renderPicker(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        if (pickerOn || TimeUtils.millis() < pickerHideTime) picker.render(batch, shapeRenderer);
    }

    /**
     * Puts a new stamp in the middle of the visible image and selects it.
     */
    public void addNewStamp(TextureAtlas.AtlasRegion region) {
        MySprite stamp = new MySprite(region);
        // (centerX, centerY) is the image point at the centre of the band.
        stamp.setPosition(centerX - stamp.getWidth() / 2, centerY - stamp.getHeight() / 2);
        addStamp(stamp);
        currentStamp = stamp;
        undoRedoManager.addAction(new AddStampAction(stamp));
    }

    /**
     * Selects the topmost stamp under the touch (pointer 0), or starts pinching the one being
     * moved (pointer 1). A touch on the image away from every stamp drops the selection.
     */
    public boolean touchDown(int x, int y, int pointer) {
        // Pointer 1 only pinches a stamp that pointer 0 is already holding. touch0 keeps pointer
        // 0's last position.
        if (pointer == 1) {
            if (stampModification == null) return false;
            toImage(x, y, touch1);
            pinching = true;
            pinchDistance = touch1.dst(touch0);
            pinchAngle = touch1.cpy().sub(touch0).angleDeg();
            stampStartScale = currentStamp.getScaleX();
            stampStartRot = currentStamp.getRotation();
            return true;
        }
        if (pointer != 0) return false;
        toImage(x, y, touch0);
        // Searched back to front: renderStamps draws in list order, so the last stamp is on top.
        for (int i = stamps.size() - 1; i >= 0; i--) {
            MySprite stamp = stamps.get(i);
            Vector2 local = stamp.parentToLocalCoordinates(touch0.cpy());
            if (local.x >= 0 && local.y >= 0 && local.x < stamp.getWidth() && local.y < stamp.getHeight()) {
                currentStamp = stamp;
                stampModification = new ModifyStampAction(stamp);
                stampStartX = stamp.getX();
                stampStartY = stamp.getY();
                stampStartScale = stamp.getScaleX();
                stampStartRot = stamp.getRotation();
                return true;
            }
        }
        // A touch outside the band, such as on the menus, keeps the selection for actions like
        // trashStamp.
        if (y > imgY && y < imgY + imgVisibleHeight) currentStamp = null;
        return false;
    }

    public void touchDragged(int x, int y, int pointer) {
        if (stampModification == null) return;
        if (pointer == 1) {
            toImage(x, y, touch1);
        } else if (pointer == 0) {
            float oldX = touch0.x, oldY = touch0.y;
            toImage(x, y, touch0);
            // While pinching, pointer 0 rescales and turns the stamp but does not move it.
            if (!pinching) currentStamp.moveBy(touch0.x - oldX, touch0.y - oldY);
        }
        // A zero start distance would divide by zero. For example, scale 1 with fingers going from
        // 100 to 150 apart gives 1.5.
        if (pinching && pinchDistance > 0) {
            currentStamp.setScale(stampStartScale * touch1.dst(touch0) / pinchDistance);
            currentStamp.setRotation(stampStartRot + touch1.cpy().sub(touch0).angleDeg() - pinchAngle);
        }
    }

    public void touchUp(int x, int y, int pointer) {
        if (pointer == 1) {
            pinching = false;
            return;
        }
        touchUp();
    }

    /**
     * Finishes moving the selected stamp and records the change for undo.
     */
    public void touchUp() {
        // A stamp touched but left unchanged adds no undo step.
        if (stampModification != null && (currentStamp.getX() != stampStartX || currentStamp.getY() != stampStartY
                || currentStamp.getScaleX() != stampStartScale || currentStamp.getRotation() != stampStartRot)) {
            stampModification.saveModification();
            undoRedoManager.addAction(stampModification);
        }
        stampModification = null;
        pinching = false;
    }

    public void trashStamp() {
        if (currentStamp == null) return;
        MySprite stamp = currentStamp;
        // A stamp dragged onto the bin goes back to where the drag began, so undo puts it there.
        if (stampModification != null) {
            stampModification.saveModification();
            stampModification.undo(this);
            stampModification = null;
        }
        removeStamp(stamp);
        undoRedoManager.addAction(new RemoveStampAction(stamp));
    }

    public void addStamp(MySprite stamp) {
        stamps.add(stamp);
    }

    public void removeStamp(MySprite stamp) {
        stamps.remove(stamp);
        if (currentStamp == stamp) currentStamp = null;
    }

    public void clearStamps() {
        stamps = new ArrayList<>();
        currentStamp = null;
    }

    public void renderStamps(SpriteBatch batch) {
        batch.setTransformMatrix(imageTransform(batch));
        for (MySprite stamp : stamps) stamp.draw(batch);
        batch.setTransformMatrix(savedTransform);
    }

    /**
     * Writes both layers and op.json: the outline's path, the visible band and the stamps, placed
     * as SavingManager.mergePixmaps draws them (y is on a band starting at 100).
     */
    public void save(FileHandle dir) {
        undoRedoManager.savePixmaps(dir);
        JSONObject data = new JSONObject();
        JSONArray stampsData = new JSONArray();
        try {
            data.put("stroke", stroke);
            data.put("visibleHeight", imgVisibleHeight);
            data.put("offsetY", getOffsetY());
            for (MySprite stamp : stamps) {
                String name = stamp.getTexture().name;
                JSONObject stampData = new JSONObject();
                // The stamp number is the digits after "stamp_" in the region name; for example,
                // "stamp_12" gives 12.
                stampData.put("image", Integer.parseInt(name.substring(name.lastIndexOf("stamp_") + 6)));
                stampData.put("x", stamp.getX());
                // Moves y onto a band that starts at 100. For example, offset 119 and y 200 give
                // 181; load reverses this with its saved offsetY.
                stampData.put("y", stamp.getY() - getOffsetY() + 100);
                stampData.put("scale", stamp.getScaleX());
                stampData.put("rot", stamp.getRotation());
                stampsData.put(stampData);
            }
            data.put("stamps", stampsData);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Overwrites any earlier op.json.
        dir.child("op.json").writeString(data.toString(), false);
    }

    /**
     * Opens a saved project; runs off the render thread like loadImage.
     */
    public void load(FileHandle dir) {
        try {
            JSONObject data = new JSONObject(dir.child("op.json").readString());
            loadImage(data.getString("stroke"));
            undoRedoManager.load(dir);
            int offsetY = data.getInt("offsetY");
            ArrayList<MySprite> loaded = new ArrayList<>();
            // A project without "stamps" opens with no stamps.
            JSONArray stampsData = data.optJSONArray("stamps");
            for (int i = 0; stampsData != null && i < stampsData.length(); i++) {
                JSONObject stampData = stampsData.getJSONObject(i);
                MySprite stamp = new MySprite(sceneManager.getStamp(stampData.getInt("image")));
                stamp.setPosition((float) stampData.getDouble("x"), (float) stampData.getDouble("y") - 100 + offsetY);
                stamp.setScale((float) stampData.getDouble("scale"));
                stamp.setRotation((float) stampData.getDouble("rot"));
                loaded.add(stamp);
            }
            // Replaced only after every stamp parses, so a JSON error leaves the old stamps in
            // place.
            stamps = loaded;
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The visible band as it is exported (without stamps): colours, lighting and outline.
     */
    public MyPixmap getThumbnail() {
        // For example, a band of 762 gives offset 119 and firstRow 1000 - 762 - 119 = 119.
        int height = imgVisibleHeight, firstRow = imgHeight - imgVisibleHeight - getOffsetY();
        MyPixmap thumbnail = new MyPixmap(imgWidth, height, Pixmap.Format.RGBA8888);
        ByteBuffer color = undoRedoManager.getCurrentPixmap().getPixels();
        ByteBuffer light = undoRedoManager.getCurrentLightingPixmap().getPixels();
        ByteBuffer ink = outline.getPixels();
        ByteBuffer out = thumbnail.getPixels();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < imgWidth; x++) {
                int p = ((y + firstRow) * imgWidth + x) * 4;
                float lightAlpha = (light.get(p + 3) & 0xff) / 255f;
                float inkAlpha = 1 - ((ink.get(p) & 0xff) + (ink.get(p + 1) & 0xff) + (ink.get(p + 2) & 0xff)) / 765f;
                int q = (y * imgWidth + x) * 4;
                for (int c = 0; c < 3; c++) {
                    // Lighting is laid over colour by its alpha, then darkened by how dark the
                    // outline is. For example, colour 200 under light 100 at alpha 0.5 gives 150,
                    // and grey ink 128 roughly halves that to 75.
                    float value = (color.get(p + c) & 0xff) * (1 - lightAlpha) + (light.get(p + c) & 0xff) * lightAlpha;
                    out.put(q + c, (byte) Math.round(value * (1 - inkAlpha)));
                }
                out.put(q + 3, (byte) 0xff);
            }
        }
        for (MySprite stamp : stamps) drawStamp(thumbnail, stamp, firstRow);
        return thumbnail;
    }

    /**
     * Draws a stamp, moved, scaled and turned, into the picture, reading its atlas page from its
     * file so that no texture is read back.
     */
    private void drawStamp(MyPixmap picture, MySprite stamp, int firstRow) {
        TextureAtlas.AtlasRegion region = stamp.getTexture();
        TextureData data = region.getTexture().getTextureData();
        // The pixmap is disposed afterwards only if disposePixmap says this caller owns it.
        if (!data.isPrepared()) data.prepare();
        Pixmap page = data.consumePixmap();
        // Wide enough for any rotation of the scaled stamp around an origin that lies inside it.
        float reach = (stamp.getWidth() + stamp.getHeight()) * stamp.getScaleX();
        float centerX = stamp.getX() + stamp.getOriginX(), centerY = stamp.getY() + stamp.getOriginY();
        Vector2 local = new Vector2();
        picture.setBlending(Pixmap.Blending.SourceOver);
        for (int x = (int) (centerX - reach); x < centerX + reach; x++) {
            for (int row = (int) (imgHeight - centerY - reach); row < imgHeight - centerY + reach; row++) {
                if (x < 0 || x >= imgWidth || row < firstRow || row >= firstRow + picture.getHeight()) continue;
                // Uses the pixel's centre, converted back to y-up image coordinates.
                stamp.parentToLocalCoordinates(local.set(x + 0.5f, imgHeight - row - 0.5f));
                if (local.x < 0 || local.y < 0 || local.x >= stamp.getWidth() || local.y >= stamp.getHeight()) continue;
                // Atlas rows count from the top while local y counts up, so the row is flipped.
                int color = page.getPixel(region.getRegionX() + (int) (local.x * region.getRegionWidth() / stamp.getWidth()),
                        region.getRegionY() + region.getRegionHeight() - 1 - (int) (local.y * region.getRegionHeight() / stamp.getHeight()));
                // Blended with SourceOver, so transparent parts of the stamp leave the picture as
                // it was.
                picture.getPixmap().drawPixel(x, row - firstRow, color);
            }
        }
        if (data.disposePixmap()) page.dispose();
    }
}
