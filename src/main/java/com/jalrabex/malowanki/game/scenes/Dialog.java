/*
 * A popup scene drawn over the scene beneath it, showing a message looked up by name and either
 * one button or a yes/no pair. Callers must call one of the setType methods before the dialog is
 * drawn or touched, because render and touchUp read the button labels those methods create.
 * Callers override onOk, onYes or onNo; those callbacks don't close the dialog themselves, so an
 * override calls onClose to remove it from the SceneManager. touchUp checks the close area first,
 * then the button rectangles built from the label positions and measured text widths.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.jalrabex.malowanki.game.FontManager;

public class Dialog extends SimpleScene {

    /**
     * OK is used both for the plain ok button and for the install button.
     */
    private enum Type {
        OK, YES_NO
    }

    String name;

    Type type;

    TextureAtlas.AtlasRegion image;
    TextureAtlas.AtlasRegion btnLeft;
    TextureAtlas.AtlasRegion btnRight;
    TextureAtlas.AtlasRegion btnMiddle;
    TiledDrawable tiledDrawable;
    MyLabel dialogText;
    MyLabel btn1;
    MyLabel btn2;

    /**
     * Rendered text widths measured with GlyphLayout, used both to draw each button around its
     * label and to hit-test it.
     */
    int btn1width;
    int btn2width;

    boolean playClick = true;

    SceneManager sceneManager;
    BitmapFont dialogFont;
    BitmapFont buttonFont;

    /**
     * Bottom-left corner of the frame; the +30 in the constructor moves it 15 units right of
     * centre.
     */
    int x;
    int y;

    public Dialog(SceneManager sceneManager, String name) {
        this.sceneManager = sceneManager;
        this.name = name;

        image = sceneManager.atlas.findRegion("dialog_frame");
        btnLeft = sceneManager.atlas.findRegion("dialog_btn_left");
        btnRight = sceneManager.atlas.findRegion("dialog_btn_right");
        btnMiddle = sceneManager.atlas.findRegion("dialog_btn_middle");
        btnMiddle.getTexture().setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        tiledDrawable = new TiledDrawable(btnMiddle);

        x = (SceneManager.virtualScreenWidth - image.packedWidth + 30) / 2;
        y = (SceneManager.virtualScreenHeight - image.packedHeight) / 2;

        dialogFont = sceneManager.fontManager.getFont(new FontManager.Font("PoetsenOne-Regular.otf", 30));
        buttonFont = sceneManager.fontManager.getFont(new FontManager.Font("PoetsenOne-Regular.otf", 30));

        dialogText = new MyLabel(dialogFont, sceneManager.getString(name));
        dialogText.setColor(new Color(0x2B7BA2FF));
        dialogText.setWidth(340);
        // Centres the message vertically on y + 180 inside the frame.
        dialogText.setPosition(x + 15, y + 80 + 100 - dialogText.getHeight() / 2f);
    }

    public void onClose() {
        sceneManager.deleteScene(this);
    }

    public void onYes() {
    }

    public void onNo() {
    }

    public void onOk() {
    }

    public Dialog setTypeOk() {
        type = Type.OK;
        btn1 = new MyLabel(buttonFont, sceneManager.getString("ok"));
        btn1.setColor(Color.WHITE);
        GlyphLayout gl = new GlyphLayout(buttonFont, sceneManager.getString("ok"));
        btn1width = (int) gl.width;
        // Centres the label horizontally on x + 185 (a 40-unit label starts at x + 165) and
        // vertically in the button strip that starts at y + 35.
        btn1.setPosition(x + 185 - gl.width / 2f, y + 35 + btnMiddle.getRegionHeight() / 2 - btn1.getHeight() / 2f);
        return this;
    }

    public Dialog setTypeYesOrNo() {
        type = Type.YES_NO;
        btn1 = new MyLabel(buttonFont, sceneManager.getString("yes"));
        btn2 = new MyLabel(buttonFont, sceneManager.getString("no"));
        btn1.setColor(Color.WHITE);
        btn2.setColor(Color.WHITE);
        GlyphLayout gl1 = new GlyphLayout(buttonFont, sceneManager.getString("yes"));
        GlyphLayout gl2 = new GlyphLayout(buttonFont, sceneManager.getString("no"));
        btn1width = (int) gl1.width;
        btn2width = (int) gl2.width;
        // The yes label is centred on x + 100 and the no label on x + 270.
        btn1.setPosition(x + 100 - gl1.width / 2f, y + 35 + btnMiddle.getRegionHeight() / 2 - btn1.getHeight() / 2f);
        btn2.setPosition(x + 270 - gl2.width / 2f, y + 35 + btnMiddle.getRegionHeight() / 2 - btn2.getHeight() / 2f);
        return this;
    }

    public Dialog setTypeInstall() {
        type = Type.OK;
        btn1 = new MyLabel(buttonFont, sceneManager.getString("install"));
        btn1.setColor(Color.WHITE);
        GlyphLayout gl = new GlyphLayout(buttonFont, sceneManager.getString("install"));
        btn1width = (int) gl.width;
        btn1.setPosition(x + 185 - gl.width / 2f, y + 35 + btnMiddle.getRegionHeight() / 2 - btn1.getHeight() / 2f);
        return this;
    }

    public Dialog dontPlayClick() {
        playClick = false;
        return this;
    }


    @Override
    public void touchUp(int x, int y, int pointer) {

        // A 100x100 close area at the frame's top right is checked first, and its return keeps a
        // button under it from also firing.
        if (x > this.x + 335 && x < this.x + 435 && y < this.y + 350 && y > this.y + 250) {
            onClose();
            if (playClick) sceneManager.playButtonClick();
            return;
        }

        if (type == Type.OK) {
            // The hit box spans the label plus the left and right cap widths, and the height of
            // the cap image above y + 35.
            if (x > btn1.getX() - btnLeft.getRegionWidth() && x < btn1.getX() + btn1width + btnRight.getRegionWidth() && y > this.y + 35 && y < this.y + 35 + btnRight.getRegionHeight()) {
                onOk();
                if (playClick) sceneManager.playButtonClick();
            }
        } else if (type == Type.YES_NO) {
            if (x > btn1.getX() - btnLeft.getRegionWidth() && x < btn1.getX() + btn1width + btnRight.getRegionWidth() && y > this.y + 35 && y < this.y + 35 + btnRight.getRegionHeight()) {
                onYes();
                if (playClick) sceneManager.playButtonClick();
                return;
            }
            if (x > btn2.getX() - btnLeft.getRegionWidth() && x < btn2.getX() + btn2width + btnRight.getRegionWidth() && y > this.y + 35 && y < this.y + 35 + btnRight.getRegionHeight()) {
                onNo();
                if (playClick) sceneManager.playButtonClick();
            }
        }
    }

    @Override
    public void handleBackButton() {
        // Unlike onClose, this pops the scene without calling any callback.
        sceneManager.popScene();
    }


    @Override
    public void render(SpriteBatch spriteBatch, ShapeRenderer shapeRenderer) {
        spriteBatch.draw(image, x, y);
        dialogText.draw(spriteBatch, 1);

        float minWidth = 60;
        // both buttons share the width computed from the first one
        int xAdd = (int) Math.max(btn1width + 10, minWidth);
        if (type == Type.OK) {
            // The repeated middle strip is centred on the label and widened by 2 units on each
            // side so it tucks under the caps; e.g. btn1width 40 gives xAdd max(50, 60) = 60 and a
            // 64-wide strip.
            spriteBatch.draw(btnMiddle,
                    btn1.getX() + btn1width / 2 - xAdd / 2 - 2, y + 35, xAdd + 4, btnMiddle.getRegionHeight());
            spriteBatch.draw(btnLeft, btn1.getX() + btn1width / 2 - xAdd / 2 - btnLeft.getRegionWidth(), y + 35);
            spriteBatch.draw(btnRight, btn1.getX() + btn1width / 2 + xAdd / 2, y + 35);
            btn1.draw(spriteBatch, 1);
        } else {
            spriteBatch.draw(btnMiddle, btn1.getX() + btn1width / 2 - xAdd / 2 - 2, y + 35, xAdd + 4, btnMiddle.getRegionHeight());
            spriteBatch.draw(btnLeft, btn1.getX() + btn1width / 2 - xAdd / 2 - btnLeft.getRegionWidth(), y + 35);
            spriteBatch.draw(btnRight, btn1.getX() + btn1width / 2 + xAdd / 2, y + 35);
            spriteBatch.draw(btnMiddle, btn2.getX() + btn2width / 2 - xAdd / 2 - 2, y + 35, xAdd + 4, btnMiddle.getRegionHeight());
            spriteBatch.draw(btnLeft, btn2.getX() + btn2width / 2 - xAdd / 2 - btnLeft.getRegionWidth(), y + 35);
            spriteBatch.draw(btnRight, btn2.getX() + btn2width / 2 + xAdd / 2, y + 35);
            btn1.draw(spriteBatch, 1);
            btn2.draw(spriteBatch, 1);
        }
    }

    @Override
    public String getName() {
        return "Dialog " + name;
    }

    @Override
    public boolean isOpaque() {
        // Not opaque, so the scene beneath stays visible behind the dialog.
        return false;
    }
}
