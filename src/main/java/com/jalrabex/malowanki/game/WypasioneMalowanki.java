/*
 * Application entry that builds the SceneManager in create and forwards lifecycle calls to it.
 * Rendering stays off until afterAdConsentGiven starts ad loading and turns it on, so frames
 * before consent draw nothing.
 */
package com.jalrabex.malowanki.game;

import com.badlogic.gdx.ApplicationAdapter;
import com.jalrabex.malowanki.game.scenes.SceneManager;

public class WypasioneMalowanki extends ApplicationAdapter {
	private SceneManager sceneManager;
	private boolean rendering = false;
	private Share share;

	public WypasioneMalowanki(Share share) {
		this.share = share;
	}

	public void afterAdConsentGiven() {
		share.loadAd();
		rendering = true;
	}

	@Override
	public void create() {
		sceneManager = new SceneManager(share);
	}

	@Override
	public void render () {
		if (rendering) {
			sceneManager.render();
		}
	}

	@Override
	public void resize(int width, int height) {
		sceneManager.resize(width, height);
	}

	@Override
	public void dispose () {
		sceneManager.dispose();
	}

	@Override
	public void pause() {
		sceneManager.pause();
	}

	@Override
	public void resume() {
	}

	public void adChecked(boolean canDrawScrollableAds, int newsletterPoints) {
		// This can be called before create has built the scene manager, and such calls are
		// dropped.
		if (sceneManager != null) {
			sceneManager.adChecked(canDrawScrollableAds, newsletterPoints);
		}
	}
}
