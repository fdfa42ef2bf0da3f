/*
 * Shows a strip of stamp buttons on a background that sits 200 px below Palette.YPOS when hidden
 * and at it when shown; show, hide and paging each replace the running move actions. Stamps occupy
 * 80 px slots from menuX, six to a page, and currentStampX, the index of the first visible slot,
 * enters every slot position so animations keep the current page. A fling sets panFlag so the
 * following touchUp is swallowed; otherwise touchUp needs a prior touchDown inside the area and
 * offers the click to the visible slots before the close and arrow buttons.
 */
package com.jalrabex.malowanki.game.scenes.drawing;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.jalrabex.malowanki.game.scenes.Button;
import com.jalrabex.malowanki.game.scenes.MySprite;
import com.jalrabex.malowanki.game.scenes.SceneManager;

/**
 * This scene is responsible for rendering menu with images (stamps) at the bottom of the screen
 * it supports paging & scrolling
 */
public class BottomMenu {
    private static final int backgroundX = 65;
    private static final int buttonsOffsetY = 7;
    private int menuX = backgroundX + 40;

    private int currentStampX = 0; // tells us the first stamp to kind of offset the scroll x

    boolean panFlag = false; // means if we should handle touch click, if info for pan was handled

    MySprite background;
    Button closeBtn;

    /**
     * The same sprite objects as passed in, repositioned here; stampsBg[i] is the clickable slot
     * behind stamps[i].
     */
    MySprite[] stamps;
    Button[] stampsBg;

    Button navRight, navLeft;

    private SceneManager manager;

    /**
     * callbacks needs an entry for each stamp index, looked up only when that slot is clicked.
     * Everything starts 200 px lower, in the hidden position.
     */
    BottomMenu(final SceneManager manager, MySprite[] stamps, final Runnable[] callbacks, final Runnable closeCallback) {
        TextureAtlas atlas = manager.atlas;
        TextureAtlas.AtlasRegion menuBgTexture = atlas.findRegion("menu_bottom_stamp_main_bg");

        background = new MySprite(atlas.findRegion("palette_background"));
        background.setPosition(backgroundX, Palette.YPOS - 200);

        final TextureRegion closeBtnTexture = atlas.findRegion("menu_bottom_close");
        closeBtn = new Button(manager) {
            @Override
            public void onClick() {
                closeCallback.run();
            }
        }.texture(closeBtnTexture).setPos((int) (background.getWidth() - closeBtnTexture.getRegionWidth()) / 2,
                (int) background.getHeight() + Palette.YPOS - 200 - 20);

        this.stamps = new MySprite[stamps.length];
        stampsBg = new Button[stamps.length];
        for (int i = 0; i < this.stamps.length; ++i) {
            this.stamps[i] = stamps[i];
            int offsetX = i * 80;
            // Centres the stamp in its 72 px slot: slot 2 starts at 105 + 160 = 265, so a 50 px
            // wide stamp lands at 265 + (72 - 50 + 3) / 2 = 277.5.
            this.stamps[i].setPosition(menuX + offsetX + (72 - this.stamps[i].getWidth() + 3) / 2, Palette.YPOS + buttonsOffsetY + (72 - this.stamps[i].getHeight()) / 2 - 200 + 3);
            // A final copy of i is needed for the anonymous class, so each slot runs its own
            // callback.
            final int index = i;
            stampsBg[i] = new Button(manager) {
                @Override
                public void onClick() {
                    callbacks[index].run();
                }
            }.texture(menuBgTexture).setPos(menuX + offsetX, Palette.YPOS + buttonsOffsetY - 200);
        }

        // Arrows skip the click sound; a page change plays the slider sound instead.
        navRight = new Button(manager) {
            @Override
            public void onClick() {
                nextPage();
            }
        }.texture(atlas.findRegion("menu_bottom_nav_right")).setPos(575, Palette.YPOS - 200).dontPlayClick();

        navLeft = new Button(manager) {
            @Override
            public void onClick() {
                prevPage();
            }
        }.texture(atlas.findRegion("menu_bottom_nav_left")).setPos(80, Palette.YPOS - 200).dontPlayClick();

        this.manager = manager;
    }

    /**
     * Stamps are drawn over their slots and the arrows last, above anything scrolled under them.
     */
    void render(SpriteBatch batch) {
        background.draw(batch);
        closeBtn.render(batch);
        for (Button button : stampsBg)
            button.render(batch);

        for (MySprite sprite : stamps)
            sprite.draw(batch);

        navLeft.render(batch);
        navRight.render(batch);
    }

    /**
     * Clears old actions first so a pending hide cannot pull elements back, then slides each to
     * its shown y at the current page's x.
     */
    public void show(float duration) {
        background.clearActions();
        background.addAction(Actions.moveTo(backgroundX, Palette.YPOS, duration));

        closeBtn.clearActions();
        closeBtn.addAction(Actions.moveTo((int) (background.getWidth() - closeBtn.getWidth()) / 2,
                (int) background.getHeight() + Palette.YPOS - 20, duration));

        navLeft.clearActions();
        navRight.clearActions();
        navLeft.addAction(Actions.moveTo(80, Palette.YPOS, duration));
        navRight.addAction(Actions.moveTo(575, Palette.YPOS, duration));

        for (int i = 0; i < stamps.length; ++i) {
            stamps[i].clearActions();
            stamps[i].addAction(Actions.moveTo(menuX + (i - currentStampX) * 80 + (72 - stamps[i].getWidth()) / 2, Palette.YPOS + buttonsOffsetY + (72 - stamps[i].getHeight()) / 2, duration));

            stampsBg[i].clearActions();
            stampsBg[i].addAction(Actions.moveTo(menuX + (i - currentStampX) * 80, Palette.YPOS + buttonsOffsetY, duration));
        }
    }

