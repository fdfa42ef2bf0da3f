/*
 * Draws a "category_count" badge with a fixed grey number centred on it, using 22-point bold
 * Arial. The text never changes, so its width is measured once in the constructor.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.jalrabex.malowanki.game.FontManager;

public class CategoryCounter {

    private TextureRegion sheet;
    private MyLabel label;
    private int width;

    CategoryCounter(SceneManager manager, int number) {
        sheet = manager.atlas.findRegion("category_count");
        BitmapFont font = manager.fontManager.getFont(new FontManager.Font("arial_bold.ttf", 22));
        label = new MyLabel(font, "" + number);
        label.setColor(new Color(0xB9B9B9FF));
        width = (int) (new GlyphLayout(font, "" + number).width);
    }

    public void render(SpriteBatch batch, float x, float y) {
        batch.draw(sheet, x, y);
        // Width and region width are ints, so horizontal centring uses integer division: a
        // 60-pixel badge with 25-pixel text gives x + 17.
        label.setPosition(x + (sheet.getRegionWidth() - width) / 2, y + (sheet.getRegionHeight() - label.getHeight()) / 2);
        label.draw(batch, 1);
    }
}
