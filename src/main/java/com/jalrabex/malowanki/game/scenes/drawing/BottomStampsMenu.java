/*
 * Runs the drawing scene's bottom bar of stamp categories. The constructor builds one icon sprite
 * and one background button per category, 80 pixels apart from menuX, plus a close button and two
 * page arrows, all parked 200 pixels below Palette.YPOS. show and hide slide these between that
 * parked row and Palette.YPOS, while prevPage, nextPage and fling shift the row by currentStampX
 * slots. Input comes in pairs: touchDown sets areaOk, and the next touchUp routes a click only if
 * it is set. render draws the open and closing containers first, so the bar is painted over their
 * lower edges.
 */
package com.jalrabex.malowanki.game.scenes.drawing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.jalrabex.malowanki.game.scenes.Button;
import com.jalrabex.malowanki.game.scenes.MySprite;
import com.jalrabex.malowanki.game.scenes.SceneManager;

import java.util.ArrayList;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Bottom bar of stamp-category buttons, paged six at a time, that opens one StampsContainer above
 * itself for the chosen category. Closed containers go to oldContainers until their exit animation
 * has been drawn.
 */
public class BottomStampsMenu {
    private final TextureAtlas atlas;

    MySprite background;
    /**
     * Left edge of the first visible slot; slot i sits at menuX + (i - currentStampX) * 80 in
     * every layout below.
     */
    private int menuX = 105;
    Button closeBtn;
    /**
     * Gates the close button in touchUp, because a faded-out close button is still drawn and could
     * otherwise be hit.
     */
    private boolean closeBtnClickable;
    MySprite[] stamps;
    Button[] stampsBg;
    /**
     * The one open container, or null when no category is open.
     */
    private StampsContainer stampsContainer;
    /**
     * Index of the first stamp on the current page; hide and show keep it, so the page survives a
     * hide/show cycle.
     */
    private int currentStampX = 0;
    /**
     * Index of the last category button clicked, -1 before any click; onClick compares it to tell
     * a repeat click from a switch.
     */
    private int lastClicked = -1;

    private static final int backgroundX = 65;
    private static final int buttonsOffsetY = 7;

    Button navRight;
    Button navLeft;
    boolean panFlag = false;
    /**
     * Set by touchDown and cleared by the touchUp that reads it, so each touchUp needs its own
     * press over the bar.
     */
    boolean areaOk = false;

    ArrayList<StampsContainer> oldContainers = new ArrayList<StampsContainer>();
    private SceneManager manager;

