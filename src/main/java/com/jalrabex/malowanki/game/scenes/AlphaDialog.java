package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class AlphaDialog extends Dialog {
    private final SceneManager ma;

    public AlphaDialog(SceneManager manager, String dialog) {
        super(manager, dialog);
        ma = manager;
    }

    @Override
    public void render(SpriteBatch batch, ShapeRenderer sh) {
        // The caller's batch is open; it must be ended before the shape renderer draws, and
        // reopened before returning.
        batch.end();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Draws in raw screen pixels so the 80% white veil covers the whole window whatever the
        // scene viewport is.
        sh.getProjectionMatrix().idt().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        sh.getTransformMatrix().idt();
        sh.begin();
        sh.setColor(1, 1, 1, 0.8f);
        sh.set(ShapeRenderer.ShapeType.Filled);
        sh.rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        sh.end();
        // Restores the scene camera so the dialog itself is drawn in world coordinates.
        ma.viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        ma.viewport.apply();
        sh.setProjectionMatrix(ma.camera.projection);
        sh.setTransformMatrix(ma.camera.view);
        batch.begin();
        super.render(batch, sh);
    }
}
