/*
 * Holds six editable 7×2 colour palettes for the drawing screen, lets the user pick, edit and
 * reset swatches, and draws the swatch strip plus a preview of the current colour. DrawingScene
 * touch events reach touchDown, touchUp and touchDragged. While the big palette is open they go to
 * BigPalette, and its colour is written back through setColor into the selected swatch. Otherwise
 * they hit the buttons and the swatch grid. The static YPOS is the shared vertical offset, and
 * buttons only follow a change to it after resize. render and renderPicker switch between
 * SpriteBatch and ShapeRenderer, so they expect the batch to be begun and leave it begun.
 */
package com.jalrabex.malowanki.game.scenes.drawing;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.jalrabex.malowanki.game.Utils;
import com.jalrabex.malowanki.game.scenes.Button;
import com.jalrabex.malowanki.game.scenes.Dialog;
import com.jalrabex.malowanki.game.scenes.SceneManager;

public class Palette {

    static final int HEIGHT = 100;
    private static final int Y_POS_MARGIN = 20;

    /**
     * Shared vertical offset, also read by PatternsMenu. Buttons take it at construction, and
     * resize re-applies it.
     */
    static int YPOS;

    /**
     * True while BigPalette is open. Touches are then forwarded to it instead of the strip.
     */
    private boolean extended;

    private Color color = new Color();

    private int currentPalette = 0;
    /**
     * Together with currentColorPaletteIndex this names the slot that setColor overwrites and that
     * render marks with the selector.
     */
    private int currentColorIndex = 0;
    private int currentColorPaletteIndex = 0;

    private float anim = 0;
    private float animPos = 0;
    /**
     * Scratch colour reused each frame to feed packed ints to the ShapeRenderer without
     * allocating.
     */
    private Color col = new Color();

    private static final int colorsX = 7;
    private static final int colorsY = 2;

    private static final int palettesCount = 6;

    /**
     * Default packed RGBA8888 swatches, 14 per palette. Index j + i*colorsX puts row i=0 on top.
     * Nothing writes here, so reset can copy from it.
     */
    private final int[][] colors = {

            {
                    0xFFFFFFFF, 0xF7CB06FF, 0xFF6500FF, 0xB16400FF, 0xFF0000FF, 0xC801AEFF, 0x8C00FFFF,
                    0xFFFF02FF, 0x97DF00FF, 0x00A300FF, 0x2F9AFDFF, 0x0000FFFF, 0x960000FF, 0x000000FF
            },
            {
                    0xFFCBBEFF, 0xE8B69CFF, 0xFFCAB8FF, 0xFFB3ABFF, 0xF9C1B4FF, 0xFFC088FF, 0xFCA88BFF,
                    0xFFF5E2FF, 0xFFECC6FF, 0xFFD99EFF, 0xEFC07FFF, 0xE8AF5AFF, 0xD19247FF, 0xB77E38FF
            },
            {
                    0xDF0000FF, 0xF8AF19FF, 0xE2EFD4FF, 0x80C342FF, 0x2A3283FF, 0x02B7DDFF, 0xEF8031FF,
                    0xF7DE09FF, 0xE85C47FF, 0xE2287DFF, 0x956B29FF, 0x008C00FF, 0x9056BDFF, 0x4095FFFF
            },
            {
                    0x02B7DDFF, 0xF56DAFFF, 0xE5528BFF, 0xD6769FFF, 0xCD0861FF, 0xBD0081FF, 0x91003EFF,
                    0x70C5FEFF, 0x4095FFFF, 0x2262F8FF, 0x8696F8FF, 0xA728F3FF, 0x6F09C5FF, 0x4B0FEBFF
            },
            {
                    0x00C1F0FF, 0x71C9BFFF, 0xA0A2A7FF, 0xF05B72FF, 0xCEECF9FF, 0xFFED97FF, 0xAFDFE9FF,
                    0xDA1F3FFF, 0xFFDE1AFF, 0xB9E1D5FF, 0xA0622DFF, 0xC7DD74FF, 0xD4D5D4FF, 0xEF6545FF
            },
            {
                    0xFCEB98FF, 0x7FCAA5FF, 0xAADEF1FF, 0xFBB57FFF, 0xDB7ADDFF, 0xBD0081FF, 0xF38725FF,
                    0x2E3B39FF, 0x918B8DFF, 0xED247CFF, 0xD4DE4EFF, 0x98A1EEFF, 0x0078ADFF, 0xAE4A32FF
            }

    };

