/*
 * Plays one shine at a time, moving to the next one every 4 seconds. A shine's frames advance
 * every 0.03 s, and its first frame is held once they run out. At least one Shine must be added
 * before render, or the modulo by size fails.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;

public class ShineAnim {
	private int count;
	private float time;
	private static final float frameDuration = 0.03f;
	private static final float shineInterval = 4.0f;
	private ArrayList<Shine> shines;
	public ShineAnim() {
		count = 0;
		shines = new ArrayList<Shine>();
	}
	public void addShine(Shine shine) {
		shines.add(shine);
	}
	public void render(SpriteBatch batch) {
		time += Gdx.graphics.getDeltaTime();
		// Each whole interval elapsed moves to the next shine. For example, time 9.0 adds 2 and
		// leaves 1.0.
		count += (int) (time / shineInterval);
		count %= shines.size();
		time %= shineInterval;
		int frame = (int) (time / frameDuration);
		Shine shine = shines.get(count);
		batch.draw(frame < shine.frames.length ? shine.frames[frame] : shine.frames[0], shine.x, shine.y);
	}
	public static class Shine {
		int x, y;
		TextureRegion[] frames;
		public Shine(int x, int y, TextureAtlas atlas, String name, int frames) {
			this.x = x;
			this.y = y;
			this.frames = new TextureRegion[frames];
			for (int i = 0; i < frames; ++i)
				this.frames[i] = atlas.findRegion(name, i);
		}
	}
}
