/*
 * Shows word-wrapped, centred text as a scene2d Actor that can be moved, rotated, scaled, tinted
 * and tapped to run a callback. The label sits inside a private group. Each setter first stores
 * the value on this actor and then copies it to the group, or to the label for colour and size.
 * draw advances this actor's actions and then draws only the group. handleClick takes its position
 * from this actor, its width from the group and its height from the label.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Align;
import com.jalrabex.malowanki.game.Callback;

public class MyLabel extends Actor {
	private Label label;
	private Callback callback;
	/**
	 * Every transform is applied to this group rather than to the label, so the label moves, turns
	 * and scales with it.
	 */
	private Group group = new Group();
	public MyLabel(BitmapFont font, String text) {
		super();
		// A white font colour makes the label's own colour, set through setColor, the colour that
		// shows on screen.
		label = new Label(text, new LabelStyle(font, Color.WHITE));
		label.setWrap(true);
		label.setAlignment(Align.center);
		group.addActor(label);
	}
	public void draw(Batch batch, float parentAlpha) {
		// Actions on this actor advance only here, once per draw, by the frame delta, so they stop
		// when the label is not drawn.
		act(Gdx.graphics.getDeltaTime());
		group.draw(batch, parentAlpha);
    }
	// The inner group is positioned relative to the centre of the virtual screen
	public void setX(float x) {
		super.setX(x);
		// The group is shifted by half the virtual width; with a virtual width of 800, an x of 400
		// puts the group at 0.
		group.setX(x-SceneManager.virtualScreenWidth/2);
	}
	public void setY(float y) {
		super.setY(y);
		group.setY(y-SceneManager.virtualScreenHeight/2);
	}
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		group.setPosition(x-SceneManager.virtualScreenWidth/2, y-SceneManager.virtualScreenHeight/2);
	}
	public void setPosition(float x, float y, int alignment) {
		super.setPosition(x, y, alignment);
		// The aligned position the actor got, with the same half-screen offset as the other setters.
		group.setPosition(getX()-SceneManager.virtualScreenWidth/2, getY()-SceneManager.virtualScreenHeight/2);
	}
	public void moveBy (float x, float y) {
		super.moveBy(x, y);
		// Moving both by the same delta keeps the half-screen offset that the setters created.
		group.moveBy(x, y);
	}
	@Override
	public void setRotation(float degrees) {
		super.setRotation(degrees);
		// The origin is recentred from the group's current size on every call, so the label pivots
		// about its middle only after setWidth and setHeight have given the group a size.
		group.setOrigin(Align.center);
		group.setRotation(degrees);
	}
	@Override
	public void rotateBy(float amountInDegrees) {
		super.rotateBy(amountInDegrees);
		group.rotateBy(amountInDegrees);
	}
	public void setColor(Color color) {
		super.setColor(color);
		label.setColor(color);
	}
	public void setColor(float r, float g, float b, float a) {
		super.setColor(r, g, b, a);
		label.setColor(r, g, b, a);
	}
	public Color getColor() {
		// Returns the label's colour object, so reading it shows the last colour passed to
		// setColor.
		return label.getColor();
	}
	@Override
	public float getWidth() {
		return group.getWidth();
	}
	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		group.setWidth(width);
		label.setWidth(width);
		// pack sizes the label to its preferred size, and with wrap on that gives the height of
		// the text wrapped at the width just set; the next call puts back the width that pack
		// replaced.
		label.pack();
		label.setWidth(width);
	}
	public float getHeight() {
		// This height is the one pack worked out in setWidth, unless setHeight has been called
		// since.
		return label.getHeight();
	}
	@Override
	public void setHeight(float height) {
		super.setHeight(height);
		group.setHeight(height);
		label.setHeight(height);
	}
	@Override
	public void setOriginX(float originX) {
		super.setOriginX(originX);
		group.setOriginX(originX);
	}
	@Override
	public void setOriginY(float originY) {
		super.setOriginY(originY);
		group.setOriginY(originY);
	}
	@Override
	public void setOrigin(float originX, float originY) {
		super.setOrigin(originX, originY);
		group.setOrigin(originX, originY);
	}
	@Override
	public void setOrigin(int alignment) {
		super.setOrigin(alignment);
		group.setOrigin(alignment);
	}
	@Override
	public float getScaleY() {
		return super.getScaleY();
	}
	@Override
	public void setScaleX(float scaleX) {
		super.setScaleX(scaleX);
		group.setScaleX(scaleX);
	}
	@Override
	public void setScaleY(float scaleY) {
		super.setScaleY(scaleY);
		group.setScaleY(scaleY);
	}
	@Override
	public void setScale(float scaleXY) {
		super.setScale(scaleXY);
		group.setScale(scaleXY);
	}
	@Override
	public void setScale(float scaleX, float scaleY) {
		super.setScale(scaleX, scaleY);
		group.setScale(scaleX, scaleY);
	}
	@Override
	public void scaleBy(float scale) {
		super.scaleBy(scale);
		group.scaleBy(scale);
	}
	@Override
	public void scaleBy(float scaleX, float scaleY) {
		super.scaleBy(scaleX, scaleY);
		group.scaleBy(scaleX, scaleY);
	}
	public void setAlign(int align) {
		label.setAlignment(align);
	}
	public Label getLabel() {
		return label;
	}
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	public void handleClick(int x, int y) {
		// The comparisons are strict, so a tap exactly on an edge runs nothing; with no callback
		// set, a tap inside does nothing either.
		if(x > getX() && x < getX()+getWidth()) {
			if(y > getY() && y < getY()+getHeight()) {
				if(callback != null)
					callback.call();
			}
		}
	}
}
