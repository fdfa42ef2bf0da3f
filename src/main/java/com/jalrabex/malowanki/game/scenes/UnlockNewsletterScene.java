/*
 * Shows a dialog over the current screen that asks for a newsletter code to unlock content. It
 * starts in a prompt layout. The obtain button opens the newsletter page, and the enter button
 * opens a code dialog whose Callback switches the scene to an accepted or a rejected layout.
 * render positions and draws the buttons for the current state every frame, and touchUp hit-tests
 * only the buttons that state shows. Leaving by the close button, the home icon or the back key
 * pops popcount scenes at once.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.jalrabex.malowanki.game.Callback;
import com.jalrabex.malowanki.game.FontManager;
import com.jalrabex.malowanki.game.Utils;

public class UnlockNewsletterScene extends SimpleScene {

	/**
	 * Where the caller wants the home icon. It is drawn and hit-tested there.
	 */
	private int homex, homey;
	/**
	 * How many scenes leaving pops. For example, 2 removes this dialog and the scene beneath it,
	 * and 0 removes nothing.
	 */
	private int popcount;
	private TextureRegion homeBtn;

	private Button closeBtn;
	private Button obtainBtn, enterBtn;
	private MyLabel promptLabel1, promptLabel2, errorLabel1, errorLabel2, accept_label1, accept_label2;

	private TextureRegion dialogBackground;
	private TextureRegion cowLogo, okIcon, lockIcon;
	private SceneManager manager;

	/**
	 * CODE_PROMPT is the start. The code dialog's callback sets CODE_OK or BAD_CODE, and BAD_CODE
	 * keeps the enter button so another code can be tried.
	 */
	private enum STATE {
		CODE_OK, BAD_CODE, CODE_PROMPT;
	}

	private STATE state = STATE.CODE_PROMPT;

	public UnlockNewsletterScene(SceneManager manager, int homex, int homey, int popcount) {
		this.manager = manager;
		this.homeBtn = manager.atlas.findRegion("home_icon");
		this.homex = homex;
		this.homey = homey;
		this.popcount = popcount;
		dialogBackground = manager.atlas.findRegion("newsletter/newsletter_bg");
		okIcon = manager.atlas.findRegion("newsletter/newsletter_check_ok");
		lockIcon = manager.atlas.findRegion("newsletter/newsletter_red_lock");
		obtainBtn = new Button(manager) {
			@Override
			public void onClick() {
				manager.share.showNewsletterPage();
			}
		}.texture(manager.dialogAssets.findRegion("dialogs_" + manager.language + "/newsletter_obtain_btn"));
		closeBtn = new Button(manager) {
			@Override
			public void onClick() {
				UnlockNewsletterScene.this.handleBackButton();
			}
		}.texture(manager.dialogAssets.findRegion("dialogs_" + manager.language + "/newsletter_close_btn"));
		enterBtn = new Button(manager) {
			@Override
			public void onClick() {
				manager.share.showUnlockNewsletterDialog(new Callback() {
					@Override
					public void call(Object... args) {
						// args[0] must be a Boolean. true accepts and false rejects, while null or
						// another type throws on the cast or unboxing.
						if ((Boolean) args[0]) {
							state = STATE.CODE_OK;
						} else {
							state = STATE.BAD_CODE;
						}
					}
				});
			}
		}.texture(manager.dialogAssets.findRegion("dialogs_" + manager.language + "/newsletter_enter_btn"));

		BitmapFont normal_font = manager.fontManager.getFont(new FontManager.Font("PoetsenOne-Regular.otf", 28));
		BitmapFont big_font = manager.fontManager.getFont(new FontManager.Font("PoetsenOne-Regular.otf", 34));
		normal_font.getData().markupEnabled = true;
		big_font.getData().markupEnabled = true;
		promptLabel1 = new MyLabel(normal_font, "[BLACK]" + manager.getString("newsletter_prompt_1"));
		// The [] tag returns to the previous colour, so only the middle piece is pink and the text
		// around it stays black.
		promptLabel2 = new MyLabel(normal_font,
				"[BLACK]" + manager.getString("newsletter_prompt_2_start") + "[#E8008BFF]"
						+ manager.getString("newsletter_prompt_2_color") + "[]"
						+ manager.getString("newsletter_prompt_2_end"));
		errorLabel1 = new MyLabel(normal_font, "[BLACK]" + manager.getString("newsletter_error_1"));
		errorLabel2 = new MyLabel(normal_font, "[BLACK]" + manager.getString("newsletter_error_2"));
		accept_label1 = new MyLabel(big_font, "[#E8008BFF]" + manager.getString("newsletter_accept_1"));
		accept_label2 = new MyLabel(normal_font, "[BLACK]" + manager.getString("newsletter_accept_2"));

		promptLabel1.setWidth(460);
		promptLabel2.setWidth(460);
		errorLabel1.setWidth(460);
		errorLabel2.setWidth(460);
		accept_label1.setWidth(460);
		accept_label2.setWidth(460);

		promptLabel1.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 540);
		promptLabel2.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 415);
		errorLabel1.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 510);
		errorLabel2.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 370);
		accept_label2.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 335);
		// Puts the headline right above the second line using that label's current height. If it
		// is 60 high, the headline sits at 395.
		accept_label1.setPosition((SceneManager.virtualScreenWidth - 460) / 2,
				335 + accept_label2.getHeight());

		cowLogo = manager.atlas.findRegion("newsletter/cow_logo");
	}

	@Override
	public void touchUp(int x, int y, int index) {
		// Hit areas follow the drawn layout. The prompt and rejected layouts accept enter and
		// obtain, and the accepted layout accepts only close. The positions used are the ones the
		// last render set.
		if (state == STATE.BAD_CODE || state == STATE.CODE_PROMPT) {
			enterBtn.handleClick(x, y);
			obtainBtn.handleClick(x, y);
		} else {
			closeBtn.handleClick(x, y);
		}

		// Tested after the buttons and in every state, so the home icon leaves even once a code is
		// accepted.
		if (Utils.inRect(x, y, homex, homey, homeBtn.getRegionWidth(), homeBtn.getRegionHeight())) {
			handleBackButton();
		}
	}


	@Override
	public void handleBackButton() {
		// Pops without checking what is on top, relying on the caller to pass a count that matches
		// the scenes it pushed.
		for (int i = 0; i < popcount; i++)
			manager.popScene();
	}

	@Override
	public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
		// The batch is expected begun. It is ended for the full-window white wash and begun again
		// before drawing the dialog.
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

		// Switches back from raw window pixels to the game viewport and camera so the dialog draws
		// in virtual coordinates.
		manager.viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		manager.viewport.apply();

		shapeRenderer.setProjectionMatrix(manager.camera.projection);
		shapeRenderer.setTransformMatrix(manager.camera.view);
		batch.begin();
		// Drawn before the background, so the background hides any part of the icon it overlaps.
		batch.draw(homeBtn, homex, homey);
		batch.draw(dialogBackground, 0, 177);
		batch.draw(cowLogo, 243, 647);
		if (state == STATE.BAD_CODE) {
			// Buttons move each frame because the layouts put them at different heights. Obtain
			// moves from 324 in the prompt to 278 here, and enter from 222 to 410.
			obtainBtn.setPos((int) (SceneManager.virtualScreenWidth - obtainBtn.getWidth()) / 2, 278);
			enterBtn.setPos((int) (SceneManager.virtualScreenWidth - enterBtn.getWidth()) / 2, 410);
			obtainBtn.draw(batch);
			enterBtn.draw(batch);
			errorLabel1.draw(batch, 1f);
			errorLabel2.draw(batch, 1f);
			// The lock stays until a code is accepted, and then the check icon takes the same
			// spot.
			batch.draw(lockIcon, 485, 692);
		} else if (state == STATE.CODE_OK) {
			// The cast comes before the division, so centring rounds down. A 540 width and a
			// 251-wide button give 289 / 2 = 144.
			closeBtn.setPos((int) (SceneManager.virtualScreenWidth - closeBtn.getWidth()) / 2, 222);
			closeBtn.draw(batch);
			accept_label1.draw(batch, 1f);
			accept_label2.draw(batch, 1f);
			batch.draw(okIcon, 485, 692);
		} else {
			obtainBtn.setPos((int) (SceneManager.virtualScreenWidth - obtainBtn.getWidth()) / 2, 324);
			enterBtn.setPos((int) (SceneManager.virtualScreenWidth - enterBtn.getWidth()) / 2, 222);
			obtainBtn.draw(batch);
			enterBtn.draw(batch);
			promptLabel1.draw(batch, 1f);
			promptLabel2.draw(batch, 1f);
			batch.draw(lockIcon, 485, 692);
		}
	}

	@Override
	public String getName() {
		return "UnlockNewsletterScene";
	}

	@Override
	public boolean isOpaque() {
		return false;
	}

}
