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

/**
 * Bottom colour bar of the drawing scene: two staggered rows of swatches over several palettes,
 * plus buttons for the large palette, picker, palette paging and reset.
 */
public class Palette {

    static final int HEIGHT = 100;
    private static final int Y_POS_MARGIN = 20;

    /**
     * Shared by Palette and PatternsMenu; after it changes, resize() must run so the buttons
     * follow.
     */
    static int YPOS;

    private boolean extended;

    private Color color = new Color();

    private int currentPalette = 0;
    private int currentColorIndex = 0;
    private int currentColorPaletteIndex = 0;

    private float anim = 0;
    private float animPos = 0;
    private Color col = new Color();

    private static final int colorsX = 7;
    private static final int colorsY = 2;

    private static final int palettesCount = 6;

    /**
     * Factory colours as packed RGBA8888 ints, one row per palette, colorsX * colorsY entries
     * each. They are never written; edits go to currentColorsPalette, and reset copies a row back
     * from here.
     */
    private final int[][] colors = {

            {
                    -1, -137689345, -10157825, -1318846209, -16776961, -939413761, -1946091521,
                    -64769, -1746992897, 10682623, 798686719, 65535, -1778384641, 255
            },
            {
                    -3424513, -390685441, -3491585, -5002241, -104745729, -4159233, -56062977,
                    -662785, -1259777, -2515201, -272596993, -391161089, -778942465, -1216464641
            },
            {
                    -553647873, -122742273, -487598849, -2134686977, 707953663, 45604351, -276811265,
                    -136443393, -396605441, -500662785, -1788139009, 9175295, -1873363457, 1083572223
            },
            {
                    45604351, -177360897, -447575041, -696868865, -855088641, -1124040193, -1862254849,
                    1892024063, 1083572223, 576911615, -2036926209, -1490488321, 1862911487, 1259334655
            },
            {
                    12710143, 1909047295, -1599952897, -262442241, -823330305, -1206273, -1344280065,
                    -635486209, -2221313, -1176381953, -1604178433, -941787905, -724183809, -278575617
            },
            {
                    -51668737, 2143987199, -1428229633, -71991297, -612704769, -1124040193, -209246721,
                    775633407, -1853125121, -316375809, -723628289, -1734217985, 7908863, -1370868993
            }

    };

    /**
     * Editable copy of colors, filled in the constructor. setColor writes into it, so user edits
     * survive paging between palettes.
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
     * Returns true when the touch was used. With the large palette open every touch counts as
     * used, even one outside it.
     */
    public boolean touchDown(int x, int y) {

        if (manager.drawingScene.patternSet())
            if (arrow.handleClick(x, y))
                return true;

        paletteButton.handleClick(x, y);

        if (extended) {

            // The large palette may change its colour on any touch, so the result is written back
            // at once into the selected swatch.
            bigPalette.touchDown(x, y);
            setColor(bigPalette.getCurrentColor());

        } else {

            pickerButton.handleClick(x, y);
            arrowDownButton.handleClick(x, y);
            arrowUpButton.handleClick(x, y);
            resetButton.handleClick(x, y);

            // Hit boxes are 42x43 and sit up and left of the drawn circles, which have radius 18
            // centred at 119 + j*50 - i*26. Row i = 1 is shifted 26 px left and 45 px down.
            // Example: j = 0, i = 1 gives a box at x 72..114.
            for (int i = 0; i < colorsY; i++)
                for (int j = 0; j < colorsX; j++)
                    if (Utils.inRect(x, y,
                            98 + j * 50 - i * 26, 51 - i * 45 + YPOS, 42, 43)) {
                        // Index j + i*colorsX counts row i = 0 first. render checks the same
                        // swatch as colorsX*(colorsY - i - 1) + j, because its drawing loop runs
                        // the rows in the opposite order.
                        currentColor = currentColorsPalette[currentPalette][j + i
                                * colorsX];
                        currentColorIndex = j + i * colorsX;
                        currentColorPaletteIndex = currentPalette;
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
     * Greys out the arrow that would page past the first or last palette; the clicks are clamped
     * anyway.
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

    public void showExtendedPalette() {
        extended = true;
        bigPalette.setCurrentColor(currentColor);

    }

    /**
     * currentColorsPalette must be filled before any button can read from it.
     */
    Palette(SceneManager manager, final DrawingScene drawingScene) {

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

        paletteButton = new Button(manager) {
            @Override
            public void onClick() {
                if (extended)
                    closeExtendedPalette();
                else
                    showExtendedPalette();
            }
        }.texture(paletteButtonInactive).setPos(545, YPOS + 3);

        pickerButton = new Button(manager) {
            @Override
            public void onClick() {
                closeExtendedPalette();
                // turnOnPicker may leave the picker off, so the texture follows isPickerOn()
                // rather than assuming it is on.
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
                // Paging always picks the first swatch of the new palette, and drops the selection
                // made in the old one.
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
                manager.addScene(new Dialog(manager, "reset_palette_dialog") {

                    @Override
                    public void onYes() {
                        onClose();
                        // Resets only the palette now shown, and selects its first swatch. Other
                        // palettes keep their edits.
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


        this.drawingScene = drawingScene;
    }

    private DrawingScene drawingScene;

    /**
     * Hook that does nothing here; it runs after a swatch is tapped in the small palette.
     */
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

    public void render(SpriteBatch batch, ShapeRenderer renderer) {

        batch.draw(background, 0, YPOS);

        // ShapeRenderer and SpriteBatch can't both be active, so the batch is ended here and
        // restarted after the circles.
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
                if (currentPalette == currentColorPaletteIndex
                        && colorsX * (colorsY - i - 1) + j == currentColorIndex)
                    batch.draw(paletteSelector, 70 + j * 50 + i * 26, 5 + YPOS
                            + i * 45);
                // Frames are drawn after the circles so they sit on top of them. Rows run
                // bottom-up here, the reverse of the hit test.
                batch.draw(basicColorFrame, 66 + j * 50 + i * 26, 3 + YPOS + i
                        * 45);
            }

        if (extended)
            paletteButton.texture(paletteButtonActive);
        else
            paletteButton.texture(paletteButtonInactive);

        paletteButton.render(batch);
        pickerButton.render(batch);
        arrowDownButton.render(batch);
        arrowUpButton.render(batch);
        resetButton.render(batch);

        if (extended) {
            bigPalette.render(batch, renderer);
        }
    }

    public void renderPicker(SpriteBatch batch, ShapeRenderer renderer) {
        if (manager.drawingScene.patternSet()) {


            color.set(currentColor);
            icon = patternTextures[manager.drawingScene.currentPattern];
            batch.setColor(color);
            // The negative y scale flips the pattern texture vertically. The 1.3 factor enlarges
            // it past the 56x86 box.
            batch.draw(icon, 7, YPOS + 7, 56, 86, 0, 0, 56f / icon.getWidth()
                    * 1.3f, -86f / icon.getHeight() * 1.3f);
            // Resets the batch tint so later draws are not coloured with the pattern colour.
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
     * Writes into the selected swatch, which may sit in a palette that isn't shown after paging.
     */
    public void setColor(int color) {
        currentColorsPalette[currentColorPaletteIndex][currentColorIndex] = color;
        currentColor = color;
    }

    public void turnOffPicker() {
        pickerButton.texture(pickerButtonInactive);
    }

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
