/*
 * Shows the pictures of one category as a paged grid of six thumbnails (two columns by three rows)
 * in a 600 by 1000 virtual screen, and opens the tapped picture for drawing. The constructor
 * counts the category's png files and reads config.json and stored preferences to mark locked
 * pictures. It fills thumbnails and blocked in reverse display order, with an extra promo entry at
 * index 0 for category_2. Taps, flings and the nav buttons change page and add to anim, which
 * render eases back to zero so pages slide. A tap on a locked picture adds UnlockImageScene first;
 * an unlocked one goes through openImage, which may ask before replacing current work.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.jalrabex.malowanki.game.Utils;

import java.util.Random;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseImageScene extends SimpleScene {
    TextureAtlas.AtlasRegion background;

    /**
     * Frame region per grid slot, indexed by display slot rather than by thumbnail index, each
     * picked at random from five sheet regions when the scene is built.
     */
    TextureAtlas.AtlasRegion[] frames;
    /**
     * Thumbnail per entry in reverse display order: on-screen slot s shows thumbnails[count - s -
     * 1], so slot 0 shows the last entry; with the promo, entry 0 is the promo and appears in the
     * final slot.
     */
    TextureAtlas.AtlasRegion[] thumbnails;
    /**
     * Stays null unless the promo is enabled; render and touchUp test it to find the promo entry.
     */
    private TextureAtlas.AtlasRegion ad_label;
    TextureAtlas.AtlasRegion nav_dot;
    TextureAtlas.AtlasRegion nav_dot_empty;

    Button navNextBtn;
    Button navPrevBtn;
    Button homeBtn;
    /**
     * Current page, kept in 0..pages-1 by the modular arithmetic in nextPage and prevPage.
     */
    int page;
    int pages;
    /**
     * Horizontal slide offset in page widths of 600 units; page changes add or subtract one and
     * render decays it toward zero.
     */
    float anim = 0;

    SceneManager manager;
    String category;
    /**
     * Locked flag per entry, indexed like thumbnails, so blocked[t] belongs to the picture that
     * thumbnails[t] shows.
     */
    boolean[] blocked;
    CategoryNumber number;
    private boolean customPromoEnabled;

    @SneakyThrows
    ChooseImageScene(final SceneManager manager, final String category) {
        this.manager = manager;
        this.category = category;

        background = manager.atlas.findRegion("menus/categories_background");

        nav_dot = manager.atlas.findRegion("nav_dot");
        nav_dot_empty = manager.atlas.findRegion("nav_dot_empty");

        navNextBtn = new Button(manager) {
            @Override
            public void onClick() {
                nextPage();
            }
        };
        navNextBtn.texture("nav_next").setPos(547, 530).setOffset(10).dontPlayClick();

        navPrevBtn = new Button(manager) {
            @Override
            public void onClick() {
                prevPage();
            }
        };
        navPrevBtn.texture("nav_prev").setPos(13, 530).setOffset(10).dontPlayClick();

        homeBtn = new Button(manager) {
            @Override
            public void onClick() {
                manager.popScene();
            }
        };
        // Given only a position and size, no texture; render never draws it, so it acts as a hit
        // area.
        homeBtn.setPos(36, 870).setDim(70, 60);

        if (category.contentEquals("category_2")) {
            customPromoEnabled = true;
        }

        // One entry per png file in the category folder, plus one for the promo; e.g. 11 files in
        // category_2 give count 12.
        int count = Gdx.files.internal("categories_images/" + category).list("png").length + (customPromoEnabled ? 1 : 0);

        frames = new TextureAtlas.AtlasRegion[count];
        Random rnd = new Random();

        blocked = new boolean[count];

        // config must be assigned before the loop below, since areAllImagesUnlocked reads it.
        config = new JSONObject(Gdx.files.internal("config.json").readString());
        JSONArray images = config.getJSONArray("blocked_images");
        for (int i = 0; i < count; i++) {
            frames[i] = manager.atlas.findRegion("menus/category_sheet" + (rnd.nextInt(5) + 1)); // there are 5 sheet textures
            // Evaluated once per entry; when it returns true every flag keeps its default false.
            if (!areAllImagesUnlocked()) {
                for (int j = 0; j < images.length(); j++) {
                    String imageStr = images.getString(j);
                    // Names in blocked_images are matched against category_image_(i+1), so before
                    // any shift blocked[i] belongs to image number i+1.
                    if (imageStr.equals(category + "_image_" + (i + 1))) {
                        blocked[i] |= true;
                    } else {
                        blocked[i] |= false;
                    }
                }
            }
        }

        thumbnails = new TextureAtlas.AtlasRegion[count];

        if (customPromoEnabled) {
            thumbnails[0] = manager.thumbnailsAtlas.findRegion(category + "_thumbnail_adv");
            ad_label = manager.dialogAssets.findRegion("dialogs_" + manager.language + "/promo_moreprincesses");

            // With the promo at index 0, thumbnail file numbers equal their array index, e.g.
            // thumbnails[3] is category_thumbnail_3.
            for (int i = 1; i < count; i++) {
                thumbnails[i] = manager.thumbnailsAtlas.findRegion(category + "_thumbnail_" + i);
            }

            //shift blocked array by one to make room for the promo entry at index 0
            for (int i = blocked.length - 1; i > 0; i--) {
                blocked[i] = blocked[i-1];
            }
            // Entry 0 is the promo, which never shows a lock.
            blocked[0] = false;
        } else {
            for (int i = 0; i < count; i++) {
                thumbnails[i] = manager.thumbnailsAtlas.findRegion(category + "_thumbnail_" + (i + 1));
            }
        }

        // Ceiling division into pages of six: 13 entries give (13 + 5) / 6 = 3 pages, the last
        // holding one entry; 12 entries give 2.
        pages = (thumbnails.length + 5) / 6;

        number = new CategoryNumber(manager, page, pages);

        lockImage = manager.atlas.findRegion("menus/lock_image");

        // Pulses the next-page button: after the initial delay from config it scales to 1.2 and
        // back over one second, then repeats that after each image_menu_blink_delay until nextPage
        // removes it.
        blinkingAction = Actions.sequence(
                Actions.delay(config.getInt("image_menu_initial_blink_delay")),
                Actions.scaleTo(1.2f, 1.2f, 0.5f),
                Actions.scaleTo(1f, 1f, 0.5f),
                Actions.forever(Actions.sequence(
                        Actions.delay(config.getInt("image_menu_blink_delay")),
                        Actions.scaleTo(1.2f, 1.2f, 0.5f),
                        Actions.scaleTo(1f, 1f, 0.5f)
                ))
        );

        navNextBtn.addAction(blinkingAction);
    }

    TextureAtlas.AtlasRegion lockImage;

    /**
     * Preference key holding the time, in milliseconds, of the last unlock for this category;
     * written by the unlock listener in touchUp.
     */
    private String getCategoryUnlockedPrefKey() {
        return "blocked_images_last_unlock_" + category;
    }

    private final JSONObject config;

    /**
     * True when manager.adsBought() is, or when this category was unlocked less than the
     * configured number of days ago. Days come from the stored preference, falling back to
     * config.json when the preference is absent (read as -1); a stored unlock time of 0 means
     * never unlocked.
     */
    @SneakyThrows
    private boolean areAllImagesUnlocked() {
        if (manager.adsBought()) {
            return true;
        }

        boolean allUnlocked = false;

        String key = getCategoryUnlockedPrefKey();

        long expiryDays = manager.getPreferences().getLong("blocked_images_unlock_days", -1);

        if (expiryDays == -1) {
            //no stored value, getting from config file assets/config.json
            expiryDays = config.getLong("blocked_images_unlock_days");
        }

        // Long arithmetic throughout because expiryDays is long: 3 days give 3 * 86,400,000 =
        // 259,200,000 ms.
        long expiryMillis = expiryDays * 24 * 60 * 60 * 1000;

        long unlockedMillis = manager.getPreferences().getLong(key, 0);

        if (unlockedMillis > 0) {
            // Example: an unlock 2 days ago with a 3 day window gives 172,800,000 < 259,200,000,
            // so all pictures are open.
            if (System.currentTimeMillis() - unlockedMillis < expiryMillis) {
                allUnlocked = true;
            }
        }
        return allUnlocked;
    }

    private Action blinkingAction;

    /**
     * Advances with wrap-around, the last page going to 0, and raises anim by one, so render first
     * draws the pages one width right of their places and slides them left. It also stops the
     * blinking hint and resets the button's scale to 1.
     */
    private void nextPage() {
        page++;
        page %= pages;
        anim++;
        manager.playSound(manager.sliderShortSound);
        number.setPage(page);
        navNextBtn.removeAction(blinkingAction);
        navNextBtn.addAction(Actions.scaleTo(1f, 1f));
    }

    /**
     * Steps back with wrap-around: adding pages before the modulo keeps the result non-negative,
     * e.g. page 0 of 3 gives (-1 + 3) % 3 = 2. anim drops by one, so pages slide in from the left;
     * the blinking hint is left running.
     */
    private void prevPage() {
        page--;
        page += pages;
        page %= pages;
        anim--;
        manager.playSound(manager.sliderShortSound);
        number.setPage(page);
    }

    /**
     * Tests the tap against the six cells of the current page: column i at x = 70 + 240i, row j at
     * y = 640 - 210j, each 210 square. Slot s = page*6 + i + 2j maps to thumbnail and blocked
     * index count - s - 1, matching render. Nav buttons only take clicks when there is more than
     * one page; home always does.
     */
    @Override
    public void touchUp(int x, int y, int pointer) {
        int count = thumbnails.length;

        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                // Adds one with the promo so that count - finalImageID equals the picture's file
                // number: without promo, slot 0 of 12 entries opens image 12; with promo it opens
                // image 11, the number of thumbnails[11].
                final int finalImageID = page * 6 + i + j * 2 + (customPromoEnabled ? 1 : 0);
                if (Utils.inRect(x, y, i * 240 + 70, 640 - j * 210, 210, 210)) {

                    // The promo entry is index 0, shown in the final slot; tapping it calls
                    // gameAdLink, and break leaves the row loop for this column, skipping the
                    // click sound.
                    if (ad_label != null && (count - (page * 6 + i + j * 2) - 1) == 0) {
                        manager.share.gameAdLink("https://play.google.com/store/apps/details?id=com.jalrabex.princesscoloring");
                        break;
                    }

                    // A slot past the last entry maps to file number 0 or below, which has no
                    // file, so it is skipped without a sound.
                    if (!Gdx.files.internal("categories_images/" + category + "/" + category + "_image_" + (count - finalImageID) + ".png").exists()) {
                        continue;
                    }

                    final FileHandle currDir = Gdx.files.local("current/");


                    // On a locked entry UnlockImageScene is added instead; if it reports unlocked,
                    // the time is stored under the category key and flushed, every lock in the
                    // category is cleared, and the image opens. Closing it does nothing.
                    if (blocked[count - (page * 6 + i + j * 2) - 1]) {
                        manager.addScene(new UnlockImageScene(manager, manager.thumbnailsAtlas.findRegion(category), new UnlockImageScene.Listener() {
                            @Override
                            public void unlocked() {
                                manager.getPreferences().putLong(getCategoryUnlockedPrefKey(), System.currentTimeMillis());
                                manager.getPreferences().flush();
                                for (int i = 0; i < count; i++) {
                                    blocked[i] = false;
                                }
                                openImage(currDir, finalImageID, count);
                            }

                            @Override
                            public void closed() {

                            }
                        }));
                    } else {
                        openImage(currDir, finalImageID, count);
                    }

                    // Reached only for taps that open an image or the unlock scene.
                    manager.playButtonClick();
                }
            }
        }

        if (pages > 1) {
            navNextBtn.handleClick(x, y);
            navPrevBtn.handleClick(x, y);
        }

        homeBtn.handleClick(x, y);
    }

    /**
     * Opens the picture with file number count - finalImageID in a drawing scene. If the local
     * current/ folder exists or the drawing scene already has an image loaded, an overwrite dialog
     * asks first: yes opens the new picture, no closes the dialog and calls loadCurrent instead.
     */
    void openImage(FileHandle currDir, final int finalImageID, final int count) {
        if (currDir.exists() || manager.drawingScene.imageLoaded) {
            manager.addScene(new Dialog(manager, "overwrite_dialog") {
                @Override
                public void onYes() {
                    onClose();
                    manager.addDrawingScene("categories_images/" + category + "/" + category + "_image_" + (count - finalImageID) + ".png");
                }

                @Override
                public void onNo() {
                    onClose();
                    manager.savingManager.loadCurrent();
                }
            }.setTypeYesOrNo());
        } else {
            manager.addDrawingScene("categories_images/" + category + "/" + category + "_image_" + (count - finalImageID) + ".png");
        }
    }

    /**
     * Always returns true. Otherwise, swipes faster than 200 to the left (negative velocity) go
     * forward and ones faster than 200 to the right go back.
     */
    @Override
    public boolean fling(float velocityX, float touchY) {
        if (pages == 1) return true;

        // touchY is the touch-down y from the top (SceneManager.fling): only swipes that start
        // between 140 and 830, over the pictures, turn the page.
        if (touchY < 140 || touchY > 830) return true;

        if (velocityX < -200) nextPage();

        if (velocityX > 200) prevPage();

        return true;
    }

    @Override
    public void handleBackButton() {
        manager.popScene();
    }

    /**
     * Draws in two passes: the background in raw pixel coordinates so it can cover any aspect
     * ratio, then the grid, buttons, dots and page number in the manager's 600 by 1000 viewport.
     * Each frame also eases anim toward zero.
     */
    @Override
    public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        //draw background in full screen
        batch.end();

        int w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
        Gdx.gl.glViewport(0, 0, w, h);
        batch.getProjectionMatrix().idt().setToOrtho2D(0, 0, w, h);
        batch.getTransformMatrix().idt();
        batch.begin();

        float texWidth = background.getRegionWidth();
        float texHeight = background.getRegionHeight();

        float screenRatio = (float) w / h;

        // Wider than 0.6 scales the background by height (h/1000 per texel), centres it and shifts
        // it down by 13.5% of the height; narrower scales by width, e.g. 1080 by 1920 has ratio
        // 0.5625, so scale 1.8 and the image starts 135 pixels left of the edge.
        if (screenRatio > 0.6) {
            batch.draw(background, (w - h / 1000f * texWidth) / 2f, h * -135f / 1000f, h / 1000f * texWidth, h / 1000f * texHeight);
        } else {
            batch.draw(background, -75f * w / 600f, (h - w / 600f * texHeight) / 2f, w / 600f * texWidth, w / 600f * texHeight);
        }

        batch.end();

        //draw menu
        manager.viewport.update(w, h, true);
        // The viewport was bypassed above, so it is updated and reapplied before the menu is drawn
        // in its coordinates.
        manager.viewport.apply();
        batch.setProjectionMatrix(manager.camera.projection);
        batch.setTransformMatrix(manager.camera.view);

        batch.begin();

        int count = thumbnails.length;

        //thumbnails and blocked flags are laid out in reverse order
        for (int k = 0; k < pages; k++) {
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 3; j++) {
                    // Slots fill both columns of a row first: slot 0 top left, 1 top right, 2
                    // middle left. Page k is offset by (k - page + anim) * 600, so only the
                    // current page is on screen once anim reaches zero.
                    final int imageID = k * 6 + j * 2 + i;
                    if (imageID < count) {
                        // The promo entry draws its label and a thumbnail raised 10 units, without
                        // a frame or lock.
                        if (ad_label != null && (count - imageID - 1) == 0) {
                            batch.draw(ad_label, 70 + 240 * i + 105 - ad_label.packedWidth / 2 + (k - page + anim) * 600, 500 - j * 210 + (490 - thumbnails[(count - imageID - 1)].packedHeight) / 2);
                            batch.draw(thumbnails[(count - imageID - 1)], 70 + 240 * i + (210 - thumbnails[(count - imageID - 1)].packedWidth) / 2 + (k - page + anim) * 600, 650 - j * 210 + (210 - 30 - thumbnails[(count - imageID - 1)].packedHeight) / 2);
                        } else {
                            batch.draw(frames[imageID], 70 + 240 * i + (k - page + anim) * 600, 640 - j * 210);
                            batch.draw(thumbnails[(count - imageID - 1)], 70 + 240 * i + (210 - thumbnails[(count - imageID - 1)].packedWidth) / 2 + (k - page + anim) * 600, 640 - j * 210 + (210 - thumbnails[(count - imageID - 1)].packedHeight) / 2);
                            if (blocked[(count - imageID - 1)]) {
                                // The lock sits 38 units left of and 23 units below the
                                // thumbnail's lower-left corner.
                                batch.draw(lockImage, 70 + 240 * i + (210 - thumbnails[(count - imageID - 1)].packedWidth) / 2 + (k - page + anim) * 600 - 38, 640 - j * 210 + (210 - thumbnails[(count - imageID - 1)].packedHeight) / 2 + (24 - 47));
                            }
                        }
                    }
                }
            }
        }

        //render the first page again after the last one, for wrapping forward
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                // After prevPage from page 0 to the last page, anim is -1, so (pages - page +
                // anim) * 600 puts this copy of page 0 at 0, where it was, as it slides right.
                final int imageID = j * 2 + i;
                if (imageID < count) {
                    if (ad_label != null && (count - imageID - 1) == 0) {
                        batch.draw(ad_label, 70 + 240 * i + 105 - ad_label.packedWidth / 2 + (pages - page + anim) * 600, 500 - j * 210 + (490 - thumbnails[(count - imageID - 1)].packedHeight) / 2);
                        batch.draw(thumbnails[(count - imageID - 1)], 70 + 240 * i + (210 - thumbnails[(count - imageID - 1)].packedWidth) / 2 + (pages - page + anim) * 600, 650 - j * 210 + (210 - 30 - thumbnails[(count - imageID - 1)].packedHeight) / 2);
                    } else {
                        batch.draw(frames[imageID], 70 + 240 * i + (pages - page + anim) * 600, 640 - j * 210);
                        batch.draw(thumbnails[(count - imageID - 1)], 70 + 240 * i + (210 - thumbnails[(count - imageID - 1)].packedWidth) / 2 + (pages - page + anim) * 600, 640 - j * 210 + (210 - thumbnails[(count - imageID - 1)].packedHeight) / 2);
                        if (blocked[(count - imageID - 1)]) {
                            batch.draw(lockImage, 70 + 240 * i + (210 - thumbnails[(count - imageID - 1)].packedWidth) / 2 + (pages - page + anim) * 600 - 38, 640 - j * 210 + (210 - thumbnails[(count - imageID - 1)].packedHeight) / 2 + (24 - 47));
                        }
                    }
                }
            }
        }

        //render the last page again before the first one, for wrapping backward
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                // After nextPage from the last page to page 0, anim is 1, so (-1 - 0 + 1) * 600
                // keeps this copy of the last page at 0 while page 0 slides in.
                final int imageID = (pages - 1) * 6 + j * 2 + i;
                if (imageID < count) {
                    if (ad_label != null && (count - imageID - 1) == 0) {
                        batch.draw(ad_label, 70 + 240 * i + 105 - ad_label.packedWidth / 2 + (-1 - page + anim) * 600, 500 - j * 210 + (490 - thumbnails[(count - imageID - 1)].packedHeight) / 2);
                        batch.draw(thumbnails[(count - imageID - 1)], 70 + 240 * i + (210 - thumbnails[(count - imageID - 1)].packedWidth) / 2 + (-1 - page + anim) * 600, 650 - j * 210 + (210 - 30 - thumbnails[(count - imageID - 1)].packedHeight) / 2);
                    } else {
                        batch.draw(frames[imageID], 70 + 240 * i + (-1 - page + anim) * 600, 640 - j * 210);
                        batch.draw(thumbnails[(count - imageID - 1)], 70 + 240 * i + (210 - thumbnails[(count - imageID - 1)].packedWidth) / 2 + (-1 - page + anim) * 600, 640 - j * 210 + (210 - thumbnails[(count - imageID - 1)].packedHeight) / 2);
                        if (blocked[(count - imageID - 1)]) {
                            batch.draw(lockImage, 70 + 240 * i + (210 - thumbnails[(count - imageID - 1)].packedWidth) / 2 + (-1 - page + anim) * 600 - 38, 640 - j * 210 + (210 - thumbnails[(count - imageID - 1)].packedHeight) / 2 + (24 - 47));
                        }
                    }
                }
            }
        }

        // Moves anim toward zero at six page widths per second and clamps at zero, so a one-page
        // slide takes about 1/6 second.
        if (anim < -0.001) {
            anim = Math.min(0, anim + Gdx.graphics.getDeltaTime() * 6);
        } else if (anim > 0.001) {
            anim = Math.max(0, anim - Gdx.graphics.getDeltaTime() * 6);
        }

        if (pages > 1) {
            navPrevBtn.render(batch);
            navNextBtn.render(batch);
            //pages tiny circles
            for (int i = 0; i < pages; i++) {
                // Dots are centred on x = 300, 53 apart; with 3 pages the first is at 300 - 34.5 -
                // 30 = 235.5. The current one is drawn 3 units further left and lower.
                if (i == page)
                    batch.draw(nav_dot, 300 - pages * 0.5f * 23 - (pages - 1) * 0.5f * 30 + 53 * i - 3, 122);
                else
                    batch.draw(nav_dot_empty, 300 - pages * 0.5f * 23 - (pages - 1) * 0.5f * 30 + 53 * i, 125);
            }
        }
        number.render(batch, 263, 884);
    }


    /**
     * Sets the 600 by 1000 virtual size that all layout numbers here use, and clears every lock
     * when the unlockedNewsletter preference is set.
     */
    @Override
    public void resize() {
        manager.setViewportDimensions(600, 1000);
        if (manager.prefs.getBoolean("unlockedNewsletter", false)) {
            for (int i = 0; i < blocked.length; i++) {
                blocked[i] = false;
            }
        }
    }

    @Override
    public String getName() {
        return "Select image in category " + category;
    }
}
