/*
 * Draws a horizontal slider whose marker the user drags along a track starting at x = 470, and
 * reports the marker's place as a fraction of the track width through getSize. Input must come as
 * touchDown on the marker, then touchDragged, then touchUp; the drag state set by touchDown gates
 * the other two. While blocked, every touch is ignored and greyed textures are drawn without the
 * size dot. resize must run whenever the virtual screen height changes, since both vertical
 * positions hang from the top edge.
 */
package com.jalrabex.malowanki.game.scenes.drawing;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.jalrabex.malowanki.game.Utils;
import com.jalrabex.malowanki.game.scenes.SceneManager;

public class Slider {

    private TextureRegion slider;
    private TextureRegion sliderBlocked;
    private TextureRegion mark;
    private TextureRegion markBlocked;
    private TextureRegion dot;
    private TextureRegion dot_blocked;

    private int markX;
    private int markY;
    private int sliderY;
    private boolean sliderClicked;
    private boolean blocked;

    private static final int sliderX = 470;

    public Slider(SceneManager manager) {
        TextureAtlas atlas = manager.atlas;

        slider = atlas.findRegion("slider");
        sliderBlocked = atlas.findRegion("slider_blocked");
        mark = atlas.findRegion("slider_marker");
        markBlocked = atlas.findRegion("slider_marker_blocked");
        dot = atlas.findRegion("slider_max_dot");
        dot_blocked = atlas.findRegion("slider_max_dot_blocked");

        // The marker starts in the middle of the track, so getSize first returns 0.5.
        markX = sliderX + slider.getRegionWidth() / 2;
        markY = 0;
        sliderY = 0;
        resize();
    }
    
    public float getSize()
    {
    	// Fraction of the track left of the marker centre, in 0..1 because the touch handlers
    	// clamp markX to the track; e.g. a 200 px track with markX 520 gives 50 / 200 = 0.25.
    	return (float)(markX - sliderX) / (float)slider.getRegionWidth();
    }

    public void resize() {
        markY = SceneManager.virtualScreenHeight - 56;
        sliderY = SceneManager.virtualScreenHeight - 43;
    }

    public void touchDown(int x, int y) {
        if (blocked) return;
        // The hit area is the marker, drawn centred on markX, grown by 20 px on every side, so a
        // 30x30 marker accepts touches in a 70x70 box.
        int offset = 20;
        if (Utils.inRect(x, y, markX - mark.getRegionWidth() / 2 - offset, markY - offset, mark.getRegionWidth() + 2 * offset, mark.getRegionHeight() + 2 * offset)) {
            sliderClicked = true;
        }
    }

    public void touchDragged(int x, int y) {
        if (blocked) return;
        if (!sliderClicked)
            return;
        // Clamping keeps getSize inside 0..1 however far the finger leaves the track.
        markX = x;
        markX = Math.min(markX, sliderX + slider.getRegionWidth());
        markX = Math.max(markX, sliderX);
    }

    public void touchUp(int x, int y) {
        if (blocked) return;
        if (!sliderClicked)
            return;
        markX = x;
        markX = Math.min(markX, sliderX + slider.getRegionWidth());
        markX = Math.max(markX, sliderX);
        // Ending the drag here means later drags do nothing until a new touchDown lands on the
        // marker.
        sliderClicked = false;
    }

    public void render(SpriteBatch spriteBatch) {
        if (!blocked) {
            spriteBatch.draw(slider, sliderX, sliderY);
            spriteBatch.draw(mark, markX - mark.getRegionWidth() / 2, markY);
            // The dot preview grows with the value, from 18x18 at 0 to 42x42 at 1, and its
            // lower-left corner moves left and down by half of the 24 * size growth.
            float dotSize = 24 * getSize();
        	spriteBatch.draw(dot, 430 - dotSize / 2,sliderY - dotSize / 2,dotSize + 18,dotSize + 18);
        } else {
            spriteBatch.draw(sliderBlocked, sliderX, sliderY);
            spriteBatch.draw(markBlocked, markX - mark.getRegionWidth() / 2, markY);
        }
    }

    public void block() {
        blocked = true;
    }

    public void unblock() {
        blocked = false;
    }
}
