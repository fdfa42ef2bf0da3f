/*
 * Builds and runs the toolbar along the top of the drawing scene. It holds tool buttons that set
 * the tool read through getCurrentTool, and two expandable groups whose sub-buttons pick the
 * brush-type and lighting tools. It also holds toggles for mode, pattern and zoom, buttons for
 * home, save, undo, redo and clearing the picture, and a size slider read through getCurrentSize.
 * Clicks come in through handleClick, which offers them to the buttons, while touch events go only
 * to the slider. Each tool choice runs deactivateButtons before marking its own button, so only
 * one of the five tool buttons is highlighted at a time. Zoom mode, flipped by toggleZoomMode,
 * locks the tool buttons, greys the action buttons and blocks the slider until it is turned off.
 */
package com.jalrabex.malowanki.game.scenes.drawing;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.jalrabex.malowanki.game.Callback;
import com.jalrabex.malowanki.game.Share;
import com.jalrabex.malowanki.game.scenes.Button;
import com.jalrabex.malowanki.game.scenes.Dialog;
import com.jalrabex.malowanki.game.scenes.SceneManager;

public class UpperMenu {
    /**
     * Height of the bar: the background is drawn from virtualScreenHeight - HEIGHT up to the top,
     * and resize places the tool row 6 units above that bottom edge.
     */
    static final int HEIGHT = 138;
    static int YPOS;
    /**
     * True while zoomed in; handleClick and toggleZoomMode both branch on it.
     */
    private boolean zoomMode = false;

    TextureAtlas.AtlasRegion background, separator;
    ToolButton fillButton;
    ToolButton brushesButtons;
    ToolButton lightingButtons;
    ToolButton eraserButton, stampsButton;
    ToolButton modeButton, patternButton, zoomButton;
    Button brushButton, pencilButton, crayonButton, sprayButton;
    Button lightButton, shadowButton;
    Button homeButton, saveButton, undoButton, redoButton;
    Button bucketButton;

    DrawingScene drawingScene;
    SceneManager manager;
    Slider slider;
    /**
     * Tool picked by the last tool button or sub-button click and returned by getCurrentTool; the
     * stamps button sets STAMP here too.
     */
    Tool tool;

