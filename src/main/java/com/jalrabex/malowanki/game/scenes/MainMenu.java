/*
 * Main menu scene that shows the drawing categories listed in config.json as pages of 3×3
 * thumbnails, along with music, sound, promo, new-drawing, load, share, gallery and rate buttons
 * and some decorative animations. The constructor builds all state once. touchUp maps touches to
 * grid cells and buttons. nextPage, prevPage and fling change the page and set the slide offset
 * anim, which render decays toward zero each frame. Render draws the background in screen pixels,
 * then switches to the manager's 600×1000 viewport for everything else.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.jalrabex.malowanki.game.Utils;

import java.util.Random;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMenu extends SimpleScene {
    /**
     * Index of the shown page. Page turns wrap it, so it stays in 0..pages-1.
     */
    int page = 0;
    /**
     * Slide offset measured in page widths of 600 units. It is set to +1 or -1 by a page turn and
     * eased back to 0 in render.
     */
    float anim = 0;
    SceneManager manager;
    AtlasRegion background;
    TextureRegion nav_dot, nav_dot_empty;
    private final AtlasRegion recommended_text;
    String[] categories;
    TextureRegion[] thumbs;
    CategoryCounter[] counters;
    /**
     * Parallel to categories. A true entry draws a lock over the thumbnail and opens the
     * newsletter unlock scene when the tile is tapped.
     */
    boolean[] blocked_categories;
    int pages;
    Button musicBtn, soundBtn, navNextBtn, navPrevBtn, promoBtn, newImageBtn, loadBtn, fbBtn, galleryBtn, rateBtn;
    private Action blinkingAction;

    ShineAnim shineAnim;
    Butterfly redButterfly, blueButterfly;
    DropAnim dropAnim;
    CategoryNumber number;
    TextureRegion lockCategory;

    @SneakyThrows
    MainMenu(final SceneManager manager, TextureAtlas atlas) {
        this.manager = manager;
        background = atlas.findRegion("main_menu/main_menu_background");
        nav_dot = atlas.findRegion("nav_dot");
        nav_dot_empty = atlas.findRegion("nav_dot_empty");
        recommended_text = manager.dialogAssets.findRegion("dialogs_" + manager.language + "/promo_moregames");
        JSONObject config = new JSONObject(Gdx.files.internal("config.json").readString());
        JSONArray categories = config.getJSONArray("categories");
        JSONArray blocked_categories = config.getJSONArray("blocked_categories");

        this.categories = new String[categories.length()];
        this.thumbs = new TextureRegion[categories.length()];
        this.counters = new CategoryCounter[categories.length()];
        this.blocked_categories = new boolean[categories.length()];

        for (int i = 0; i < categories.length(); i++) {
            this.categories[i] = categories.getString(i);
            this.thumbs[i] = manager.thumbnailsAtlas.findRegion(categories.getString(i));
            // The counter for a category is the number of .png files in
            // categories_images/<category name>.
            int count = Gdx.files.internal("categories_images/" + this.categories[i]).list("png").length;
            this.counters[i] = new CategoryCounter(manager, count);

            // When the unlockedNewsletter preference is set, every flag stays false. Otherwise the
            // flags are ORed over the whole blocked list, so one match locks the category and
            // duplicate entries change nothing.
            if (!manager.prefs.getBoolean("unlockedNewsletter", false)) {
                for (int j = 0; j < blocked_categories.length(); j++) {
                    this.blocked_categories[i] = this.blocked_categories[i] | blocked_categories.getString(j).equals(this.categories[i]);
                }
            }
        }

        final String promoCategory = config.getString("promo_category");
        final String gameLink = config.getString("promo_adress");

        // Ceiling division by nine tiles per page. For example, 9 categories give 1 page and 10
        // give (10 + 8) / 9 = 2.
        pages = (this.categories.length + 8) / 9;

        musicBtn = (new Button(manager) {
            public void onClick() {
                manager.toggleMusic();
                // The texture is chosen again after the toggle so that the icon shows the new
                // state.
                texture(manager.musicOn ? "main_menu/music_on" : "main_menu/music_off");
            }
        }).texture(manager.musicOn ? "main_menu/music_on" : "main_menu/music_off").setPos(485, 945);
        soundBtn = (new Button(manager) {
            public void onClick() {
                manager.toggleSound();
                texture(manager.soundOn ? "main_menu/sound_on" : "main_menu/sound_off");
            }
        }).texture(manager.soundOn ? "main_menu/sound_on" : "main_menu/sound_off").setPos(540, 945);
        navNextBtn = (new Button(manager) {
            public void onClick() {
                nextPage();
            }
        })
                .texture("nav_next").setPos(555, 580).setOffset(10).dontPlayClick();
        // Waits the initial delay, grows to 1.2× over 0.5 s and shrinks back over 0.5 s, then
        // repeats forever using the separate blink delay.
        blinkingAction = Actions.sequence(
                Actions.delay(config.getInt("image_menu_initial_blink_delay")), Actions.scaleTo(1.2F, 1.2F, 0.5F), Actions.scaleTo(1.0F, 1.0F, 0.5F),
                Actions.forever(Actions.sequence(Actions.delay(config.getInt("image_menu_blink_delay")), Actions.scaleTo(1.2F, 1.2F, 0.5F), Actions.scaleTo(1.0F, 1.0F, 0.5F)))
        );
        navNextBtn.addAction(blinkingAction);
        navPrevBtn = (new Button(manager) {
            public void onClick() {
                prevPage();
            }
        })
                .texture("nav_prev").setPos(5, 580).setOffset(10).dontPlayClick();
        promoBtn = (new Button(manager) {
            public void onClick() {
                // An empty promo category opens the configured game link. Any other value opens
                // that category's image chooser. The click sound is played here in both cases.
                if (promoCategory.equals(""))
                    manager.share.gameAdLink(gameLink);
                else manager.addScene(new ChooseImageScene(manager, promoCategory));
                manager.playButtonClick();
            }
        }).texture("main_menu/promo").setPos(20, 115).setOffset(10);
        newImageBtn = (new Button(manager) {
            public void onClick() {
                // If a local current/ folder exists or the drawing scene already has an image, the
                // user is asked first. Yes starts a fresh drawing, and No loads the saved current
                // one.
                if (Gdx.files.local("current/").exists() || manager.drawingScene.imageLoaded) {
                    manager.addScene(new Dialog(manager, "overwrite_dialog") {
                        @Override
                        public void onYes() {
                            onClose();
                            manager.addDrawingScene("");
                        }

                        @Override
                        public void onNo() {
                            onClose();
                            manager.savingManager.loadCurrent();
                        }
                    }.setTypeYesOrNo());
                }
                else {
                    manager.addDrawingScene("");
                }
            }
        }).setPos(293, 235).setDim(95, 85);
        loadBtn = (new Button(manager) {
            public void onClick() {
                manager.savingManager.loadCurrent();
            }
        }).setPos(214, 179).setDim(100, 85);
        fbBtn = (new Button(manager) {
            public void onClick() {
                manager.share.shareLink(manager.getString("fb_description"));
            }
        }).setPos(362, 173).setDim(100, 80);
        galleryBtn = (new Button(manager) {
            public void onClick() {
                manager.addScene(new DeskScene(manager));
            }
        }).setPos(285, 114).setDim(95, 85);
        rateBtn = (new Button(manager) {
            public void onClick() {
                manager.share.rateGame();
            }
        }).texture(manager.dialogAssets.findRegion("dialogs_" + manager.language + "/rate_btn")).setPos(390, 880);
        shineAnim = new ShineAnim();
        shineAnim.addShine(new ShineAnim.Shine(280, 236, manager.atlas, "main_menu/shine_anim", 10));
        shineAnim.addShine(new ShineAnim.Shine(352, 173, manager.atlas, "main_menu/shine_anim", 10));
        shineAnim.addShine(new ShineAnim.Shine(275, 116, manager.atlas, "main_menu/shine_anim", 10));
        shineAnim.addShine(new ShineAnim.Shine(203, 179, manager.atlas, "main_menu/shine_anim", 10));
        Random random = new Random();
        // Exactly one of the two butterflies gets true as its third argument, chosen with equal
        // odds.
        if (random.nextInt(2) == 0) {
            redButterfly = new Butterfly(Butterfly.RED, manager, true);
            blueButterfly = new Butterfly(Butterfly.BLUE, manager, false);
        } else {
            redButterfly = new Butterfly(Butterfly.RED, manager, false);
            blueButterfly = new Butterfly(Butterfly.BLUE, manager, true);
        }
        dropAnim = new DropAnim(atlas, 509, 99, "main_menu/", manager);
        number = new CategoryNumber(manager, 0, pages);
        lockCategory = atlas.findRegion("main_menu/lock_category");
    }

    @Override
    public void touchUp(int x, int y, int pointer) {
        // Cell (i, j) has its hit rectangle at x = 90, 235 or 380 for i = 0, 1, 2 and y = 690, 525
        // or 360 for j = 0, 1, 2, each 130 by 150 in size. It maps to category page * 9 + j * 3 +
        // i, and j = 0 is the top row, matching render.
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++) {
                if (Utils.inRect(x, y, 270 + (i - 1) * 145 - 35, 690 - j * 165, 130, 150))
                    if (page * 9 + j * 3 + i < categories.length) {
                        manager.playButtonClick();
                        // A locked category still opens its chooser, and the newsletter unlock
                        // scene is added after it.
                        if (blocked_categories[page * 9 + j * 3 + i]) {
                            manager.addScene(new ChooseImageScene(manager, categories[page * 9 + j * 3 + i]));
                            manager.addScene(new UnlockNewsletterScene(manager, 36, 870, 2));
                        } else manager.addScene(new ChooseImageScene(manager, categories[page * 9 + j * 3 + i]));
                    }
            }
        // Buttons are tested whether or not a tile was hit, so a touch that lands on both acts on
        // both.
        musicBtn.handleClick(x,y);
        soundBtn.handleClick(x, y);
        promoBtn.handleClick(x,y);
        newImageBtn.handleClick(x, y);
        loadBtn.handleClick(x, y);
        fbBtn.handleClick(x, y);
        galleryBtn.handleClick(x, y);
        rateBtn.handleClick(x, y);
        // The navigation buttons react only when there is more than one page, which matches when
        // render draws them.
        if (pages > 1) {
            navNextBtn.handleClick(x,y);
            navPrevBtn.handleClick(x, y);
        }
        redButterfly.clicked(x, y);
        blueButterfly.clicked(x, y);
    }

    private void nextPage() {
        // Moving from page 0 to page 1 sets anim to 1, which places the old page at offset (1 + 0
        // - 1) * 600 = 0 and the new page at +600. As anim decays, the new page slides in from the
        // right.
        page = (page+1) % pages;
        anim += 1f;
        manager.playSound(manager.sliderShortSound);
        number.setPage(page);

        // Stops the attention blink for good after the first forward page turn and resets the
        // button's scale. prevPage leaves the blink running.
        navNextBtn.removeAction(blinkingAction);
        navNextBtn.addAction(Actions.scaleTo(1, 1));
    }

    private void prevPage() {
        // Adding pages keeps the left operand non-negative, so page 0 wraps to pages - 1. anim =
        // -1 then slides the new page in from the left.
        page = (page+pages-1) % pages;
        anim += -1f;
        manager.playSound(manager.sliderShortSound);
        number.setPage(page);
    }

    @Override
    public boolean fling(float velocityX, float touchY) {
        // Only flings that start with touchY between 130 and 670 turn pages; the event is reported
        // as handled either way.
        if (!(touchY < 130 || touchY > 670)) {
            // A leftward fling faster than 200 goes forward and a rightward one goes back. Both
            // tests can never be true at the same time.
            if (velocityX < -200) {
                nextPage();
            }
            if (velocityX > 200)
                prevPage();
        }
        return true;
    }

    @Override
    public void handleBackButton() {
        manager.popScene();
    }

    @Override
    public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        // The batch is ended so that the viewport and matrices can be switched to raw screen
        // pixels for the background.
        batch.end();