    /**
     * Lombok's SneakyThrows lets checked exceptions from the body propagate without being
     * declared. Each category's representative is wrapped in a new MySprite, and every piece
     * starts in the hidden layout, so show must be called before the bar is seen.
     */
    @SneakyThrows
    BottomStampsMenu(final SceneManager manager, ArrayList<StampsMenu.StampsCategory> categories, final Runnable closeCallback) {
        int len = categories.size();
        MySprite[] oldStamps = new MySprite[len];
        for (int i = 0; i < len; i++) {
            oldStamps[i] = new MySprite(categories.get(i).getRepresentative());
        }
        this.atlas = manager.atlas;
        this.background = new MySprite(this.atlas.findRegion("palette_background"));
        this.background.setPosition(backgroundX, Palette.YPOS - 200);

        // The close button is centred on the background's width, and its bottom sits 20 pixels
        // below the background's top, so its upper part sticks out above the bar.
        final TextureRegion texture = this.atlas.findRegion("menu_bottom_close");
        this.closeBtn = new Button(manager) {
            public void onClick() {
                closeCallback.run();
            }
        }.texture(texture).setPos((int)(this.background.getWidth() - texture.getRegionWidth()) / 2, (int)this.background.getHeight() + Palette.YPOS - 200 - 20);
        this.stamps = new MySprite[len];
        this.stampsBg = new Button[len];
        JSONObject json = new JSONObject(Gdx.files.internal("config.json").readString());
        String lastOpenedBlockedCategory = manager.getPreferences().getString("blocked_stamps_category", "");
        if (lastOpenedBlockedCategory == null || lastOpenedBlockedCategory.equals("")) {
            json.getString("blocked_stamps_category");
        }
        for (int i = 0; i < stamps.length; i++) {
            this.stamps[i] = oldStamps[i];
            // Centres the icon in a 72-pixel slot: a 60-wide icon at i = 2 gets x = 105 + 160 +
            // (72 - 60 + 3) / 2 = 272.5.
            this.stamps[i].setPosition(this.menuX + i * 80 + (72 - this.stamps[i].getWidth() + 3) / 2, Palette.YPOS + buttonsOffsetY+ (72 - this.stamps[i].getHeight()) / 2 - 200 + 3);

            // The anonymous button needs an effectively final copy of the loop index.
            final int j = i;
            this.stampsBg[i] = new Button(manager) {
                public void onClick() {
                    // Every slot goes back to the plain background first, so at most the clicked
                    // slot shows the pressed texture.
                    resetStampTextures();
                    // Clicking the category whose container is open closes it instead of reopening
                    boolean show = true;
                    // With the same index but no open container, for example after hide, show
                    // stays true and the category opens again.
                    if (lastClicked == j) {
                        if (stampsContainer != null) {
                            hideStampsContainer();
                            closeBtn.addAction(Actions.fadeIn(0.5f));
                            closeBtnClickable = true;
                            show = false;
                        }
                    } else {
                        // On a switch, the old container slides out (hideStampsContainer does
                        // nothing on null) and the close button fades in, only to be faded out
                        // again by the show branch below.
                        hideStampsContainer();
                        closeBtn.addAction(Actions.fadeIn(0.5f));
                        closeBtnClickable = true;
                    }
                    if (show) {
                        closeBtn.addAction(Actions.fadeOut(0.5f));
                        closeBtnClickable = false;
                        stampsBg[j].texture(atlas.findRegion("menu_bottom_stamp_pressed_bg"));
                        // The container is placed at x 0, starting at the background's top edge,
                        // so it opens directly above the bar.
                        stampsContainer = new StampsContainer(manager, categories.get(j), 0, background.getY() + background.getHeight());
                        stampsContainer.addActionBuilder(new ActionBuilder() {
                            public Action build() {
                                // Starts invisible and 100 pixels low, then rises 100 pixels over
                                // 0.5 s with sineOut while fading in over 0.25 s.
                                return Actions.sequence(Actions.alpha(0), Actions.moveBy(0, -100), Actions.parallel(Actions.moveBy(0, 100, 0.5f, Interpolation.sineOut), Actions.fadeIn(0.25f)));
                            }
                        });
                    }
                    // Recorded even when the click closed the container, so a third click on the
                    // same button finds it null and reopens it.
                    lastClicked = j;
                }
            }.texture(this.atlas.findRegion("menu_bottom_stamp_main_bg")).setPos(this.menuX + i * 80, Palette.YPOS + buttonsOffsetY - 200);
        }

        // The arrows skip the normal click sound because prevPage and nextPage play the slider
        // sound, and only when the page actually changes.
        this.navRight = new Button(manager) {
            @Override
            public void onClick() {
                nextPage();
            }
        }.texture(this.atlas.findRegion("menu_bottom_nav_right")).setPos(575, Palette.YPOS - 200).dontPlayClick();

        this.navLeft = new Button(manager) {
            @Override
            public void onClick() {
                prevPage();
            }
        }.texture(this.atlas.findRegion("menu_bottom_nav_left")).setPos(80, Palette.YPOS - 200).dontPlayClick();

        this.manager = manager;
    }

    private void resetStampTextures() {
        for (Button b : this.stampsBg) {
            b.texture(this.atlas.findRegion("menu_bottom_stamp_main_bg"));
        }
    }

    void render(SpriteBatch batch) {
        if (stampsContainer != null) {
            this.stampsContainer.draw(batch);
        }
        for (StampsContainer container : this.oldContainers) {
            container.draw(batch);
        }
        this.background.draw(batch);
        this.closeBtn.render(batch);
		for (Button b : this.stampsBg) {
			b.render(batch);
		}
		for (MySprite stamp : this.stamps) {
			stamp.draw(batch);
		}

		this.navLeft.render(batch);
		this.navRight.render(batch);
    }