    UpperMenu(TextureAtlas atlas, final Share share, final Canvas canvas, SceneManager sceneManager, final DrawingScene drawingScene) {
        // FILL matches fillButton, which is the button marked active right after it is built.
        tool = Tool.FILL;
        manager = sceneManager;
        this.drawingScene = drawingScene;

        background = atlas.findRegion("upper_menu_background");

        // Each plain tool button calls deactivateButtons before setActive, so it becomes the only
        // highlighted tool and both groups close. Every painting tool also hides the stamps menu.
        fillButton = new ToolButton(0, SceneManager.virtualScreenHeight + HEIGHT - 6, sceneManager, false) {
            @Override
            public void onClick() {
                tool = Tool.FILL;
                deactivateButtons();
                setActive();
                drawingScene.hideBottomStampsMenu();
            }
        }.setTexture(atlas.findRegion("fill_icon"));
        fillButton.setActive();

        TextureRegion tex = atlas.findRegion("brush_icon");
        // The brush icon's width spaces every tool slot across the bar (slot k sits at offset *
        // k), and its height stacks the sub-buttons below their group; the same two sizes are used
        // for every icon.
        int offset = tex.getRegionWidth();
        int offsetY = tex.getRegionHeight();

        // An expandable group: a click only opens or closes its list, and the tool changes only
        // when one of the sub-buttons added below is clicked.
        brushesButtons = new ToolButton(offset, SceneManager.virtualScreenHeight + HEIGHT - 6, sceneManager, true) {
            @Override
            public void onClick() {
                if (brushesButtons.isExpanded()) {
                    collapse();
                } else {
                    expand();
                }
            }
        };
        brushesButtons.setTexture(tex);

        lightingButtons = new ToolButton(offset * 2, SceneManager.virtualScreenHeight + HEIGHT - 6, sceneManager, true) {
            @Override
            public void onClick() {
                if (lightingButtons.isExpanded()) {
                    collapse();
                } else {
                    expand();
                }
            }
        };
        lightingButtons.setTexture(atlas.findRegion("light_icon"));

        eraserButton = new ToolButton(offset * 3, SceneManager.virtualScreenHeight + HEIGHT - 6, sceneManager, false) {
            @Override
            public void onClick() {
                tool = Tool.ERASER;
                deactivateButtons();
                setActive();
                drawingScene.hideBottomStampsMenu();
            }
        }.setTexture(atlas.findRegion("eraser_icon"));

        // Unlike the other tools, this one opens the stamps menu instead of hiding it.
        stampsButton = new ToolButton(offset * 4, SceneManager.virtualScreenHeight + HEIGHT - 6, sceneManager, false) {
            @Override
            public void onClick() {
                tool = Tool.STAMP;
                drawingScene.showBottomStampsMenu();
                deactivateButtons();
                setActive();
            }
        }.setTexture(atlas.findRegion("stamps_icon"));

        // Mode, pattern and zoom are toggles that deactivateButtons leaves alone, so their pressed
        // state survives tool changes.
        modeButton =  new ToolButton(offset * 5, SceneManager.virtualScreenHeight + HEIGHT - 6, sceneManager, false) {
            @Override
            public void onClick() {
                drawingScene.toggleMode();
                toggleActive();
            }
        }.setTexture(atlas.findRegion("full_part_icon")).setSecondaryTexture(atlas.findRegion("full_part_pressed_icon"));

        patternButton = new ToolButton(offset * 6, SceneManager.virtualScreenHeight + HEIGHT - 6, sceneManager, false) {
            @Override
            public void onClick() {
                // After the toggle, the pattern menu is closed if patternSet reports that no
                // pattern is set.
                toggleActive();
                drawingScene.togglePattern();
                if (!drawingScene.patternSet()) drawingScene.hideBottomPatternsMenu();
            }
        }.setTexture(atlas.findRegion("pattern_icon")).setSecondaryTexture(atlas.findRegion("pattern_icon_pressed"));

        zoomButton = new ToolButton(offset * 7, SceneManager.virtualScreenHeight + HEIGHT - 6, sceneManager, false) {
            @Override
            public void onClick() {
                // Flips the button, the canvas zoom and this menu's lock state together; resetZoom
                // later undoes only the menu part.
                toggleActive();
                canvas.toggleZoomMode();
                toggleZoomMode();
            }
        }.setTexture(atlas.findRegion("zoom_icon")).setSecondaryTexture(atlas.findRegion("zoom_icon_pressed"));

        // Each sub-button sets its tool, closes both groups, marks its owning group active and
        // puts its own icon on the group button, so the bar shows which tool of the group is
        // chosen. The first sub-button sits on the group's own spot, and each later one sits one
        // icon height lower: pencil one step, crayon two, spray three.
        brushButton = new Button(manager) {
            @Override
            public void onClick() {
                tool = Tool.BRUSH;
                deactivateButtons();
                brushesButtons.setActive();
                brushesButtons.setTexture(atlas.findRegion("brush_icon"));
                brushesButtons.collapse();
                drawingScene.hideBottomStampsMenu();
            }
        }.setPos(offset, SceneManager.virtualScreenHeight + HEIGHT - 6).texture(tex);
        pencilButton = new Button(sceneManager) {
            @Override
            public void onClick() {
                tool = Tool.PENCIL;
                deactivateButtons();
                brushesButtons.setActive();
                brushesButtons.setTexture(atlas.findRegion("pencil_icon"));
                brushesButtons.collapse();
                drawingScene.hideBottomStampsMenu();
            }
        }.setPos(offset, SceneManager.virtualScreenHeight + HEIGHT - 6 - offsetY).texture(atlas.findRegion("pencil_icon"));
        crayonButton = new Button(sceneManager) {
            @Override
            public void onClick() {
                tool = Tool.CRAYON;
                deactivateButtons();
                brushesButtons.setActive();
                brushesButtons.setTexture(atlas.findRegion("crayon_icon"));
                brushesButtons.collapse();
                drawingScene.hideBottomStampsMenu();
            }
        }.setPos(offset, SceneManager.virtualScreenHeight + HEIGHT - 6 - offsetY * 2).texture(atlas.findRegion("crayon_icon"));
        sprayButton = new Button(sceneManager) {
            @Override
            public void onClick() {
                tool = Tool.SPRAY;
                deactivateButtons();
                brushesButtons.setActive();
                brushesButtons.setTexture(atlas.findRegion("spray_icon"));
                brushesButtons.collapse();
                drawingScene.hideBottomStampsMenu();
            }
        }.setPos(offset, SceneManager.virtualScreenHeight + HEIGHT - 6 - offsetY * 3).texture(atlas.findRegion("spray_icon"));

        // Lighting sub-buttons work the same way for the lighting group, with light on the group's
        // spot and shadow one step below it.
        lightButton = new Button(sceneManager) {
            @Override
            public void onClick() {
                tool = Tool.LIGHT;
                deactivateButtons();
                lightingButtons.setActive();
                lightingButtons.setTexture(atlas.findRegion("light_icon"));
                lightingButtons.collapse();
                drawingScene.hideBottomStampsMenu();
            }
        }.setPos(offset * 2, SceneManager.virtualScreenHeight + HEIGHT - 6).texture(atlas.findRegion("light_icon"));
        shadowButton = new Button(sceneManager) {
            @Override
            public void onClick() {
                tool = Tool.SHADOW;
                deactivateButtons();
                lightingButtons.setActive();
                lightingButtons.setTexture(atlas.findRegion("shadow_icon"));
                lightingButtons.collapse();
                drawingScene.hideBottomStampsMenu();
            }
        }.setPos(offset * 2, SceneManager.virtualScreenHeight + HEIGHT - 6 - offsetY).texture(atlas.findRegion("shadow_icon"));

        // handleClick here never offers clicks to the sub-buttons directly; they are reached
        // through the group they are registered with.
        brushesButtons.addExpandedTool(brushButton);
        brushesButtons.addExpandedTool(pencilButton);
        brushesButtons.addExpandedTool(crayonButton);
        brushesButtons.addExpandedTool(sprayButton);
        lightingButtons.addExpandedTool(lightButton);
        lightingButtons.addExpandedTool(shadowButton);

        homeButton = new Button(sceneManager) {
            @Override
            public void onClick() {
                // Leaving is deferred to the callback passed to showAd: the scene is hidden and
                // popped only when that callback runs.
                share.showAd(new Callback() {
                    @Override
                    public void call(Object... objects) {
                        drawingScene.hide();
                        manager.popScene();
                    }
                });
            }
        }.texture("home_icon").setPos(0, SceneManager.virtualScreenHeight - 64);
        saveButton = new Button(sceneManager) {
            @Override
            public void onClick() {
                manager.savingManager.saveAs();
            }
        }.texture("save_icon").setPos(83, SceneManager.virtualScreenHeight - 64);
        undoButton = new Button(sceneManager) {
            @Override
            public void onClick() {
                // undo and redo return early on an empty list, so no check is needed here.
                canvas.undoRedoManager.undo();
            }
        }.texture("undo_icon").setPos(178, SceneManager.virtualScreenHeight - 64);
        redoButton = new Button(sceneManager) {
            @Override
            public void onClick() {
                canvas.undoRedoManager.redo();
            }
        }.texture("redo_icon").setPos(253, SceneManager.virtualScreenHeight - 64);

        bucketButton = new Button(sceneManager) {
            @Override
            public void onClick() {
                // Asks for confirmation first; only OK wipes the undo and redo history, resets
                // both pixmap pairs and removes the stamps before the dialog closes.
                manager.addScene(new Dialog(manager, "bucket_dialog") {
                    @Override
                    public void onOk() {
                        canvas.undoRedoManager.clear();
                        canvas.clearStamps();
                        onClose();
                    }
                }.setTypeOk());
            }
        }.texture("clear_all").setPos(331, SceneManager.virtualScreenHeight - 64);
        separator = atlas.findRegion("separator");
        slider = new Slider(manager);
    }

