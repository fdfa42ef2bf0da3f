/*
 * Tests for the colouring canvas, run against an outline PNG that is generated once and reopened
 * in a fresh drawing scene before each test. Each open resets the scene's stamps menu, tool, mode
 * and pattern, because the game is shared with earlier tests. Tools are used through taps and
 * drags, or by calling Canvas directly on the render thread. Results are read from the undo/redo
 * manager's current pixmaps and from the region tables that the canvas builds from the outline.
 * Private fields such as the stamp list are reached by reflection.
 */
package com.jalrabex.malowanki.game.scenes.drawing;

import static com.jalrabex.malowanki.game.scenes.TestGame.data;
import static com.jalrabex.malowanki.game.scenes.TestGame.drag;
import static com.jalrabex.malowanki.game.scenes.TestGame.manager;
import static com.jalrabex.malowanki.game.scenes.TestGame.on;
import static com.jalrabex.malowanki.game.scenes.TestGame.run;
import static com.jalrabex.malowanki.game.scenes.TestGame.tap;
import static com.jalrabex.malowanki.game.scenes.TestGame.tapDialogButton;
import static com.jalrabex.malowanki.game.scenes.TestGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.scenes.MySprite;
import com.jalrabex.malowanki.game.scenes.TestGame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

/**
 * The drawing rules, on an outline of two lines that split the image into four regions: a
 * vertical one at x 299..300 and a horizontal one at rows 499..500.
 */