    public void show(float dur) {
        this.background.clearActions();
        this.background.addAction(Actions.moveTo(backgroundX, Palette.YPOS, dur));
        this.closeBtn.clearActions();
        if(stampsContainer == null) {
            this.closeBtn.addAction(Actions.alpha(1));
            // The -200 and +200 cancel, so the target is the raised row: background top plus
            // Palette.YPOS minus 20. With a container open, the close button is left hidden and
            // unclickable.
            this.closeBtn.addAction(Actions.moveTo((int)(background.getWidth() - this.closeBtn.getWidth()) / 2, (int)background.getHeight() + Palette.YPOS - 200 + 200 - 20, dur));
            this.closeBtnClickable = true;
        }
        this.navLeft.clearActions();
        this.navRight.clearActions();
        this.navLeft.addAction(Actions.moveTo(80, Palette.YPOS, dur));
        this.navRight.addAction(Actions.moveTo(575, Palette.YPOS, dur));
        for (int i = 0; i < this.stamps.length; i++) {
            this.stamps[i].clearActions();
            this.stamps[i].addAction(Actions.moveTo(this.menuX + (i - this.currentStampX) * 80 + (72 - this.stamps[i].getWidth()) / 2, Palette.YPOS + buttonsOffsetY+ (72 - this.stamps[i].getHeight()) / 2, dur));
            this.stampsBg[i].clearActions();
            this.stampsBg[i].addAction(Actions.moveTo(this.menuX + (i - this.currentStampX) * 80, Palette.YPOS + buttonsOffsetY, dur));
        }
    }

    /**
     * Slides every piece back down 200 pixels, drops the pressed texture from all slots and starts
     * the container's slide-out.
     */
    public void hide(float dur) {
        this.background.clearActions();
        this.background.addAction(Actions.moveTo(backgroundX, Palette.YPOS - 200, dur));
        this.closeBtn.clearActions();
        this.closeBtn.addAction(Actions.moveTo((int)(this.background.getWidth() - this.closeBtn.getWidth()) / 2, (int)this.background.getHeight() + Palette.YPOS - 200 - 20, dur));
        this.closeBtnClickable = false;
        this.navLeft.clearActions();
        this.navRight.clearActions();
        this.navLeft.addAction(Actions.moveTo(80, Palette.YPOS - 200, dur));
        this.navRight.addAction(Actions.moveTo(575, Palette.YPOS - 200, dur));
        for (int i = 0; i < this.stamps.length; i++) {
            this.stamps[i].clearActions();
            this.stamps[i].addAction(Actions.moveTo(this.menuX + (i - this.currentStampX) * 80 + (72 - this.stamps[i].getWidth()) / 2, Palette.YPOS + buttonsOffsetY+ (72 - this.stamps[i].getHeight()) / 2 - 200, dur));
            this.stampsBg[i].texture(this.manager.atlas.findRegion("menu_bottom_stamp_main_bg"));
            this.stampsBg[i].clearActions();
            this.stampsBg[i].addAction(Actions.moveTo(this.menuX + (i - this.currentStampX) * 80, Palette.YPOS + buttonsOffsetY - 200, dur));
        }
        hideStampsContainer();
    }

    /**
     * Drops the open container without the slide-out and without adding it to oldContainers, so it
     * stops being drawn on the next frame; lastClicked is kept.
     */
    void hideStampsContainerImmediately() {
        if(stampsContainer != null) {
            for (Button b : stampsBg) {
                b.texture(this.manager.atlas.findRegion("menu_bottom_stamp_main_bg"));
            }
            this.stampsContainer= null;
            closeBtn.addAction(Actions.fadeIn(0.5f));
            closeBtnClickable = true;
        }
    }

    void hideStampsContainer() {
        if(stampsContainer != null) {
            final StampsContainer closing = stampsContainer;
            // The run ends the slide-out; the container leaves oldContainers after this frame's
            // render, which iterates that list.
            stampsContainer.addActionBuilder(new ActionBuilder() {
                public Action build() {
                    return Actions.sequence(Actions.parallel(Actions.moveBy(0, -100, 0.5f, Interpolation.sineOut), Actions.fadeOut(0.25f)), Actions.run(new Runnable() { public void run() { Gdx.app.postRunnable(new Runnable() { public void run() { oldContainers.remove(closing); }}); }}));
                }
            });
            // A closing container stops taking clicks but is kept in oldContainers so its
            // slide-out can still be drawn.
            stampsContainer.setClickable(false);
            oldContainers.add(stampsContainer);
            this.stampsContainer = null;
        }
    }

    public boolean fling(float velocityX, float touchY) {
        // The fling counts only inside the bar's height measured from the bottom; touchY is
        // flipped against virtualScreenHeight because fling reports it from the top. Setting
        // panFlag makes the next touchUp be ignored so the swipe does not also click a stamp.
        if(SceneManager.virtualScreenHeight - touchY <= Palette.YPOS + background.getTexture().getRegionHeight()) {
            panFlag = true;
            // A positive velocity means a swipe to the right and goes back a page; flings slower
            // than 50 either way return false but still leave panFlag set.
            if (velocityX > 50) {
                prevPage();
                return true;
            } else if (velocityX < -50) {
                nextPage();
                return true;
            }
        }
        return false;
    }