    /**
     * Clears the highlight of the five tool buttons and closes both groups; mode, pattern and zoom
     * keep their state.
     */
    public void deactivateButtons() {
        fillButton.setNotActive();
        brushesButtons.setNotActive();
        lightingButtons.setNotActive();
        brushesButtons.collapse();
        lightingButtons.collapse();
        eraserButton.setNotActive();
        stampsButton.setNotActive();
    }

    public Tool getCurrentTool() {
        return tool;
    }

    public void render(SpriteBatch batch) {
        // Expanded lists are drawn before the background so that, where they overlap the bar, the
        // bar and its buttons paint over them; the call order here is the draw order.
        brushesButtons.renderExt(batch);
        lightingButtons.renderExt(batch);

        batch.draw(background, 0, SceneManager.virtualScreenHeight - HEIGHT);

        fillButton.render(batch);
        brushesButtons.render(batch);
        lightingButtons.render(batch);
        eraserButton.render(batch);
        stampsButton.render(batch);
        modeButton.render(batch);
        patternButton.render(batch);
        zoomButton.render(batch);
        
        homeButton.render(batch);
        saveButton.render(batch);
        undoButton.render(batch);
        redoButton.render(batch);

        bucketButton.render(batch);
        // The separators sit at fixed x positions: 162 falls between save (83) and undo (178), and
        // 410 comes after the clear button (331), so they have to move with those buttons.
        batch.draw(separator, 162, SceneManager.virtualScreenHeight - 50);
        batch.draw(separator, 410, SceneManager.virtualScreenHeight - 50);

        slider.render(batch);
    }

