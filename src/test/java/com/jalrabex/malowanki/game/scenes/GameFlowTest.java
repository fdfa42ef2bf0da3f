/*
 * End-to-end tests that drive the running desktop game through TestGame's helpers, as a player
 * would. The helpers tap at virtual coordinates, press back, and read the top of the scene stack
 * on the render thread. One game serves the whole class: play() runs once and leaves it at the
 * main menu, and before each test the scene stack is popped back to the main menu and the saves
 * folder in the shared data directory is emptied. Tests therefore share that game's state and must
 * not rely on running in any particular order.
 */
package com.jalrabex.malowanki.game.scenes;

import static com.jalrabex.malowanki.game.scenes.TestGame.back;
import static com.jalrabex.malowanki.game.scenes.TestGame.data;
import static com.jalrabex.malowanki.game.scenes.TestGame.manager;
import static com.jalrabex.malowanki.game.scenes.TestGame.on;
import static com.jalrabex.malowanki.game.scenes.TestGame.run;
import static com.jalrabex.malowanki.game.scenes.TestGame.tap;
import static com.jalrabex.malowanki.game.scenes.TestGame.tapDialogButton;
import static com.jalrabex.malowanki.game.scenes.TestGame.top;
import static com.jalrabex.malowanki.game.scenes.TestGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.jalrabex.malowanki.game.FontManager;
import com.jalrabex.malowanki.game.SavingManager;
import com.jalrabex.malowanki.game.scenes.drawing.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

/**
 * The game's jobs as a player reaches them, from the main menu.
 */
public class GameFlowTest {
    @BeforeClass
    public static void play() throws Exception {
        TestGame.play();
    }

    @Before
    public void toMainMenu() throws Exception {
        TestGame.toMainMenu();
        // listFiles gives null while the saves folder does not yet exist, and the ternary turns
        // that into an empty array. Each deletion is posted to the render thread, like all other
        // work on the game's files.
        for (File save : new File(data, "saves").listFiles() == null ? new File[0] : new File(data, "saves").listFiles())
            run(() -> Gdx.files.absolute(save.getPath()).deleteDirectory());
    }

    /**
     * The first tap opens a ChooseImageScene, as categoryOpensItsPages asserts, and the second
     * picks an image on its first page.
     */
    private void openImage() throws Exception {
        tap(153, 775);
        tap(415, 745);
        // Once a picture was open, the game asks before replacing it.
        if (top() instanceof Dialog) tapDialogButton(false);
        // The condition already runs on the render thread inside waitFor. It calls top(manager)
        // because top() would post a second task and block that same thread until its 30-second
        // timeout.
        waitFor(() -> TestGame.top(manager) == manager.drawingScene && manager.drawingScene.imageLoaded);
    }

    @Test
    public void playLeadsToTheMainMenu() throws Exception {
        assertTrue(top() instanceof MainMenu);
        assertFalse(on(() -> manager.isScene(new WelcomeScene(manager))));
    }

    @Test
    public void categoryOpensItsPages() throws Exception {
        tap(153, 775);
        ChooseImageScene scene = (ChooseImageScene) top();
        assertEquals("Select image in category category_1", scene.getName());
        // The category has two pages. The tap at (567, 570) turns to index 1, which is polled
        // because the change can take frames.
        assertEquals(2, scene.pages);
        tap(567, 570);
        waitFor(() -> scene.page == 1);
    }

    @Test
    public void imageOpensTheDrawingScene() throws Exception {
        openImage();
        assertTrue(top() == manager.drawingScene);
    }

    @Test
    public void saveAsWritesAProjectThatTheDeskListsAndOpens() throws Exception {
        openImage();
        // The y is counted down from the top of the virtual screen, so the tap does not depend on
        // the virtual height. The save is done by the time the tap's two frames have passed, and a
        // Dialog is then left on top, which back() closes.
        tap(118, manager.virtualScreenHeight - 34);
        File[] saves = new File(data, "saves").listFiles();
        assertEquals(1, saves.length);
        assertTrue(new File(saves[0], "op.json").isFile());
        assertTrue(new File(saves[0], "thumb.png").isFile());
        assertTrue(top() instanceof Dialog);
        back();

        TestGame.toMainMenu();
        // This tap opens a DeskScene, and the cast fails if it does not.
        tap(332, 156);
        DeskScene desk = (DeskScene) top();
        assertEquals(1, desk.entries.size());
        SavingManager.Entry entry = desk.entries.get(0);
        tap(160, 670);
        waitFor(() -> TestGame.top(manager) == manager.drawingScene && manager.drawingScene.imageLoaded);
        // The desk is gone, and so are the thumbnails it read.
        assertTrue(entry.thumbnail.getPixmap().isDisposed());
    }