    /**
     * Editable copy of colors that setColor changes, so custom colours persist per swatch until
     * reset.
     */
    private int[][] currentColorsPalette = new int[palettesCount][colorsX * colorsY];
    private int currentColor = colors[0][0];

    SceneManager manager;

    public int getCurrentColor() {
        return currentColor;
    }

    private TextureAtlas.AtlasRegion selectedColorFrame;
    private TextureAtlas.AtlasRegion basicColorFrame;
    private TextureAtlas.AtlasRegion background;
    private TextureAtlas.AtlasRegion close;

    /**
     * Returns true when the touch is consumed. In extended mode every touch is consumed. In
     * collapsed mode only a swatch hit returns true, and button clicks still return false.
     */
    public boolean touchDown(int x, int y) {

        if (manager.drawingScene.patternSet())
            if (arrow.handleClick(x, y))
                return true;

        paletteButton.handleClick(x, y);

        if (extended) {

            bigPalette.touchDown(x, y);
            setColor(bigPalette.getCurrentColor());

        } else {

            pickerButton.handleClick(x, y);
            arrowDownButton.handleClick(x, y);
            arrowUpButton.handleClick(x, y);
            resetButton.handleClick(x, y);

            for (int i = 0; i < colorsY; i++)
                for (int j = 0; j < colorsX; j++)
                    if (Utils.inRect(x, y,
                            98 + j * 50 - i * 26, 51 - i * 45 + YPOS, 42, 43)) {
                        currentColor = currentColorsPalette[currentPalette][j + i
                                * colorsX];
                        currentColorIndex = j + i * colorsX;
                        currentColorPaletteIndex = currentPalette;
                        // Empty hook called after a swatch tap; a subclass can override it.
                        onColorSelected();
                        manager.playButtonClick();
                        return true;
                    }

            return false;
        }

        return true;
    }

    public void touchUp(int x, int y) {
        if (extended) {
            bigPalette.touchUp(x, y);
            setColor(bigPalette.getCurrentColor());
        }
    }

    private TextureRegion paletteButtonActive;
    private TextureRegion paletteButtonInactive;
    private TextureRegion pickerButtonActive;
    private TextureRegion pickerButtonInactive;
    private TextureRegion arrowDownActive;
    private TextureRegion arrowDownInactive;
    private TextureRegion arrowUpActive;
    private TextureRegion arrowUpInactive;

    private Button paletteButton;
    private Button pickerButton;
    private Button arrowUpButton;
    private Button arrowDownButton;

    /**
     * Greys out the up arrow on the first palette and the down arrow on the last, matching the
     * clamping in their click handlers.
     */
    private void updateArrowBtns() {
        if (currentPalette == 0)
            arrowUpButton.texture(arrowUpInactive);
        else
            arrowUpButton.texture(arrowUpActive);
        if (currentPalette == palettesCount - 1)
            arrowDownButton.texture(arrowDownInactive);
        else
            arrowDownButton.texture(arrowDownActive);
    }

    private void animUp() {
        anim += 1;
        animPos -= 100;
    }

    private void animDown() {
        anim -= 1;
        animPos += 100;
    }

    private TextureRegion paletteSelector;
    private BigPalette bigPalette;

    public void closeExtendedPalette() {
        extended = false;
    }

    /**
     * Seeds BigPalette with the current colour so editing starts from the selected swatch.
     */
    public void showExtendedPalette() {
        extended = true;
        bigPalette.setCurrentColor(currentColor);

    }

