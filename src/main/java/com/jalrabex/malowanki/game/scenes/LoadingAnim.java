/*
 * Draws a row of five looping four-frame loading animations at 0.15 s per frame, with each copy a
 * fixed time step ahead of the previous one so that the frames ripple along the row.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

public class LoadingAnim {
    private int x;
    private int y;
    private AtlasRegion[] frames;
    private Animation<AtlasRegion> anim;
    private float time;
    LoadingAnim(int x, int y, TextureAtlas atlas){
        this.x = x;
        this.y = y;
        frames = new AtlasRegion[4];
        for(int i=0;i<4;i++) frames[i] = atlas.findRegion("loading_anim",i);
        anim = new Animation<>(0.15f, frames);

    }

    public void render(SpriteBatch batch){
        time+=Gdx.graphics.getDeltaTime();
        for(int i = 0;i < 5;i++){
            // Copy i runs i * 0.15 s ahead, which is one frame, and copy 4 matches copy 0 again.
            // The copies are placed 52 apart starting 130 left of x, so for x = 300 they sit at
            // 170, 222, 274, 326 and 378.
            batch.draw(anim.getKeyFrame(time + i * 0.15f, true), x - 104 - 26 + i * 52, y);
        }
    }
}
