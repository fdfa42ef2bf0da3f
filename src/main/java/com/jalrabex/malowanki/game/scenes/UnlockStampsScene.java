/*
 * Shows a dialog over the current screen that offers to unlock a stamp category by watching a
 * rewarded ad. The play button requests a STAMP ad, and the ad callbacks set a state that render
 * uses to add a loading or an error line under the prompt. A reward pops the scene and then
 * reports unlocked, while the close button or the back key reports closed and then pops. A
 * non-silent load failure opens an OK dialog that also ends in unlocked. Once close() runs, the
 * closed flag turns every later ad callback into a no-op.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.jalrabex.malowanki.game.FontManager;
import com.jalrabex.malowanki.game.Share;
import com.jalrabex.malowanki.game.scenes.drawing.StampsMenu;
import com.jalrabex.malowanki.game.utils.RewardedAdListener;

public class UnlockStampsScene extends SimpleScene {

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
	 * Becomes true in close() and stays true. It guards all four ad callbacks against reports that
	 * arrive after this scene is gone.
	 */
	private boolean closed;

	private enum State {
		NORMAL,
		ERROR,
		LOADING
	}

	/**
	 * Starts NORMAL. LOADING and ERROR come only from the ad callbacks, and onAdClosed resets to
	 * NORMAL.
	 */
	private State state = State.NORMAL;

	public UnlockStampsScene(SceneManager manager, StampsMenu.StampsCategory category, Listener listener) {
		this.manager = manager;
		this.listener = listener;
		dialogBackground = manager.atlas.findRegion("newsletter/newsletter_bg");
		closeBtn = new Button(manager) {
			@Override
			public void onClick() {
				UnlockStampsScene.this.handleBackButton();
			}
		}.texture(manager.atlas.findRegion("rewarded_ad/rewarded-button-close"));
		// The category's representative image is the icon.
		iconSprite = new MySprite(category.getRepresentative());
		// Shrinks the icon to 80 percent, so a 200x150 region becomes 160x120. This is done before
		// positioning because the centring reads the scaled width.
		iconSprite.setBounds(0, 0, iconSprite.getWidth() * 0.8f, iconSprite.getHeight() * 0.8f);
		// Centred on the background's width. A 540-wide background and a 160-wide icon give x =
		// 270 - 80 = 190.
		iconSprite.setPosition(dialogBackground.getRegionWidth()/2f - iconSprite.getWidth()/2f, 615);

		closeBtn.setPos(489, 696);

		playBtn = new Button(manager) {
			@Override
			public void onClick() {
				manager.share.showRewardedAd(Share.RewardedAdType.STAMP, new RewardedAdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode, boolean silent) {
						if(closed){
							return;
						}
						state = State.ERROR;
						// Only a non-silent failure opens the dialog, and only if the previous one
						// is not still a scene, so failures cannot pile up dialogs. A silent one
						// just shows the error line.
						if(!silent)
						if(!manager.isScene(lastDialog))
							showErrorUnlockDialog();
					}

					@Override
					public void onRewarded() {
						if(closed){
							return;
						}
						// The scene pops before the listener hears unlocked.
						close();
						listener.unlocked();
					}

					@Override
					public void onAdStartedLoading() {
				if(closed){
					return;
				}
						state = State.LOADING;
					}

					@Override
					public void onAdClosed() {
						if(closed){
							return;
						}
						state = State.NORMAL;
					}
				});
			}
		}.texture(manager.atlas.findRegion("rewarded_ad/rewarded-button-play"));

		// The int cast applies before the division, so the centred x rounds down. For example, 239
		// / 2 = 119.
		playBtn.setPos((int) (SceneManager.virtualScreenWidth - playBtn.getWidth()) / 2, 265);

		BitmapFont normalFont = manager.fontManager.getFont(new FontManager.Font("PoetsenOne-Regular.otf", 22));
		BitmapFont bigFont = manager.fontManager.getFont(new FontManager.Font("PoetsenOne-Regular.otf", 30));
		// Lets the label texts start with colour tags instead of printing them.
		normalFont.getData().markupEnabled = true;
		bigFont.getData().markupEnabled = true;

		promptLabel1 = new MyLabel(bigFont, "[#B5016BFF]"
				+ manager.getString("rewarded_ad_text1"));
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
		promptLabel1.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 500);
		promptLabel2.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 230);
		// The error and loading lines overlap on purpose, since only one state can pick one of
		// them.
		errorText1.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 450);
		loadingText.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 450);
	}

	/**
	 * Holds the most recent error dialog so a later failure can tell whether it is still open.
	 */
	private Dialog lastDialog;

	public void showErrorUnlockDialog() {
		manager.addScene(lastDialog = new AlphaDialog(manager, "loading_ad_non_network_error_free_reward") {

			@Override
			public void onOk() {
				// After the dialog's own onClose, this scene closes and then reports unlocked, so
				// the player gets the stamps even though the ad failed.
				onClose();
				UnlockStampsScene.this.close();
				UnlockStampsScene.this.listener.unlocked();
			}

		}.setTypeOk());
	}

	@Override
	public void touchUp(int x, int y, int index) {
		// Both buttons are offered every touch-up. There is no early return between them.
		playBtn.handleClick(x, y);
		closeBtn.handleClick(x, y);
	}

	public void close(){
		closed = true;
		manager.popScene();
	}

	@Override
	public void handleBackButton() {
		// Reports closed first and pops second.
		listener.closed();
		close();
	}

	@Override
	public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
		// The batch comes in begun. It is ended here so the shape renderer can paint the white
		// wash over the full window in pixel coordinates.
		batch.end();

		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		shapeRenderer.getProjectionMatrix().idt().setToOrtho2D(0, 0, Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight());
		shapeRenderer.getTransformMatrix().idt();

		shapeRenderer.begin();
		shapeRenderer.setColor(1f, 1f, 1f, 0.8f);
		shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		shapeRenderer.end();

		// Restores the game viewport and camera so the dialog is drawn in virtual coordinates, and
		// the batch is begun again before returning.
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
		if(state == State.ERROR)
		errorText1.draw(batch, 1f);
		if(state == State.LOADING)
		loadingText.draw(batch, 1f);

	}

	@Override
	public String getName() {
		return "UnlockStampsScene";
	}

	@Override
	public boolean isOpaque() {
		return false;
	}

	public interface Listener{

		void unlocked();
		void closed();
	}

}