    Palette(SceneManager manager, final DrawingScene drawingScene) {

        // Copies the defaults so edits never touch colors.
        for (int i = 0; i < palettesCount; i++)
            System.arraycopy(colors[i], 0, currentColorsPalette[i], 0,
                    colorsX * colorsY);

        final TextureAtlas atlas = manager.atlas;
        this.manager = manager;
        selectedColorFrame = atlas.findRegion("selected_color_frame1");
        basicColorFrame = atlas.findRegion("basic_color_frame");
        background = atlas.findRegion("palette_background");

        close = atlas.findRegion("close");

        paletteButtonActive = atlas.findRegion("large_palette_btn_active");
        paletteButtonInactive = atlas.findRegion("large_palette_btn");

        pickerButtonActive = atlas.findRegion("picker_btn_active");
        pickerButtonInactive = atlas.findRegion("picker_btn");

        arrowDownActive = atlas.findRegion("arrow_down");
        arrowDownInactive = atlas.findRegion("arrow_down_inactive");

        arrowUpActive = atlas.findRegion("arrow_up");
        arrowUpInactive = atlas.findRegion("arrow_up_inactive");

        paletteSelector = atlas.findRegion("palette_color_selector");

        // Positions use YPOS as it is at construction; resize moves them later.
        paletteButton = new Button(manager) {
            @Override
            public void onClick() {
                if (extended)
                    closeExtendedPalette();
                else
                    showExtendedPalette();
            }
        }.texture(paletteButtonInactive).setPos(545, YPOS + 3);

        // Closes the big palette, then sets the button texture from isPickerOn() after
        // turnOnPicker has run.
        pickerButton = new Button(manager) {
            @Override
            public void onClick() {
                closeExtendedPalette();
                drawingScene.turnOnPicker();
                if (drawingScene.isPickerOn())
                    pickerButton.texture(pickerButtonActive);
                else
                    pickerButton.texture(pickerButtonInactive);
            }
        }.texture(pickerButtonInactive).setPos(545, YPOS + 50);

        arrowUpButton = new Button(manager) {
            @Override
            public void onClick() {
                // Clamped at 0, so a click on the greyed arrow keeps the palette. Switching always
                // selects the first swatch of the new palette.
                currentPalette = Math.max(0, currentPalette - 1);
                currentColor = currentColorsPalette[currentPalette][0];
                currentColorIndex = 0;
                currentColorPaletteIndex = currentPalette;
                updateArrowBtns();
            }
        }.texture(arrowUpInactive).setPos(473, YPOS + 50);

        arrowDownButton = new Button(manager) {
            @Override
            public void onClick() {
                currentPalette = Math.min(currentPalette + 1, palettesCount - 1);
                currentColor = currentColorsPalette[currentPalette][0];
                currentColorIndex = 0;
                currentColorPaletteIndex = currentPalette;
                updateArrowBtns();
            }
        }.texture(arrowDownActive).setPos(473, YPOS + 3);

        patternTextures = manager.patterns;
        icon = patternTextures[0];

        // Only reached from touchDown while a pattern is set. Its position is only set in resize.
        arrow = new Button(manager) {
            @Override
            public void onClick() {
                if (manager.drawingScene.patternMenuUp)
                    manager.drawingScene.hideBottomPatternsMenu();
                else
                    manager.drawingScene.showBottomPatternsMenu();
            }
        };
        arrow.texture(atlas.findRegion("selected_color_frame2"));

        resetButton = new Button(manager) {
            @Override
            public void onClick() {
                // On Yes, restores the defaults of the palette currently shown, not all six, and
                // selects its first swatch.
                manager.addScene(new Dialog(manager, "reset_palette_dialog") {

                    @Override
                    public void onYes() {
                        onClose();
                        System.arraycopy(colors[currentPalette], 0, currentColorsPalette[currentPalette], 0, colorsX * colorsY);
                        currentColor = currentColorsPalette[currentPalette][0];
                        currentColorIndex = 0;
                        currentColorPaletteIndex = currentPalette;
                    }

                    @Override
                    public void onNo() {
                        onClose();
                    }
                }.setTypeYesOrNo());
            }
        };
        resetButton.texture(atlas.findRegion("palette_reset"));

        bigPalette = new BigPalette(manager, this);


        // Button callbacks use the final constructor parameter, while touchDown and renderPicker
        // go through manager.drawingScene.
        this.drawingScene = drawingScene;
    }

    private DrawingScene drawingScene;

    public void onColorSelected() {

    }

    private Texture[] patternTextures;
    private Texture icon;

    private Button arrow;
    private Button resetButton;

    public void touchDragged(int x, int y) {
        if (extended) {
            bigPalette.touchDrag(x, y);
            setColor(bigPalette.getCurrentColor());
        }
    }