    /**
     * Mirror of show, moving every element 200 px below its shown y.
     */
    public void hide(float duration) {
        background.clearActions();
        background.addAction(Actions.moveTo(backgroundX, Palette.YPOS - 200, duration));

        closeBtn.clearActions();
        closeBtn.addAction(Actions.moveTo((int) (background.getWidth() - closeBtn.getWidth()) / 2, (int) background.getHeight() + Palette.YPOS - 200 - 20, duration));

        navLeft.clearActions();
        navRight.clearActions();
        navLeft.addAction(Actions.moveTo(80, Palette.YPOS - 200, duration));
        navRight.addAction(Actions.moveTo(575, Palette.YPOS - 200, duration));

        for (int i = 0; i < stamps.length; ++i) {
            stamps[i].clearActions();
            stamps[i].addAction(Actions.moveTo(menuX + (i - currentStampX) * 80 + (72 - stamps[i].getWidth()) / 2, Palette.YPOS + buttonsOffsetY + (72 - stamps[i].getHeight()) / 2 - 200, duration));

            stampsBg[i].clearActions();
            stampsBg[i].addAction(Actions.moveTo(menuX + (i - currentStampX) * 80, Palette.YPOS + buttonsOffsetY - 200, duration));
        }
    }

    /**
     * touchY is flipped with virtualScreenHeight and flings above the menu top are ignored. Any
     * fling on the menu sets panFlag, even one of speed 50 or less that turns no page, so its
     * touchUp is not taken as a click.
     */
    public boolean fling(float velocityX, float touchY) {
        if (SceneManager.virtualScreenHeight - touchY > Palette.YPOS + background.getTexture().getRegionHeight()) return false;
        panFlag = true;
        if (velocityX > 50) {
            prevPage();
            return true;
        } else if (velocityX < -50) {
            nextPage();
            return true;
        }
        return false;
    }

    private void prevPage() {
        // Steps back six stamps, not below 0: index 4 goes to 0, 12 to 6; at 0 nothing moves and
        // no sound plays.
        if (currentStampX == 0) return;
        currentStampX = Math.max(0, currentStampX - 6);

        for (int i = 0; i < stamps.length; ++i) {
            stamps[i].clearActions();
            stamps[i].addAction(Actions.moveTo(menuX + (i - currentStampX) * 80 + (72 - stamps[i].getWidth()) / 2, Palette.YPOS + buttonsOffsetY + (72 - stamps[i].getHeight()) / 2, 0.3f));

            stampsBg[i].clearActions();
            stampsBg[i].addAction(Actions.moveTo(menuX + (i - currentStampX) * 80, Palette.YPOS + buttonsOffsetY, 0.3f));
        }
        manager.playSound(manager.sliderLongSound);
    }

    private void nextPage() {
        // The last page is aligned so that it ends at the last stamp; with fewer than six stamps
        // there is no next page.
        if (currentStampX >= stamps.length - 6) return;
        // Example with 14 stamps: 0 goes to 6, then 6 goes to 8 rather than 12, and at 8 the check
        // above stops paging.
        currentStampX = Math.min(stamps.length - 6, currentStampX + 6);

        for (int i = 0; i < stamps.length; ++i) {
            stamps[i].clearActions();
            stamps[i].addAction(Actions.moveTo(menuX + (i - currentStampX) * 80 + (72 - stamps[i].getWidth()) / 2, Palette.YPOS + buttonsOffsetY + (72 - stamps[i].getHeight()) / 2, 0.3f));

            stampsBg[i].clearActions();
            stampsBg[i].addAction(Actions.moveTo(menuX + (i - currentStampX) * 80, Palette.YPOS + buttonsOffsetY, 0.3f));
        }
        manager.playSound(manager.sliderLongSound);
    }

    /**
     * Set by touchDown when the press is inside the menu area and cleared by the next touchUp that
     * reaches it.
     */
    boolean areaOk = false;

    public boolean touchUp(int screenX, int screenY) {
        if (panFlag) {
            panFlag = false;
            return false;
        }
        if (!areaOk) return false;

        areaOk = false;
        // Only the current page's slots, at most six, are tested, and the first hit wins.
        for (int i = currentStampX; i < currentStampX + 6 && i < stampsBg.length; ++i)
            if (stampsBg[i].handleClick(screenX, screenY))
                return true;
        // The non-short-circuit | gives all three buttons handleClick even after one reports a
        // hit.
        return closeBtn.handleClick(screenX, screenY) | navLeft.handleClick(screenX, screenY) | navRight.handleClick(screenX, screenY);
    }

    public void touchDown(int screenX, int screenY) {
        // A press at or beyond Palette.YPOS + Palette.HEIGHT makes the following touchUp ignore
        // every button.
        areaOk = screenY < Palette.YPOS + Palette.HEIGHT;
    }

    /**
     * Returns to the first page with zero-duration moves, so elements jump instead of sliding;
     * hide selects the position 200 px lower.
     */
    public void reset(boolean hide) {
        currentStampX = 0;
        for (int i = 0; i < stamps.length; ++i) {
            stamps[i].clearActions();
            stamps[i].addAction(Actions.moveTo(menuX + (i - currentStampX) * 80 + (72 - stamps[i].getWidth()) / 2, Palette.YPOS + buttonsOffsetY + (72 - stamps[i].getHeight()) / 2 - (hide ? 200 : 0)));

            stampsBg[i].clearActions();
            stampsBg[i].addAction(Actions.moveTo(menuX + (i - currentStampX) * 80, Palette.YPOS + buttonsOffsetY - (hide ? 200 : 0)));
        }
    }
}
