/*
 * Draws an extended colour picker: a hue and saturation field, a side bar that shades the chosen
 * hue from full to low brightness, and a close button that asks the owning Palette to close it.
 * The field image is filled once in the constructor, while the bar pixmap is recoloured and
 * re-uploaded whenever the cursor moves or a colour is set. Touch handlers share the state field:
 * touchDown decides which area owns the gesture, touchDrag moves only that marker, and touchUp
 * applies the last position and clears it.
 */
package com.jalrabex.malowanki.game.scenes.drawing;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.Utils;
import com.jalrabex.malowanki.game.scenes.Button;
import com.jalrabex.malowanki.game.scenes.SceneManager;

/**
 * Class is responsible for rendering and controlling extended color palette
 */
public class BigPalette {
    private static final int PALETTE_WIDTH = 514;
    private static final int PALETTE_HEIGHT = 305;

    private static final int PALETTE_BAR_WIDTH = 40;

    private static final int paletteOffsetX = 76;
    private static final int paletteOffsetY = 129;

    private static final int barOffsetX = 12;
    private static final int barOffsetY = 129;

    private Button closeBtn;

    /**
     * Which marker the current gesture drags: RIGHT is the field cursor, LEFT the bar marker, NONE
     * means neither is claimed.
     */
    enum State {NONE, RIGHT, LEFT}
    private State state = State.NONE;

    /**
     * posx and posy are the cursor offset from the field origin, clamped to 0..514 and 0..305;
     * bary is the bar marker offset, kept within 0..304 by touch input.
     */
    private int posx, posy;
    private int bary;
    private MyPixmap bigPalette = new MyPixmap(PALETTE_WIDTH, PALETTE_HEIGHT, Pixmap.Format.RGBA8888);
    private MyPixmap barPixmap;

    private Texture paletteTexture;
    private Texture barTexture;

    private TextureRegion paletteFrame;
    private TextureRegion palettePicker;

    private TextureRegion barFrame;
    private TextureRegion barPicker;

    private int YPOS = 0;

    public BigPalette(final SceneManager manager, final Palette palette) {
        // Column x gets hue x*360/514 and row y saturation (305-y)/305 at full value, so x 257, y
        // 0 is hue 180 with saturation 1.
        for (int y = 0; y < PALETTE_HEIGHT; ++y) {
            for (int x = 0; x < PALETTE_WIDTH; ++x) {
                bigPalette.drawPixel(x, y, Utils.HSV2RGB((x * 1.0 * 360) / PALETTE_WIDTH, (PALETTE_HEIGHT - y) * 1.0 / PALETTE_HEIGHT, 1));
            }
        }

        paletteTexture = new Texture(bigPalette.getPixmap());

        barPixmap = new MyPixmap(PALETTE_BAR_WIDTH, PALETTE_HEIGHT, Pixmap.Format.RGBA8888);
        // The bar texture must exist before updateBar, which draws the recoloured pixmap into it.
        barTexture = new Texture(barPixmap.getPixmap());

        updateBar();

        TextureAtlas atlas = manager.atlas;
        paletteFrame = atlas.findRegion("palette_frame_right");
        palettePicker = atlas.findRegion("palette_picker_right");

        barFrame = atlas.findRegion("palette_frame_left");
        barPicker = atlas.findRegion("palette_frame_left_selector");

        // Placed 10 px above the field's top edge: with YPOS 0 that is 129 + 305 + 10 = 444.
        closeBtn = new Button(manager) {
            @Override
            public void onClick() {
                palette.closeExtendedPalette();
            }
        }.texture(atlas.findRegion("close_palette")).setPos(542,
                YPOS + paletteOffsetY + PALETTE_HEIGHT + 10);
    }

    /**
     * Only the close button stores a position; everything else reads YPOS when drawn or
     * hit-tested.
     */
    public void setYPOS(int YPOS) {
        this.YPOS = YPOS;
        this.closeBtn.setPosY(YPOS + paletteOffsetY + PALETTE_HEIGHT + 10);
    }

    public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        int paletteAdjustX = palettePicker.getRegionWidth() / 2;
        int paletteAdjustY = palettePicker.getRegionHeight() / 2;

        batch.draw(paletteTexture, paletteOffsetX, YPOS + paletteOffsetY);
        batch.draw(paletteFrame, paletteOffsetX - 8, YPOS + paletteOffsetY - 9);
        batch.draw(palettePicker, paletteOffsetX + posx - paletteAdjustX, YPOS + paletteOffsetY + posy - paletteAdjustY);