    /**
     * Ends the batch to draw filled circles, radius 18 with 16 segments, then restarts it for the
     * frames and buttons.
     */
    public void render(SpriteBatch batch, ShapeRenderer renderer) {

        batch.draw(background, 0, YPOS);

        batch.end();
        renderer.begin();
        renderer.set(ShapeRenderer.ShapeType.Filled);
        for (int i = 0; i < colorsY; i++)
            for (int j = 0; j < colorsX; j++) {
                col.set(currentColorsPalette[currentPalette][j + i * colorsX]);
                renderer.setColor(col);
                renderer.circle(119 + j * 50 - i * 26, 73 - i * 45 + YPOS, 18,
                        16);
            }
        renderer.end();

        batch.begin();
        for (int i = 0; i < colorsY; i++)
            for (int j = 0; j < colorsX; j++) {
                // Frames are drawn with row i=0 at the bottom, so the index is flipped. For
                // currentColorIndex 3 (top row), i=1 gives 7*0+3=3, and the selector is drawn at y
                // 5+YPOS+45. The selector only shows while its palette is visible.
                if (currentPalette == currentColorPaletteIndex
                        && colorsX * (colorsY - i - 1) + j == currentColorIndex)
                    batch.draw(paletteSelector, 70 + j * 50 + i * 26, 5 + YPOS
                            + i * 45);
                batch.draw(basicColorFrame, 66 + j * 50 + i * 26, 3 + YPOS + i
                        * 45);
            }

        // Texture is chosen each frame from extended rather than in the click handler.
        if (extended)
            paletteButton.texture(paletteButtonActive);
        else
            paletteButton.texture(paletteButtonInactive);

        paletteButton.render(batch);
        pickerButton.render(batch);
        arrowDownButton.render(batch);
        arrowUpButton.render(batch);
        resetButton.render(batch);

        // Drawn last so it covers the strip.
        if (extended) {
            bigPalette.render(batch, renderer);
        }
    }

    /**
     * With a pattern set, draws the pattern tinted with the current colour. Otherwise draws a
     * filled 56×86 rectangle under a frame, which again requires ending and restarting the batch.
     */
    public void renderPicker(SpriteBatch batch, ShapeRenderer renderer) {
        if (manager.drawingScene.patternSet()) {


            color.set(currentColor);
            icon = patternTextures[manager.drawingScene.currentPattern];
            batch.setColor(color);
            // The last four numbers are texture coordinates. 56 screen pixels span 56*1.3 texels,
            // so the pattern appears at about 1/1.3 of its size. The negative v flips it
            // vertically.
            batch.draw(icon, 7, YPOS + 7, 56, 86, 0, 0, 56f / icon.getWidth()
                    * 1.3f, -86f / icon.getHeight() * 1.3f);
            // Resets the tint so later batch draws are not coloured.
            batch.setColor(1, 1, 1, 1);

            arrow.draw(batch);
        } else {

            batch.end();
            renderer.begin();
            renderer.set(ShapeRenderer.ShapeType.Filled);
            col.set(currentColor);
            renderer.setColor(col);
            renderer.rect(7, YPOS + 7, 56, 86);
            renderer.end();

            batch.begin();
            batch.draw(selectedColorFrame, 5, YPOS + 5);
        }
    }

    /**
     * Writes into the remembered slot even if another palette is shown, then makes the colour
     * current.
     */
    public void setColor(int color) {
        currentColorsPalette[currentColorPaletteIndex][currentColorIndex] = color;
        currentColor = color;
    }

    public void turnOffPicker() {
        pickerButton.texture(pickerButtonInactive);
    }

    /**
     * Must be called after YPOS changes; it also passes the offset on to BigPalette.
     */
    public void resize() {
        paletteButton.setPosY(YPOS + 3);
        pickerButton.setPosY(YPOS + 50);
        arrowDownButton.setPosY(YPOS + 3);
        arrowUpButton.setPosY(YPOS + 50);
        arrow.setPosition(5, YPOS + 5);
        bigPalette.setYPOS(YPOS);
        resetButton.setPosition(416, YPOS + 3);
    }

    public void hide() {
        extended = false;
    }


}
