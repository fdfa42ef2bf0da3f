/*
 * Keeps the undo and redo history of painting actions and the two pixmap pairs they paint into: a
 * colour layer and a transparent lighting layer. Strokes are drawn live into the current pair
 * through draw. The old pair is brought up to date only in endAction, so between beginAction and
 * endAction it still shows the picture from before the stroke. Undo and redo move actions between
 * the two lists, while undo(DrawAction) and redo(DrawAction) repaint both pairs for a given
 * action. A dirty flag is set on every change and consumed by prepareRendering to tell the
 * renderer when to refresh.
 */
package com.jalrabex.malowanki.game.scenes.drawing;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.scenes.drawing.actions.Action;
import com.jalrabex.malowanki.game.scenes.drawing.actions.DrawAction;
import com.jalrabex.malowanki.game.scenes.drawing.actions.DrawActionBrush;
import com.jalrabex.malowanki.game.scenes.drawing.actions.DrawActionCrayon;
import com.jalrabex.malowanki.game.scenes.drawing.actions.DrawActionEraser;
import com.jalrabex.malowanki.game.scenes.drawing.actions.DrawActionLight;
import com.jalrabex.malowanki.game.scenes.drawing.actions.DrawActionPencil;
import com.jalrabex.malowanki.game.scenes.drawing.actions.DrawActionShadow;
import com.jalrabex.malowanki.game.scenes.drawing.actions.FillAction;
import com.jalrabex.malowanki.game.scenes.drawing.actions.SprayAction;

import java.util.ArrayList;

public class UndoRedoManager {
    /**
     * Cap on undoable actions: once the list grows past it, the oldest entry is disposed and
     * dropped, so the 41st action removes the first and the history never holds more than 40.
     */
    public final static int MAX_ACTIONS = 40;
    /**
     * Undo history with the newest action last; redoStack also keeps its top at the end.
     */
    ArrayList<Action> actions, redoStack;
    /**
     * The current pair is what strokes draw into and what gets saved; the old pair lags behind it
     * by the action in progress and is what saveBegin is given.
     */
    private MyPixmap current, old, currentLighting, oldLighting;
    private Canvas canvas;
    boolean dirty = false;

    UndoRedoManager(Canvas canvas) {
        this.canvas = canvas;
        // Marks the image dirty so the first prepareRendering call returns true and the fresh
        // pixmaps get drawn.
        invalidate();
        actions = new ArrayList<Action>();
        redoStack = new ArrayList<Action>();
        current = new MyPixmap(Canvas.imgWidth, Canvas.imgHeight, Pixmap.Format.RGBA8888);
        old = new MyPixmap(Canvas.imgWidth, Canvas.imgHeight, Pixmap.Format.RGBA8888);
        currentLighting = new MyPixmap(Canvas.imgWidth, Canvas.imgHeight, Pixmap.Format.RGBA8888);
        oldLighting = new MyPixmap(Canvas.imgWidth, Canvas.imgHeight, Pixmap.Format.RGBA8888);
    }

    public MyPixmap getCurrentPixmap() {
        return current;
    }

    public MyPixmap getCurrentLightingPixmap() {
        return currentLighting;
    }

    public void invalidate() {
        dirty = true;
    }

    public void beginAction(Tool tool, float size, int color, int index) {
        // Starting any new action throws away the redo history, disposing each entry first, just
        // as addAction does.
        for (int i = 0; i < redoStack.size(); i++) redoStack.get(i).dispose();
        redoStack.clear();
        switch (tool) {
            case BRUSH:
                actions.add(new DrawActionBrush(color, index, canvas, size));
                break;
            case FILL:
                actions.add(new FillAction(color, index, canvas));
                // A fill has no drag phase, so it plays its sound and is drawn into the current
                // pair at once instead of waiting for draw(Pixel, Pixel) calls.
                canvas.sceneManager.playFillSound();
                this.draw();
                break;
            case PENCIL:
                actions.add(new DrawActionPencil(color, index, canvas, size));
                break;
            case CRAYON:
                actions.add(new DrawActionCrayon(color, index, canvas, size));
                break;
            case SPRAY:
                actions.add(new SprayAction(color, index, canvas, size));
                break;
            case SHADOW:
                actions.add(new DrawActionShadow(index, canvas, size));
                break;
            case LIGHT:
                actions.add(new DrawActionLight(index, canvas, size));
                break;
            case ERASER:
                actions.add(new DrawActionEraser(index, canvas, size));
                break;
        }

        // Only one action is added per call, so at most one entry can be over the limit here.
        if (actions.size() > MAX_ACTIONS) {
            actions.get(0).dispose();
            actions.remove(0);
        }
    }

    /**
     * Must follow beginAction, since it works on the newest action. saveBegin gets the old pair
     * before the action is drawn into it, so at that moment old still holds the picture from
     * before this action while current already shows it. The draw that follows brings old level
     * with current.
     */
    public void endAction() {
        Action a = actions.get(actions.size() - 1);
        a.saveBegin(old, oldLighting);
        a.draw(old, oldLighting);
    }

