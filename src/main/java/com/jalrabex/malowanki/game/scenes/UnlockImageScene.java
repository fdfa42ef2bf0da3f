/*
 * Shows a dialog over the current screen that offers to unlock an image by watching a rewarded ad.
 * The play button requests an IMAGE ad, and the ad callbacks set a three-value state that render
 * reads to add a loading or an error line. A reward pops the scene and reports unlocked to the
 * Listener, while the close button or the back key reports closed. A non-silent load failure opens
 * an OK dialog whose confirmation also unlocks. The closed flag is set whenever the scene pops
 * itself, so every ad callback that arrives later does nothing.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.jalrabex.malowanki.game.FontManager;
import com.jalrabex.malowanki.game.Share;
import com.jalrabex.malowanki.game.utils.RewardedAdListener;

public class UnlockImageScene extends SimpleScene {

	int homex = 100, homey = 100;
	private final MySprite iconSprite;

	private Button closeBtn, playBtn;
	private MyLabel promptLabel1, promptLabel2;

	private TextureRegion dialogBackground;
	private SceneManager manager;
	private final Listener listener;
	private final MyLabel errorText1;
	private final MyLabel loadingText;
	/**
	 * Set by close() and never cleared. Each ad callback checks it first, because the ad flow can
	 * report after this scene has left the stack.
	 */
	private boolean closed;

	/**
	 * NORMAL shows only the prompt, LOADING adds the loading line and ERROR adds the error line.
	 * Only the ad callbacks change it.
	 */
	private enum State {
		NORMAL,
		ERROR,
		LOADING
	}

	private State state = State.NORMAL;

	public UnlockImageScene(SceneManager manager, TextureAtlas.AtlasRegion imageIcon, Listener listener) {
		this.manager = manager;
		this.listener = listener;
		dialogBackground = manager.atlas.findRegion("newsletter/newsletter_bg");
		closeBtn = new Button(manager) {
			@Override
			public void onClick() {
				UnlockImageScene.this.handleBackButton();
			}
		}.texture(manager.atlas.findRegion("rewarded_ad/rewarded-button-close"));
		iconSprite = new MySprite(imageIcon);
		// Grows the icon by 10 percent, so a 200x150 region becomes 220x165. This must come before
		// the centring below, which reads the new width.
		iconSprite.setBounds(0, 0, iconSprite.getWidth() * 1.1f, iconSprite.getHeight() * 1.1f);
		// Centres on the background's width, not the screen's. A 540-wide background and a
		// 220-wide icon give x = 270 - 110 = 160.
		iconSprite.setPosition(dialogBackground.getRegionWidth() / 2f - iconSprite.getWidth() / 2f, 590);

		closeBtn.setPos(489, 696);

		playBtn = new Button(manager) {
			@Override
			public void onClick() {
				manager.share.showRewardedAd(Share.RewardedAdType.IMAGE, new RewardedAdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode, boolean silent) {
						if (closed) {
							return;
						}
						state = State.ERROR;
						// A silent failure only shows the error line. A loud one also opens the
						// error dialog, unless the dialog opened earlier is still a scene, so
						// repeated failures do not stack dialogs.
						if (!silent)
							if (!manager.isScene(lastDialog))
								showErrorUnlockDialog();
					}

					@Override
					public void onRewarded() {
						if (closed) {
							return;
						}
						// Pops this scene before notifying, so the listener reacts with the dialog
						// already gone.
						close();
						listener.unlocked();
					}

					@Override
					public void onAdStartedLoading() {
						if (closed) {
							return;
						}
						state = State.LOADING;
					}

					@Override
					public void onAdClosed() {
						if (closed) {
							return;
						}
						state = State.NORMAL;
					}
				});
			}
		}.texture(manager.atlas.findRegion("rewarded_ad/rewarded-button-play"));

		// The cast applies to the difference before dividing, so centring uses integer division.
		// For example, 540 - 301 gives 239 / 2 = 119.
		playBtn.setPos((int) (SceneManager.virtualScreenWidth - playBtn.getWidth()) / 2, 265);

		BitmapFont normalFont = manager.fontManager.getFont(new FontManager.Font("PoetsenOne-Regular.otf", 22));
		BitmapFont bigFont = manager.fontManager.getFont(new FontManager.Font("PoetsenOne-Regular.otf", 30));
		// Markup must be on for the leading colour tags to be read as colours rather than printed.
		normalFont.getData().markupEnabled = true;
		bigFont.getData().markupEnabled = true;
		promptLabel1 = new MyLabel(bigFont, "[#B5016BFF]"
				+ manager.getString("rewarded_ad_images_text1"));
		promptLabel2 = new MyLabel(normalFont,
				"[#613813FF]" + manager.getString("rewarded_ad_secondary_text1"));
		errorText1 = new MyLabel(normalFont,
				"[#FF016BFF]" + manager.getString("rewarded_ad_error_text1"));
		loadingText = new MyLabel(normalFont,
				"[#B5016BFF]" + manager.getString("rewarded_ad_loading_text"));

		promptLabel1.setWidth(460);
		promptLabel2.setWidth(460);
		errorText1.setWidth(460);
		loadingText.setWidth(460);
		promptLabel1.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 475);
		promptLabel2.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 230);
		// The error and loading lines share a spot, which works because state never selects both.
		errorText1.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 440);
		loadingText.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 440);

	}

	private Dialog lastDialog;

	public void showErrorUnlockDialog() {
		manager.addScene(lastDialog = new AlphaDialog(manager, "loading_ad_non_network_error_free_reward") {

			@Override
			public void onOk() {
				// After the dialog's own onClose, this scene pops and the listener hears unlocked,
				// so a failed ad still grants the image.
				onClose();
				UnlockImageScene.this.close();
				UnlockImageScene.this.listener.unlocked();
			}

		}.setTypeOk());
	}

	@Override
	public void touchUp(int x, int y, int index) {
		playBtn.handleClick(x, y);
		closeBtn.handleClick(x, y);
	}


	@Override
	public void handleBackButton() {
		// Notifies before popping, the reverse order of the reward path.
		listener.closed();
		close();
	}

	public void close() {
		closed = true;
		manager.popScene();

	}

	@Override
	public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
		// The batch arrives begun. It is ended so the shape renderer can draw the wash, and it is
		// begun again before returning.
		batch.end();

		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		// The wash is drawn in window pixels, over the full-window viewport and projection, so the
		// 80 percent white covers the whole window.
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		shapeRenderer.getProjectionMatrix().idt().setToOrtho2D(0, 0, Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight());
		shapeRenderer.getTransformMatrix().idt();

		shapeRenderer.begin();
		shapeRenderer.setColor(1f, 1f, 1f, 0.8f);
		shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		shapeRenderer.end();

		// Restores the game viewport and the camera matrices so that the dialog, and whatever
		// draws next, use virtual coordinates again.
		manager.viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		manager.viewport.apply();

		shapeRenderer.setProjectionMatrix(manager.camera.projection);
		shapeRenderer.setTransformMatrix(manager.camera.view);
		batch.begin();
		batch.draw(dialogBackground, -3, 177);
		iconSprite.draw(batch);
		closeBtn.draw(batch);
		playBtn.draw(batch);
		promptLabel1.draw(batch, 1f);

		promptLabel2.draw(batch, 1f);
		if (state == State.ERROR)
			errorText1.draw(batch, 1f);
		if (state == State.LOADING)
			loadingText.draw(batch, 1f);

	}

	@Override
	public String getName() {
		return "UnlockImageScene";
	}

	@Override
	public boolean isOpaque() {
		return false;
	}

	public interface Listener {

		void unlocked();
		void closed();

	}

}
