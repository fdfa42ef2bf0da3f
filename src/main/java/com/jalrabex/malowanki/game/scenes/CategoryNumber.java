/*
 * Draws a "category_nr" badge split in two halves: the left shows the current page number and the
 * right shows the total count. A label for every page, "1" to number, is built and measured up
 * front. setPage then only switches which label render uses, and no text is laid out again per
 * frame.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.jalrabex.malowanki.game.FontManager;

public class CategoryNumber {

    private TextureRegion sheet;
    private MyLabel[] labelLeft;
    private int[] widthLeft;
    private MyLabel labelRight;
    private int widthRight;
    /**
     * Zero-based index into labelLeft. It must stay within 0..number-1, and page 0 shows "1".
     */
    private int page;

    CategoryNumber(SceneManager manager, int page, int number) {
        sheet = manager.atlas.findRegion("category_nr");
        BitmapFont font = manager.fontManager.getFont(new FontManager.Font("arial_bold.ttf", 22));
        this.page = page;
        labelLeft = new MyLabel[number];
        widthLeft = new int[number];
        Color textColor = new Color(0x999999FF);
        for (int i = 0; i < number; i++) {
            labelLeft[i] = new MyLabel(font, "" + (i + 1));
            labelLeft[i].setColor(textColor);
            widthLeft[i] = (int) (new GlyphLayout(font, "" + (i + 1)).width);
        }
        labelRight = new MyLabel(font, "" + number);
        labelRight.setColor(textColor);
        widthRight = (int) (new GlyphLayout(font, "" + number).width);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void render(SpriteBatch batch, float x, float y) {
        batch.draw(sheet, x, y);
        // The label is centred in the left half using integer division. For a 100-pixel region and
        // a 12-pixel label that is x + (50 - 12) / 2 = x + 19. Subtracting 8 before halving places
        // the text 4 units lower on the y axis than exact centring.
        labelLeft[page].setPosition(x + (sheet.getRegionWidth() / 2 - widthLeft[page]) / 2, y + (sheet.getRegionHeight() - labelLeft[page].getHeight() - 8) / 2);
        labelLeft[page].draw(batch, 1);
        // The same centring is applied within the right half, starting at the midpoint x +
        // regionWidth / 2.
        labelRight.setPosition(x + sheet.getRegionWidth() / 2 + (sheet.getRegionWidth() / 2 - widthRight) / 2, y + (sheet.getRegionHeight() - labelRight.getHeight() - 8) / 2);
        labelRight.draw(batch, 1);
    }
}