    public void draw(Pixel a, Pixel b) {
        // Paints one segment of the stroke in progress into the current pair only; old is left for
        // endAction.
        actions.get(actions.size() - 1).drawLine(a, b, current, currentLighting);
        invalidate();
    }

    public void draw() {
        actions.get(actions.size() - 1).draw(current, currentLighting);
        invalidate();
    }

    public void undo() {
        // Does nothing when the history is empty. Otherwise the action undoes itself against the
        // canvas and moves to the end of the redo list, where redo will find it.
        if (!canUndo()) return;
        Action action = actions.get(actions.size() - 1);
        action.undo(canvas);
        actions.remove(actions.size() - 1);
        redoStack.add(action);
    }

    public void redo() {
        if (!canRedo()) return;
        Action action = redoStack.get(redoStack.size() - 1);
        action.redo(canvas);
        actions.add(action);
        redoStack.remove(redoStack.size() - 1);
    }

    public void undo(DrawAction action) {
        // Restores the area an action covered by copying its saved begin images back at the
        // action's x and y into both pairs, so current and old agree again. Either image may be
        // null, and that layer is then left as it is.
        MyPixmap pixmap = action.getBeginPixmap();
        MyPixmap lighting = action.getBeginLightingPixmap();
        if (pixmap != null) {
            current.drawPixmap(pixmap.getPixmap(), action.getX(), action.getY());
            old.drawPixmap(pixmap.getPixmap(), action.getX(), action.getY());
        }
        if (lighting != null) {
            // Blending is switched off so transparent pixels in the saved lighting replace what is
            // there; with SourceOver the stroke would show through them. SourceOver is put back
            // afterwards for later strokes.
            currentLighting.setBlending(Pixmap.Blending.None);
            oldLighting.setBlending(Pixmap.Blending.None);
            currentLighting.drawPixmap(lighting.getPixmap(), action.getX(), action.getY());
            oldLighting.drawPixmap(lighting.getPixmap(), action.getX(), action.getY());
            currentLighting.setBlending(Pixmap.Blending.SourceOver);
            oldLighting.setBlending(Pixmap.Blending.SourceOver);
        }
        invalidate();
    }

    public void redo(DrawAction action) {
        // Replays the action into both pairs so that old stays equal to current.
        action.draw(current, currentLighting);
        action.draw(old, oldLighting);
        invalidate();
    }

    public boolean canUndo() {
        return !actions.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public boolean prepareRendering() {
        // Reads and clears the flag in one step, so several changes between frames yield a single
        // true, and later calls return false until something changes again.
        boolean prepare = dirty;
        dirty = false;
        return prepare;
    }

    public void clear() {
        // Disposes every action in both lists before clearing them, then resets both pixmap pairs.
        for (Action a : actions) a.dispose();
        for (Action a : redoStack) a.dispose();
        actions.clear();
        redoStack.clear();
        // opaque white
        current.setColor(-1);
        current.fill();

        old.setColor(-1);
        old.fill();

        // fully transparent
        currentLighting.setColor(0);
        currentLighting.fill();

        oldLighting.setColor(0);
        oldLighting.fill();
        invalidate();
    }

    public void dispose() {
        // Frees the four pixmaps and every action; the manager cannot draw afterwards.
        current.dispose();
        old.dispose();
        currentLighting.dispose();
        oldLighting.dispose();

        for (int i = 0; i < actions.size(); i++) actions.get(i).dispose();
        for (int i = 0; i < redoStack.size(); i++) redoStack.get(i).dispose();
    }

    /**
     * The old pair is loaded from the same files as the current pair so the snapshot matches the
     * visible canvas; the pixmaps they replace are disposed once all four are read.
     */
    public void load(FileHandle dir) {
        MyPixmap[] replaced = {current, currentLighting, old, oldLighting};
        current = new MyPixmap(dir.child("current.png"));
        currentLighting = new MyPixmap(dir.child("currentLighting.png"));
        old = new MyPixmap(dir.child("current.png"));
        oldLighting  = new MyPixmap(dir.child("currentLighting.png"));
        for (MyPixmap pixmap : replaced) pixmap.dispose();
    }

    public void savePixmaps(FileHandle dir) {
        // Writes only the current pair, which is why load reads current.png and
        // currentLighting.png twice.
        PixmapIO.writePNG(dir.child("current.png"), current.getPixmap());
        PixmapIO.writePNG(dir.child("currentLighting.png"), currentLighting.getPixmap());
    }

    /**
     * Records an action built elsewhere without drawing it, with the same redo clearing and
     * 40-entry cap as beginAction.
     */
    public void addAction(Action action) {
        for (int i = 0; i < redoStack.size(); i++) redoStack.get(i).dispose();
        redoStack.clear();

        actions.add(action);

        if (actions.size() > MAX_ACTIONS) {
            actions.get(0).dispose();
            actions.remove(0);
        }
    }
}