        batch.draw(barTexture, barOffsetX, YPOS + barOffsetY);
        batch.draw(barFrame, barOffsetX - 7, YPOS + barOffsetY - 9);
        // The -9 and +9 cancel, so the bar picker is centred vertically on bary.
        batch.draw(barPicker, barOffsetX - 10, YPOS + barOffsetY - 9 + bary - barPicker.getRegionHeight() / 2 + 9);

        closeBtn.render(batch);
    }

    /**
     * moveCursor runs first and may claim the gesture, so a touch inside both hit areas goes to
     * the field; the close button sees every press.
     */
    public void touchDown(int x, int y) {
        moveCursor(x, y);
        if (state == State.NONE) {
            moveBar(x, y);
        }
        closeBtn.handleClick(x, y);
    }

    public void touchUp(int x, int y) {
        if (state == State.RIGHT) {
            moveCursor(x, y);
        }
        if (state == State.LEFT) {
            moveBar(x, y);
        }
        state = State.NONE;
    }

    public void touchDrag(int x, int y) {
        if (state == State.RIGHT) {
            moveCursor(x, y);
        }
        if (state == State.LEFT) {
            moveBar(x, y);
        }
    }

    /**
     * The hit area is the field grown by 20 px per side, tested at the touch shifted by half the
     * picker size. Once RIGHT is set the cursor follows the touch even outside it, clamped to the
     * field edges. The bar is rebuilt on every call, moved or not.
     */
    private void moveCursor(int x, int y) {
        int adjustX = palettePicker.getRegionWidth() / 2;
        int adjustY = palettePicker.getRegionHeight() / 2;

        if (Utils.inRect(x + adjustX, y + adjustY, paletteOffsetX - 20, YPOS + paletteOffsetY - 20, PALETTE_WIDTH + 40, PALETTE_HEIGHT + 40)) {
            state = State.RIGHT;
        }

        if (state == State.RIGHT) {
            posx = Math.min(PALETTE_WIDTH, Math.max(0, x - paletteOffsetX + adjustX));
            posy = Math.min(PALETTE_HEIGHT, Math.max(0, y - paletteOffsetY - YPOS + adjustY));
        }

        updateBar();
    }

    /**
     * A touch with x in -8..92 and y from 20 px below to 40 px above the bar claims it; with YPOS
     * 0 that is y 109..474, and y 200 sets bary 71.
     */
    private void moveBar(int x, int y) {
        if (state == State.LEFT) {
            bary = Math.min(PALETTE_HEIGHT - 1, Math.max(0, y - barOffsetY - YPOS));
        }

        if (x >= -8 && x <= 92
                && y >= barOffsetY + YPOS - 20 && y <= barOffsetY + YPOS + PALETTE_HEIGHT + 40) {
            state = State.LEFT;
            bary = Math.min(PALETTE_HEIGHT - 1, Math.max(0, y - barOffsetY - YPOS));
        }
    }

    /**
     * Row y gets the cursor's hue and saturation with value (305-y)/305, so row 0 is brightest.
     */
    private void updateBar() {
        for (int y = 0; y < PALETTE_HEIGHT; ++y) {
            int color = Utils.HSV2RGB((posx * 1.0 * 360) / PALETTE_WIDTH, posy * 1.0 / PALETTE_HEIGHT, (PALETTE_HEIGHT - y) * 1.0 / PALETTE_HEIGHT);
            for (int x = 0; x < PALETTE_BAR_WIDTH; ++x) {
                barPixmap.drawPixel(x, y, color);
            }
        }
        barTexture.draw(barPixmap.getPixmap(), 0, 0);
    }

    /**
     * Example: bary 100 reads row 205, whose value is 100/305, so marker height maps to
     * brightness.
     */
    public int getCurrentColor() {
        // The row is flipped against bary; bary 0 reads the last row.
        return barPixmap.getPixel(0, Math.min(PALETTE_HEIGHT - 1, PALETTE_HEIGHT - bary));
    }

    /**
     * Value 1 gives bary 305, which getCurrentColor reads as row 0, the brightest row.
     */
    public void setCurrentColor(int color) {
        Vector3 hsv = Utils.RGB2HSV(color);
        // Inverse of the palette mapping: hue 180 gives posx 257.
        posx = (int) (PALETTE_WIDTH * (hsv.x / 360));
        posy = (int) (PALETTE_HEIGHT * hsv.y);
        bary = (int) (PALETTE_HEIGHT * hsv.z);
        updateBar();
    }
}