    private void prevPage() {
        // On the first page nothing moves and no sound plays.
        if(currentStampX == 0) return;
        // The max clamps the first index at 0, so from 4 the page goes to 0, not -2.
        currentStampX = Math.max(0, currentStampX - 6);
        // The icon x here lacks the +3 used in the constructor, so after the first move icons can
        // shift by a pixel and a half.
        for (int i = 0; i < this.stamps.length; i++) {
            this.stamps[i].clearActions();
            this.stamps[i].addAction(Actions.moveTo(this.menuX + (i - this.currentStampX) * 80 + (72 - this.stamps[i].getWidth()) / 2, Palette.YPOS + buttonsOffsetY+ (72 - this.stamps[i].getHeight()) / 2, 0.3f));
            this.stampsBg[i].clearActions();
            this.stampsBg[i].addAction(Actions.moveTo(this.menuX + (i - this.currentStampX) * 80, Palette.YPOS + buttonsOffsetY, 0.3f));
        }
        this.manager.playSound(this.manager.sliderLongSound);
    }

    private void nextPage() {
        // Stops on the last page, also with fewer than six stamps.
        if(currentStampX >= stamps.length-6) return;
        // The min stops the last page flush with the end: with 14 stamps and currentStampX 6,
        // 6+6=12 is clamped to 8, so stamps 8..13 fill the bar.
        currentStampX = Math.min(stamps.length - 6, currentStampX + 6);
        for (int i = 0; i < this.stamps.length; i++) {
            this.stamps[i].clearActions();
            this.stamps[i].addAction(Actions.moveTo(this.menuX + (i - this.currentStampX) * 80 + (72 - this.stamps[i].getWidth()) / 2, Palette.YPOS + buttonsOffsetY+ (72 - this.stamps[i].getHeight()) / 2, 0.3f));
            this.stampsBg[i].clearActions();
            this.stampsBg[i].addAction(Actions.moveTo(this.menuX + (i - this.currentStampX) * 80, Palette.YPOS + buttonsOffsetY, 0.3f));
        }
        this.manager.playSound(this.manager.sliderLongSound);
    }

    /**
     * Stamp slots are checked first, and a hit there returns at once. The other targets are
     * combined with a non-short-circuit |=, so each one receives handleClick even after an earlier
     * one consumed the touch.
     */
    public boolean touchUp(int x, int y) {
        if(panFlag) {
            panFlag = false;
            return false;
        }
        if(!areaOk) {
            return false;
        }
        areaOk = false;
        // Only the six visible indices are tested: with 14 stamps and currentStampX 8, that is
        // slots 8 to 13.
        for (int i = currentStampX; i < currentStampX+6; i++) {
            // Stops early when the page holds fewer than six stamps.
            if(i >= stampsBg.length) break;
            if(this.stampsBg[i].handleClick(x, y)) return true;
        }
        boolean consumed = false;
        if(closeBtnClickable) {
            consumed |= this.closeBtn.handleClick(x, y);
        }
        consumed |= this.navLeft.handleClick(x, y);
        consumed |= this.navRight.handleClick(x, y);
        if(stampsContainer != null) {
            consumed |= stampsContainer.handleClick(x, y);
        }
        return consumed;
    }

    public void touchDown(int x, int y) {
        // Presses below the top of the bar (Palette.YPOS + Palette.HEIGHT) count as over it.
        areaOk = y < Palette.YPOS + Palette.HEIGHT;
        // A press inside the open container also counts, even though the container lies above the
        // bar.
        if(stampsContainer != null) {
            areaOk |= stampsContainer.isInBounds(x, y);
        }
    }

    /**
     * Jumps back to the first page: moveTo without a duration puts the stamps in place on the next
     * act. hide chooses the parked row (200 pixels down) or the raised row; the background, close
     * button and arrows are not moved.
     */
    public void reset(boolean hide) {
        this.currentStampX = 0;
        for (int i = 0; i < this.stamps.length; i++) {
            this.stamps[i].clearActions();
            this.stamps[i].addAction(Actions.moveTo(this.menuX + (i - this.currentStampX) * 80 + (72 - this.stamps[i].getWidth()) / 2, Palette.YPOS + buttonsOffsetY+ (72 - this.stamps[i].getHeight()) / 2 - 200 * (hide ? 1 : 0)));
            this.stampsBg[i].clearActions();
            this.stampsBg[i].addAction(Actions.moveTo(this.menuX + (i - this.currentStampX) * 80, Palette.YPOS + buttonsOffsetY - 200 * (hide ? 1 : 0)));
        }
    }
}
