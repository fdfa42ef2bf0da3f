/*
 * Draws five slots that work as a progress bar. Progress is split into bands of 20, and the slot
 * for the current band plays the loading animation at 0.05 s per frame. Slots behind it show
 * frames[0] and slots ahead show frames[3].
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

public class LoadingAnimWithProgress {
    private int x;
    private int y;
    private AtlasRegion[] frames;
    private Animation<AtlasRegion> anim;
    private float time;
    private int progress = 0;
    LoadingAnimWithProgress(int x, int y, TextureAtlas atlas){
        this.x = x;
        this.y = y;
        frames = new AtlasRegion[4];
        for(int i=0;i<4;i++) frames[i] = atlas.findRegion("loading_anim",i);
        anim = new Animation<>(0.05f, frames);

    }

    public void setProgress(int progress){
        this.progress = progress;
    }

    public void render(SpriteBatch batch){
        time+=Gdx.graphics.getDeltaTime();
        for(int i = 0;i < 5;i++){
            // With progress 45, slots 0 and 1 show frames[0], slot 2 animates, and slots 3 and 4
            // show frames[3]. Progress of 100 or more fills every slot with frames[0], and
            // negative progress leaves every slot at frames[3].
            if (progress < i * 20) {
                batch.draw(frames[3], x - 104 - 26 + i * 52, y);
            }
            else if (progress < (i+1) * 20) {
                batch.draw(anim.getKeyFrame(time, true), x - 104 - 26 + i * 52, y);
            }
            else
                batch.draw(frames[0], x - 104 - 26 + i * 52, y);
        }
    }
}
