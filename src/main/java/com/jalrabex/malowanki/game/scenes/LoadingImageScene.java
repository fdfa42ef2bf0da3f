/*
 * Scene that only renders a LoadingAnim at (300, 300), built from the manager's atlas, and reports
 * itself as not opaque.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class LoadingImageScene extends SimpleScene {
    SceneManager manager;
    public LoadingImageScene(SceneManager manager){
        this.manager = manager;
        loadingAnim = new LoadingAnim(300, 300, manager.atlas);
    }

    LoadingAnim loadingAnim;

    @Override
    public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        loadingAnim.render(batch);
    }

    @Override
    public boolean isOpaque() {
        return false;
    }
}