    private void toggleZoomMode() {
        // Branches on the state before the flip at the end. Leaving zoom unlocks the tool buttons,
        // restores the normal action icons and unblocks the slider, and entering does the reverse.
        // Save, undo, redo and clear only get blocked textures here; what actually stops them is
        // the early return in handleClick. The zoom button is never locked, so it can always
        // switch zoom back off.
        if (zoomMode) {
            drawingScene.zoomOff();
            fillButton.unlock();
            brushesButtons.unlock();
            lightingButtons.unlock();
            eraserButton.unlock();
            stampsButton.unlock();
            modeButton.unlock();
            patternButton.unlock();
            saveButton.texture("save_icon");
            undoButton.texture("undo_icon");
            redoButton.texture("redo_icon");
            bucketButton.texture("clear_all");
            slider.unblock();
        } else {
            drawingScene.zoomOn();
            fillButton.lock();
            brushesButtons.lock();
            lightingButtons.lock();
            eraserButton.lock();
            stampsButton.lock();
            modeButton.lock();
            patternButton.lock();
            saveButton.texture("save_icon_blocked");
            undoButton.texture("undo_icon_blocked");
            redoButton.texture("redo_icon_blocked");
            bucketButton.texture("clear_all_blocked");
            slider.block();
        }
        zoomMode = !zoomMode;
    }

    public boolean handleClick(int x, int y) {
        boolean used = false;

        // Uses |= rather than || so every button still sees the click after another has taken it;
        // the result is true if any of them did.
        used |= homeButton.handleClick(x, y);
        used |= zoomButton.handleClick(x, y);

        // only home and zoom respond while zoomed in
        if (zoomMode) return used;

        used |= fillButton.handleClick(x, y);
        used |= brushesButtons.handleClick(x, y);
        used |= lightingButtons.handleClick(x, y);
        used |= eraserButton.handleClick(x, y);
        used |= stampsButton.handleClick(x, y);
        used |= modeButton.handleClick(x, y);
        used |= patternButton.handleClick(x, y);

        used |= saveButton.handleClick(x, y);
        used |= undoButton.handleClick(x, y);
        used |= redoButton.handleClick(x, y);
        used |= bucketButton.handleClick(x, y);

        return used;
    }

    public float getCurrentSize() {
        return slider.getSize();
    }

    public void resize() {
        // Recomputes every y from the current virtualScreenHeight; with HEIGHT 138, the tool row
        // sits at virtualScreenHeight - 132.
        fillButton.y = SceneManager.virtualScreenHeight - HEIGHT + 6;
        brushesButtons.y = SceneManager.virtualScreenHeight - HEIGHT + 6;
        lightingButtons.y = SceneManager.virtualScreenHeight - HEIGHT + 6;
        eraserButton.y = SceneManager.virtualScreenHeight - HEIGHT + 6;
        stampsButton.y = SceneManager.virtualScreenHeight - HEIGHT + 6;
        modeButton.y = SceneManager.virtualScreenHeight - HEIGHT + 6;
        patternButton.y = SceneManager.virtualScreenHeight - HEIGHT + 6;
        zoomButton.y = SceneManager.virtualScreenHeight - HEIGHT + 6;

        // brushButton's height is the step between all stacked sub-buttons, for both groups.
        int offset = (int)brushButton.getHeight();
        brushButton.setPosY(SceneManager.virtualScreenHeight - HEIGHT + 6);
        pencilButton.setPosY(SceneManager.virtualScreenHeight - HEIGHT + 6 - offset);
        crayonButton.setPosY(SceneManager.virtualScreenHeight - HEIGHT + 6 - offset * 2);
        sprayButton.setPosY(SceneManager.virtualScreenHeight - HEIGHT + 6 - offset * 3);
        lightButton.setPosY(SceneManager.virtualScreenHeight - HEIGHT + 6);
        shadowButton.setPosY(SceneManager.virtualScreenHeight - HEIGHT + 6 - offset);
        homeButton.setPosY(SceneManager.virtualScreenHeight - 64);
        saveButton.setPosY(SceneManager.virtualScreenHeight - 64);
        undoButton.setPosY(SceneManager.virtualScreenHeight - 64);
        redoButton.setPosY(SceneManager.virtualScreenHeight - 64);
        bucketButton.setPosY(SceneManager.virtualScreenHeight - 64);
        slider.resize();
    }

    public void dispose() {
    }

    public void resetZoom() {
        // Leaves zoom mode only if it is on, so a second call changes nothing but the highlight,
        // which it clears. The canvas zoom is not touched here; only drawingScene.zoomOff runs
        // through toggleZoomMode.
        if (zoomMode) toggleZoomMode();
        zoomButton.setNotActive();
    }

    public void touchUp(int screenX, int screenY) {
        // Touch events go to the slider alone; the buttons get their input through handleClick.
        slider.touchUp(screenX, screenY);
    }

    public void touchDown(int screenX, int screenY) {
        slider.touchDown(screenX, screenY);
    }

    public void touchDragged(int screenX, int screenY) {
        slider.touchDragged(screenX, screenY);
    }
}