    @Test
    public void labelMovedByAnActionStandsWhereAPlacedOneDoes() throws Exception {
        // Actions.moveTo has zero duration, so a single act(1) completes it. The comparison is
        // made in stage coordinates of the inner label, so any offset the wrapper adds is counted
        // for both labels.
        assertTrue(on(() -> {
            BitmapFont font = manager.fontManager.getFont(new FontManager.Font("arial_bold.ttf", 22));
            MyLabel placed = new MyLabel(font, "1"), moved = new MyLabel(font, "1");
            placed.setPosition(100, 200);
            moved.addAction(Actions.moveTo(100, 200));
            moved.act(1);
            return placed.getLabel().localToStageCoordinates(new Vector2())
                    .equals(moved.getLabel().localToStageCoordinates(new Vector2()));
        }));
    }

    @Test
    public void deleteRemovesTheProject() throws Exception {
        openImage();
        tap(118, manager.virtualScreenHeight - 34);
        back();
        TestGame.toMainMenu();
        tap(332, 156);
        // The tap at (79, 796) asks for confirmation, and the first dialog button accepts it.
        // Afterwards both the folder on disk and the desk's list must be empty.
        tap(79, 796);
        tapDialogButton(false);
        assertEquals(0, new File(data, "saves").list().length);
        assertEquals(0, ((DeskScene) top()).entries.size());
    }

    @Test
    public void blockedCategoryRefusesAWrongNewsletterCode() throws Exception {
        // Without this earlier tap, the same category tap opens a ChooseImageScene, as in
        // categoryOpensItsPages.
        tap(575, 620);
        tap(153, 775);
        UnlockNewsletterScene scene = (UnlockNewsletterScene) top();
        tap(300, 256);
        // state is private and is read by reflection. Comparing its toString avoids naming its
        // type. It is polled because the code check may finish frames later.
        java.lang.reflect.Field state = UnlockNewsletterScene.class.getDeclaredField("state");
        state.setAccessible(true);
        waitFor(() -> {
            try {
                return state.get(scene).toString().equals("BAD_CODE");
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        assertFalse(manager.share.unlockedNewsletter());
    }

    @Test
    public void lockedImageOpensAfterTheFreeRewardWhenNoAdLoads() throws Exception {
        tap(153, 775);
        tap(175, 745);
        assertTrue(top() instanceof UnlockImageScene);
        tap(300, 305);
        waitFor(() -> TestGame.top(manager) instanceof AlphaDialog);
        tapDialogButton(false);
        // A second Dialog appears only if an earlier test in this JVM already opened a picture, so
        // it is dismissed conditionally.
        if (top() instanceof Dialog) tapDialogButton(false);
        waitFor(() -> TestGame.top(manager) == manager.drawingScene && manager.drawingScene.imageLoaded);
    }

    @Test
    public void backTwiceLeavesTheDrawing() throws Exception {
        openImage();
        back();
        assertTrue(top() == manager.drawingScene);
        // The first back leaves the drawing scene on top, and only the second one leaves it.
        back();
        waitFor(() -> TestGame.top(manager) instanceof ChooseImageScene);
    }

    @Test
    public void deskSavesThePictureToTheDevice() throws Exception {
        openImage();
        // This is the same palette tap that CanvasTest.pickColour uses, followed by a fill near
        // the middle of the picture.
        tap(319, 73);
        tap(300, 480);
        tap(118, manager.virtualScreenHeight - 34);
        back();
        TestGame.toMainMenu();
        tap(332, 156);
        tap(270, 640);
        File picture = new File(data, "pictures/Splash Coloring/picture1.png");
        // -1 is opaque white in RGBA8888, so a different value shows the fill reached row 500. The
        // exported picture is cropped to imgVisibleHeight, centred, so the same pixel sits half of
        // the cropped rows higher. For example, with a visible height of 900 the offset is 50 and
        // the row is 450.
        int color = pixel(new File(new File(data, "saves").listFiles()[0], "current.png"), 500);
        assertTrue(color != -1);
        assertEquals(color, pixel(picture, 500 - (1000 - Canvas.imgVisibleHeight) / 2));
    }

    /**
     * Reads column 300 of the given row on the render thread and disposes the pixmap before
     * returning the colour.
     */
    private int pixel(File png, int row) throws Exception {
        return on(() -> {
            Pixmap pixmap = new Pixmap(Gdx.files.absolute(png.getPath()));
            int value = pixmap.getPixel(300, row);
            pixmap.dispose();
            return value;
        });
    }
}
