/*
 * Steps a MySprite target through the atlas frames over the action's duration by showing frame
 * (int)(size * percent), and returns early at percent 1 because that index would be one past the
 * last frame.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;

public class FrameAnimationAction extends TemporalAction {
	private Array<AtlasRegion> frames;

	public FrameAnimationAction (Array<AtlasRegion> frames, float time) {
		setDuration(time);
		this.frames = frames;
	}

	protected void update (float percent) {
		if(percent == 1.0f)return;
		MySprite sprite = (MySprite) target;
		sprite.setRegion(frames.get((int) (frames.size * percent)));
	}
}