//game viewport
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        Gdx.gl.glViewport(0, 0, width, height);
        batch.getProjectionMatrix().idt().setToOrtho2D(0, 0, width, height);
        batch.getTransformMatrix().idt();
        batch.begin();
        float w = background.getRegionWidth();
        float h = background.getRegionHeight();

        // A screen wider than 600:1000 scales the background by height / 1000, centres it
        // horizontally and shifts it down by 13.5% of the height. A taller screen scales it by
        // width / 600, centres it vertically and shifts it left by 75/600 of the width. For
        // example, 1080×1920 has a ratio of 0.5625, which gives a scale of 1.8 and x = -135.
        if (1.0f * width / height > 0.6) {
            batch.draw(background, (width - w * height / 1000f) / 2, height * -135 / 1000f, w * height / 1000f, h * height / 1000f);
        } else {
            batch.draw(background, -75f * width / 600f, (height - h * width / 600f) / 2, w * width / 600f, h * width / 600f);
        }
        batch.end();
//move to app viewport
        manager.viewport.update(width, height, true);
        manager.viewport.apply();
        batch.setProjectionMatrix(manager.camera.projection);
        batch.setTransformMatrix(manager.camera.view);
        batch.begin();

        batch.draw(recommended_text, 130 - recommended_text.getRegionWidth() / 2f, 275);

        musicBtn.render(batch);
        soundBtn.render(batch);
        promoBtn.render(batch);
        // The rate button moves from x = 390 to x = 100 when adsBought() is true.
        if (!manager.adsBought()) {
            rateBtn.setPosX(390);
            rateBtn.render(batch);
        }
        else {
            rateBtn.setPosX(100);
            rateBtn.render(batch);
        }
        if (pages > 1) {
            navNextBtn.render(batch);
            navPrevBtn.render(batch);
        }

        // Each page sits 600 units apart horizontally; (anim + pageIndex - page) places page
        // pageIndex relative to the current one during the slide.
        for (int pageIndex = 0; pageIndex < pages; pageIndex++)
        {
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 3; j++) {
                    if (pageIndex * 9 + j * 3 + i < categories.length) {
                        TextureRegion thumb = thumbs[pageIndex * 9 + j * 3 + i];
                        batch.draw(thumb, 88 + 150 * i + (anim + pageIndex - page) * 600, 380 + (2 - j) * 160);
                        counters[pageIndex * 9 + j * 3 + i].render(batch, 88 + 150 * i + (anim + pageIndex - page) * 600 + 46, 380 + (2 - j) * 160 - 15);
                        if (blocked_categories[pageIndex * 9 + j * 3 + i])
                            batch.draw(lockCategory, 88 + 150 * i + (anim + pageIndex - page) * 600 - 14, 380 + (2 - j) * 160 - 15);
                    }
                }
        }
        // Extra copy of page 0 placed after the last page. When page wraps from the last page to
        // 0, this copy sits at (anim + pages - 0) * 600 and slides in from the right in place of
        // page 0's real position.
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++) {
                if (j * 3 + i < categories.length) {
                    TextureRegion thumb = thumbs[j * 3 + i];
                    batch.draw(thumb, 88 + 150 * i + (anim + pages - page) * 600, 380 + (2 - j) * 160);
                    counters[j * 3 + i].render(batch, 88 + 150 * i + (anim + pages - page) * 600 + 46, 380 + (2 - j) * 160 - 15);
                    if (blocked_categories[j * 3 + i])
                        batch.draw(lockCategory, 88 + 150 * i + (anim + pages - page) * 600 - 14, 380 + (2 - j) * 160 - 15);
                }
            }
        // Extra copy of the last page placed before page 0. When going back from page 0 to the
        // last page, this copy starts at (1 - 1 - 0) * 600 = 0, where page 0 was, and slides left
        // out of view as anim decays.
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++) {
                if ((pages - 1) * 9 + j * 3 + i < categories.length) {
                    TextureRegion thumb = thumbs[(pages - 1) * 9 + j * 3 + i];
                    batch.draw(thumb, 88 + 150 * i + (anim + -1 - page) * 600, 380 + (2 - j) * 160);
                    counters[(pages - 1) * 9 + j * 3 + i].render(batch, 88 + 150 * i + (anim + -1 - page) * 600 + 46, 380 + (2 - j) * 160 - 15);
                    if (blocked_categories[(pages - 1) * 9 + j * 3 + i])
                        batch.draw(lockCategory, 88 + 150 * i + (anim - 1 - page) * 600 - 14, 380 + (2 - j) * 160 - 15);
                }
            }

        // Moves anim toward 0 at 6 page widths per second, clamped so that it never overshoots, so
        // a page slide takes about 1/6 s. Values within 0.001 of zero are left unchanged.
        if (anim < -0.001)
            anim = Math.min(0, anim + Gdx.graphics.getDeltaTime() * 6);
        else if (anim > 0.001)
            anim = Math.max(0, anim - Gdx.graphics.getDeltaTime() * 6);

        // The dots are 53 apart, starting at 300 - pages * 11.5 - (pages - 1) * 15. With 2 pages
        // they sit at x = 262 and 315. The filled dot for the current page is drawn 3 units left
        // of and 3 units below the empty dot position.
        for (int i = 0; i < pages; i++) {
            if (i == page)
                batch.draw(nav_dot, 300 - pages * .5f * 23 - (pages - 1) * .5f * 30 + 53 * i - 3, 332);
            else
                batch.draw(nav_dot_empty, 300 - pages * .5f * 23 - (pages - 1) * .5f * 30 + 53 * i, 335);
        }

        shineAnim.render(batch);
        dropAnim.render(batch);

        number.render(batch, 263, 884);

        blueButterfly.render(batch);
        redButterfly.render(batch);
    }

    @Override
    public void resize() {
        // Locks are only ever cleared here, so once the newsletter preference is set elsewhere,
        // the thumbnails unlock on the next resize.
        manager.setViewportDimensions(600, 1000);
        if (manager.prefs.getBoolean("unlockedNewsletter", false)) {
            for (int i = 0; i < blocked_categories.length; i++) {
                blocked_categories[i] = false;
            }
        }
    }

    @Override
    public String getName() {
        return "Main menu";
    }

}
