/*
 * Draws a white veil at 80% opacity over the whole window, then draws the normal dialog on top of
 * it. The batch must be open on entry. It is closed while the shape renderer draws in raw window
 * pixels. The scene viewport and camera are then restored and the batch reopened, so the base
 * Dialog renders in its usual world coordinates.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class AlphaDialog extends Dialog {
    public AlphaDialog(SceneManager manager, String dialog) {
        super(manager, dialog);
    }

    @Override
    public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        // SpriteBatch and ShapeRenderer cannot both be drawing at once, so the batch is ended here
        // and only reopened just before super.render.
        batch.end();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Viewport and projection are reset to the full window in pixels, so the veil covers the
        // screen whatever the scene viewport's letterboxing.
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        shapeRenderer.getProjectionMatrix().idt().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        shapeRenderer.getTransformMatrix().idt();
        shapeRenderer.begin();
        shapeRenderer.setColor(1, 1, 1, 0.8f);
        shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        shapeRenderer.end();
        // Without restoring these, the dialog and any later shape drawing would stay in window
        // pixels instead of scene coordinates.
        sceneManager.viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        sceneManager.viewport.apply();
        shapeRenderer.setProjectionMatrix(sceneManager.camera.projection);
        shapeRenderer.setTransformMatrix(sceneManager.camera.view);
        batch.begin();
        super.render(batch, shapeRenderer);
    }
}
