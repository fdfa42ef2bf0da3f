/*
 * Renders one toolbar icon and tests clicks on it, with optional active, locked and expandable
 * states. An expandable button owns a list of extra Buttons that renderExt draws in a column below
 * it and slides in and out by moving them along y. The caller sets textures and extra tools after
 * construction, calls render and renderExt each frame, and toggles the states; onClick is an empty
 * hook for subclasses.
 */
package com.jalrabex.malowanki.game.scenes.drawing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.jalrabex.malowanki.game.scenes.Button;
import com.jalrabex.malowanki.game.scenes.SceneManager;

import java.util.ArrayList;

public class ToolButton {
    private TextureRegion texture, secondaryTexture;
    private TextureRegion bgTexture;
    private TextureAtlas.AtlasRegion activeFrame;
    private TextureRegion lockedTexture;
    private TextureRegion bgExtendedTexture;
    private TextureRegion lockedExtendedTexture;
    private TextureRegion arrowTexture;
    private boolean active;
    private boolean locked;
    private boolean expandable;
    private boolean expanded;
    private SceneManager manager;
    /**
     * Vertical offset added to every extra button: its highest value, tool count times background
     * height, tucks them up against the main button, and 0 leaves them in their stacked slots.
     */
    private float anim = 0;
    private ArrayList<Button> expandedTools = new ArrayList<Button>();

    int x, y;


    ToolButton(int x, int y, SceneManager manager, boolean expandable) {
        this.x = x;
        this.y = y;
        this.expandable = expandable;

        activeFrame = manager.atlas.findRegion("active_tool_frame");
        lockedTexture = manager.atlas.findRegion("blocked_icon");
        bgTexture = manager.atlas.findRegion("bg_icon");
        if (expandable) {
            arrowTexture = manager.atlas.findRegion("more_triangle_menu_top");

            bgExtendedTexture = manager.atlas.findRegion("bg_icon_extended");
            lockedExtendedTexture = manager.atlas.findRegion("blocked_icon_extended");
        }
        this.manager = manager;
    }

    public ToolButton setTexture(TextureRegion texture) {
        this.texture = texture;
        return this;
    }

    public ToolButton setSecondaryTexture(TextureRegion tex) {
        secondaryTexture = tex;
        return this;
    }

    public void addExpandedTool(Button btn) {
        expandedTools.add(btn);
        // Each added tool resets anim to the tucked-up value, so a freshly built menu starts
        // hidden.
        anim = expandedTools.size() * bgTexture.getRegionHeight();
    }

    public void setActive() {
        active = true;
    }

    public void setNotActive() {
        active = false;
    }

    public void toggleActive() {
        active = !active;
    }

    public void expand() {
        if (expandable)
            expanded = true;
    }

    public void collapse() {
        expanded = false;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    public void render(SpriteBatch spriteBatch) {
        spriteBatch.draw(bgTexture, x, y);
        // When active, a secondary texture replaces both the icon and the active frame; without
        // one the icon gets the frame drawn over it.
        if (active && secondaryTexture == null) {
            spriteBatch.draw(texture, x, y);
            spriteBatch.draw(activeFrame, x, y);
        } else if (active) {
            spriteBatch.draw(secondaryTexture, x, y);
        } else {
            spriteBatch.draw(texture, x, y);
        }

        // The lock overlay is drawn in place of the expand arrow.
        if (locked) {
            spriteBatch.draw(lockedTexture, x, y);
        } else if (expandable) {
            spriteBatch.draw(arrowTexture, x, y);
        }
    }

    public boolean handleClick(int touchX, int touchY) {
        if (locked)
            return false;
        boolean clickedExtended = false;
        // Extra buttons are offered the click only while expanded, and each of them is offered it.
        if (expanded) {
            for (Button btn : expandedTools) {
                clickedExtended |= btn.handleClick(touchX, touchY);
            }
        }

        // The main hit box is 75x68 px from (x, y), edges included, and a hit there returns true
        // whatever the extra buttons did.
        if (x <= touchX && touchX <= x + 75 &&
                y <= touchY && touchY <= y + 68) {
            onClick();
            manager.playButtonClick();
            return true;
        }
        return clickedExtended;
    }

    public void renderExt(SpriteBatch spriteBatch) {
        // Extra buttons are drawn while expanded and also while still sliding back after collapse,
        // until anim regains its tucked-up value.
        if (expanded || anim < expandedTools.size() * bgTexture.getRegionHeight()) {
            float dt = Gdx.graphics.getDeltaTime();
            // Opening moves 150 px per second per tool and closing 500 px per second per tool
            // beyond the first; e.g. 3 tools 70 px high start at anim 210 and open in about 0.47
            // s, close in about 0.21 s.
            if (expanded)
                anim = Math.max(0, anim - 150 * dt * expandedTools.size());
            else
                anim = Math.min(expandedTools.size() * bgTexture.getRegionHeight(), anim + 500 * dt * (expandedTools.size() - 1));
            for (int i = 0; i < expandedTools.size(); ++i) {
                // Slots step down by the background height minus 2, so neighbouring backgrounds
                // overlap by 2 px.
                int yPos = y - (i + 1) * (bgTexture.getRegionHeight() - 2);
                Button btn = expandedTools.get(i);

                spriteBatch.draw(bgExtendedTexture, btn.getX(), yPos + anim);
                // The button is moved to where it is drawn so its own hit test follows the slide.
                btn.setPos((int) btn.getX(), (int) (yPos + anim));
                btn.render(spriteBatch);

                if (locked) {
                    spriteBatch.draw(lockedExtendedTexture, btn.getX(), yPos + anim);
                }
            }
        }

    }

    public boolean isExpanded() {
        return expanded;
    }

    public void onClick() {
    }


}