public class CanvasTest {
    /**
     * This is the colour that Pixmap.getPixel returns for opaque white in RGBA8888.
     */
    private static final int WHITE = -1;
    private static String outline;
    private DrawingScene scene;
    private Canvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        TestGame.play();
        outline = new File(data, "outline.png").getAbsolutePath();
        run(() -> {
            Pixmap pixmap = new Pixmap(Canvas.imgWidth, Canvas.imgHeight, Pixmap.Format.RGBA8888);
            pixmap.setColor(WHITE);
            pixmap.fill();
            // 0x000000ff is opaque black. Each line is two pixels wide: columns 299 and 300, and
            // rows 499 and 500.
            pixmap.setColor(0x000000ff);
            pixmap.fillRectangle(299, 0, 2, Canvas.imgHeight);
            pixmap.fillRectangle(0, 499, Canvas.imgWidth, 2);
            PixmapIO.writePNG(Gdx.files.absolute(outline), pixmap);
        });
    }

    @Before
    public void open() throws Exception {
        TestGame.toMainMenu();
        run(() -> manager.addDrawingScene(outline));
        waitFor(() -> TestGame.top(manager) == manager.drawingScene && manager.drawingScene.imageLoaded);
        scene = manager.drawingScene;
        canvas = scene.canvas;
        // Undoes whatever an earlier test left behind. The stamps menu is hidden, the fill tool is
        // set, full mode is switched back to region mode, and any pattern is turned off.
        run(() -> {
            if (scene.stampsMode) scene.hideBottomStampsMenu();
            scene.upperMenu.tool = Tool.FILL;
            if (scene.getMode() == DrawingScene.Mode.FULL) scene.toggleMode();
            if (scene.patternSet()) scene.togglePattern();
        });
    }

    /** Virtual screen y of an image row, with no zoom. */
    private static int screenY(int row) {
        // Image rows run downward and virtual y runs upward. The bottom row, imgHeight - 1, lands
        // at imgY minus half the rows cropped from view, and each row above it adds one.
        return Canvas.imgY - (Canvas.imgHeight - Canvas.imgVisibleHeight) / 2 + Canvas.imgHeight - 1 - row;
    }

    /** Picks the fifth colour of the palette's first row. */
    private int pickColour() throws Exception {
        tap(319, 73);
        int color = on(() -> scene.palette.getCurrentColor());
        // The colour must differ from white, or a fill could not be told from an untouched pixel.
        assertTrue(color != WHITE);
        return color;
    }

    private int pixel(int x, int row) throws Exception {
        // The current pixmap is the picture as it stands after the last action, undo or redo.
        return on(() -> canvas.undoRedoManager.getCurrentPixmap().getPixel(x, row));
    }

    @Test
    public void regionsAreTheAreasTheOutlineEncloses() {
        // pixelsIndex is indexed by x, then by row, and holds -1 on outline pixels.
        assertEquals(4, canvas.pixelsArray.length);
        assertEquals(-1, canvas.pixelsIndex[299][100]);
        assertEquals(-1, canvas.pixelsIndex[100][500]);
        // The top-left region spans columns 0 to 298 and rows 0 to 498, which gives 299 * 499 =
        // 149,201 pixels.
        int index = canvas.pixelsIndex[100][100];
        assertEquals(0, canvas.pixelsBoundsX1[index]);
        assertEquals(0, canvas.pixelsBoundsY1[index]);
        assertEquals(298, canvas.pixelsBoundsX2[index]);
        assertEquals(498, canvas.pixelsBoundsY2[index]);
        assertEquals(299 * 499, canvas.pixelsArray[index].size());
        // Neighbouring regions must differ in at least one of pattern rotation or offset.
        assertTrue(canvas.patternRot[0] != canvas.patternRot[1] || canvas.patternOffsetX[0] != canvas.patternOffsetX[1]);
    }

    @Test
    public void fillStaysInItsRegionUnlessFullModeIsOn() throws Exception {
        int color = pickColour();
        // The fill reaches (290, 130) in the same region but stops at the vertical line, so (310,
        // 450) stays white, and at the horizontal line, so (100, 550) stays white.
        tap(100, screenY(450));
        assertEquals(color, pixel(100, 450));
        assertEquals(color, pixel(290, 130));
        assertEquals(WHITE, pixel(310, 450));
        assertEquals(WHITE, pixel(100, 550));

        // In full mode the fill ignores the regions and also colours the outline pixel (299, 499).
        run(() -> scene.toggleMode());
        tap(400, screenY(600));
        assertEquals(color, pixel(310, 450));
        assertEquals(color, pixel(299, 499));
    }

    @Test
    public void noToolActsOnTheOutlineInEitherModeWithOrWithoutPattern() throws Exception {
        // Covers all four combinations. Toggling twice per loop returns mode and pattern to how
        // open() set them.
        for (int pattern = 0; pattern < 2; pattern++) {
            for (int mode = 0; mode < 2; mode++) {
                for (Tool tool : Tool.values()) {
                    // With no zoom, virtual x is the image column, so 299 lies on the vertical
                    // line. STAMP is only checked there.
                    assertFalse(on(() -> canvas.beginAction(tool, 0.5f, 0xff0000ff, 299, screenY(450))));
                    if (tool == Tool.STAMP) continue;
                    assertTrue(on(() -> canvas.beginAction(tool, 1f, 0xff0000ff, 200, screenY(450))));
                    // Each accepted action is ended before the next one starts.
                    run(() -> canvas.endAction());
                }
                run(() -> scene.toggleMode());
            }
            run(() -> scene.togglePattern());
        }
    }

    @Test
    public void fastStrokesAreContinuousAndUndoRestoresThePixels() throws Exception {
        pickColour();
        run(() -> scene.upperMenu.tool = Tool.PENCIL);
        // the smallest pencil
        drag(525, manager.virtualScreenHeight - 36, 400, manager.virtualScreenHeight - 36);
        assertEquals(0, (float) on(() -> scene.upperMenu.getCurrentSize()), 0.001);
        // One touchDragged step spans 230 pixels, so the pencil must fill the whole line itself.
        // The ends are skipped by ten pixels, and row 250 checks that nothing spilled above.
        drag(30, screenY(300), 260, screenY(300));
        for (int x = 40; x <= 250; x++) assertTrue("gap at " + x, pixel(x, 300) != WHITE);
        assertEquals(WHITE, pixel(100, 250));

        run(() -> canvas.undoRedoManager.undo());
        for (int x = 40; x <= 250; x++) assertEquals(WHITE, pixel(x, 300));
        run(() -> canvas.undoRedoManager.redo());
        assertTrue(pixel(100, 300) != WHITE);
    }

    @Test
    public void pickerTakesTheColourUnderIt() throws Exception {
        pickColour();
        tap(100, screenY(200));
        int filled = pixel(100, 200);
        // Switches to another colour first, so the later check shows that the picker took the
        // colour rather than keeping it.
        tap(343, 28);
        assertTrue(filled != on(() -> scene.palette.getCurrentColor()));
        tap(570, 72);
        tap(150, screenY(200));
        assertEquals(filled, (int) on(() -> scene.palette.getCurrentColor()));
    }

    @Test
    public void blackFromTheBigPalettePaintsBlack() throws Exception {
        tap(570, 25);
        tap(30, 120);
        assertEquals(0x000000ff, (int) on(() -> scene.palette.getCurrentColor()));
        tap(570, 25);
        tap(100, screenY(200));
        assertEquals(0x000000ff, pixel(100, 200));
    }

    @SuppressWarnings("unchecked")
    private ArrayList<MySprite> stamps() throws Exception {
        java.lang.reflect.Field field = Canvas.class.getDeclaredField("stamps");
        field.setAccessible(true);
        return (ArrayList<MySprite>) field.get(canvas);
    }

    @Test
    public void stampsAreMovedDroppedOnTheBinAndUndone() throws Exception {
        tap(scene.upperMenu.stampsButton.x + 30, scene.upperMenu.stampsButton.y + 30);
        // Waits until the trash has slid to its resting height, which shows the stamps menu is
        // fully open.
        waitFor(() -> scene.stampsMenu.trash.getY() == Palette.YPOS + 12);
        run(() -> scene.addNewStamp(manager.stampsAtlas.findRegion("1_animals/stamp_2")));
        MySprite stamp = stamps().get(0);
        float x = stamp.getX(), y = stamp.getY();
        int middle = Canvas.imgY + Canvas.imgVisibleHeight / 2;
        // The drag starts at the middle of the visible image, where the new stamp lies, and moves
        // it by exactly (+40, +20).
        drag(300, middle, 340, middle + 20);
        assertEquals(x + 40, stamp.getX(), 0.01);
        assertEquals(y + 20, stamp.getY(), 0.01);

        // The drop lands 30 units above the trash's resting y. The first dialog button confirms
        // removal.
        drag(340, middle + 20, 45, Palette.YPOS + 42);
        assertTrue(TestGame.top() instanceof com.jalrabex.malowanki.game.scenes.Dialog);
        tapDialogButton(false);
        assertTrue(TestGame.top() == scene);
        assertTrue(stamps().isEmpty());
        // Three undo steps exist: adding, moving and removing. Undo, then redo, then undo again
        // returns to the moved stamp, the next undo returns it to its start, and the last undo
        // removes it.
        run(() -> canvas.undoRedoManager.undo());
        assertEquals(x + 40, stamps().get(0).getX(), 0.01);
        run(() -> canvas.undoRedoManager.redo());
        assertTrue(stamps().isEmpty());
        run(() -> canvas.undoRedoManager.undo());
        run(() -> canvas.undoRedoManager.undo());
        assertEquals(x, stamps().get(0).getX(), 0.01);
        run(() -> canvas.undoRedoManager.undo());
        assertTrue(stamps().isEmpty());
    }

    @Test
    public void closedStampCategoriesGoOnceTheyHaveSlidOut() throws Exception {
        tap(scene.upperMenu.stampsButton.x + 30, scene.upperMenu.stampsButton.y + 30);
        waitFor(() -> scene.stampsMenu.trash.getY() == Palette.YPOS + 12);
        // The bar is private to StampsMenu. Its oldContainers holds categories that have been
        // closed but are still sliding out.
        java.lang.reflect.Field menu = StampsMenu.class.getDeclaredField("menu");
        menu.setAccessible(true);
        BottomStampsMenu bar = (BottomStampsMenu) menu.get(scene.stampsMenu);
        for (int i = 0; i < 3; i++) {
            tap(141, Palette.YPOS + 42);
            tap(141, Palette.YPOS + 42);
        }
        // Checked right after the taps, then polled until the slide-out ends.
        assertFalse(on(() -> bar.oldContainers.isEmpty()));
        waitFor(() -> bar.oldContainers.isEmpty());
    }

    @Test
    public void savedProjectOpensWithTheSameLayersAndStamps() throws Exception {
        pickColour();
        tap(100, screenY(200));
        // The light-tool stroke along row 700 makes the lighting pixel at (420, 700) non-zero,
        // which 619 requires.
        run(() -> scene.upperMenu.tool = Tool.LIGHT);
        drag(400, screenY(700), 450, screenY(700));
        run(() -> {
            canvas.addNewStamp(manager.stampsAtlas.findRegion("2_flowers/stamp_5"));
            canvas.currentStamp.setRotation(30);
        });
        FileHandle dir = Gdx.files.absolute(new File(data, "project").getPath());
        run(() -> canvas.save(dir));
        int color = pixel(100, 200), light = on(() -> canvas.undoRedoManager.getCurrentLightingPixmap().getPixel(420, 700));
        float x = stamps().get(0).getX(), y = stamps().get(0).getY();

        // This pixmap belongs to the scene that reopening replaces, and it must be disposed by
        // then.
        MyPixmap replaced = canvas.undoRedoManager.getCurrentPixmap();

        TestGame.toMainMenu();
        // Reopening from the saved folder must rebuild the same four regions, colours, lighting
        // and stamp, including the 30-degree rotation.
        run(() -> manager.addDrawingScene(dir));
        waitFor(() -> TestGame.top(manager) == manager.drawingScene && manager.drawingScene.imageLoaded);
        assertTrue(replaced.getPixmap().isDisposed());
        assertEquals(color, pixel(100, 200));
        assertEquals(light, (int) on(() -> canvas.undoRedoManager.getCurrentLightingPixmap().getPixel(420, 700)));
        assertTrue(light != 0);
        assertEquals(4, canvas.pixelsArray.length);
        MySprite stamp = stamps().get(0);
        assertTrue(stamp.getTexture().name.endsWith("stamp_5"));
        assertEquals(x, stamp.getX(), 0.01);
        assertEquals(y, stamp.getY(), 0.01);
        assertEquals(30, stamp.getRotation(), 0.01);
    }
}
