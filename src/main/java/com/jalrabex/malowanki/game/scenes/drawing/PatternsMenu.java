/*
 * Builds the bottom slide-in menu of pattern items, one sprite and one runnable per
 * manager.patterns entry, plus an "under_bucket" sprite that slides with it. Choosing an item sets
 * the scene's pattern and then hides the menu. show and hide move both parts, and touch and fling
 * input is passed straight to BottomMenu.
 */
package com.jalrabex.malowanki.game.scenes.drawing;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.jalrabex.malowanki.game.scenes.MySprite;
import com.jalrabex.malowanki.game.scenes.RepeatableSprite;
import com.jalrabex.malowanki.game.scenes.SceneManager;

public class PatternsMenu {

    private SceneManager manager;

    private MySprite underBucket;
    private BottomMenu menu;

    PatternsMenu(SceneManager manager) {
        this.manager = manager;

        final int size = manager.patterns.length;
        RepeatableSprite[] patternSprites = new RepeatableSprite[size];

        for (int i = 0; i < size; i++) {

            patternSprites[i] = new RepeatableSprite(manager.patterns[i]);
            // Items and stamps are tinted black so only the pattern shape shows.
            patternSprites[i].setColor(0, 0, 0, 1);
            patternSprites[i].setSize(66, 66);

        }

        Runnable[] runs = new Runnable[size];
        for (int i = 0; i < size; i++) {
            // Copied into a final local so each runnable keeps its own index rather than the loop
            // variable.
            final int patternIndex = i;
            // patternIndex copies the loop index so each runnable keeps its own pattern index.
            runs[i] = new Runnable() {

                @Override
                public void run() {
                    changePattern(patternIndex);
                    manager.drawingScene.hideBottomPatternsMenu();
                }
            };
        }
        menu = new BottomMenu(manager, patternSprites, runs, new Runnable() {
            @Override
            public void run() {
                manager.drawingScene.hideBottomPatternsMenu();
            }
        });

        for (MySprite sprite : menu.stamps)
            sprite.setColor(0, 0, 0, 1);

        underBucket = new MySprite(manager.atlas.findRegion("under_bucket"));


        // Starts 200 below YPOS, the same spot hide moves to; show slides it up to YPOS.
        underBucket.setPosition(0, Palette.YPOS - 200);

    }

    private void changePattern(int i) {
        manager.drawingScene.setPattern(i);
    }

    void render(SpriteBatch batch) {
        menu.render(batch);
        underBucket.draw(batch);
    }

    public void show() {
        menu.show(0);
        // Clears the running move first so a new show or hide replaces an unfinished one.
        underBucket.clearActions();
        underBucket.addAction(moveTo(0, Palette.YPOS));

    }

    public void hide() {
        menu.hide(0);
        underBucket.clearActions();
        underBucket.addAction(moveTo(0, Palette.YPOS - 200));
    }

    public boolean fling(float velocityX, float touchY) {
        return menu.fling(velocityX, touchY);
    }

    /**
     * Return true if menu has been pressed
     */
    public boolean touchUp(int x, int y) {
        return menu.touchUp(x, y);
    }

    public void touchDown(int x, int y) {
        menu.touchDown(x, y);
    }

    /**
     * Resets the menu, then slides the backing sprite out when small and in otherwise.
     */
    public void reset(boolean small) {
        menu.reset(small);

        if (small)
            hide();
        else
            show();

    }

}
