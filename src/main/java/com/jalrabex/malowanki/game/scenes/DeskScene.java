/*
 * Shows the saved projects as a paged gallery with four per page in a two-by-two grid. The
 * constructor gets the entries from the saving manager, and genThumbs bakes each page's thumbnails
 * into one 600x1000 texture. render draws the background at window resolution, then switches to
 * the manager's virtual viewport to draw the sheets, page dots and baked pages, sliding them by
 * anim. touchUp maps taps in each slot to load, delete (through a yes/no Dialog), save to disk and
 * share. page, pages, thumbs and entries must stay in step: thumbs holds one texture per page, and
 * pages is the entry count divided by four, rounded up.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.SavingManager;
import com.jalrabex.malowanki.game.Utils;

import java.util.ArrayList;

public class DeskScene extends SimpleScene {


    TextureRegion background;
    TextureRegion sheet;
    ArrayList<Texture> thumbs;
    ArrayList<SavingManager.Entry> entries;

    SavingManager savingManager;

    TextureRegion nav_dot;
    TextureRegion nav_dot_empty;
    Button navNextBtn;
    Button navPrevBtn;
    Button homeBtn;

    /**
     * Slide offset measured in page widths: nextPage adds 1 so the new page starts one page to the
     * right, prevPage subtracts 1, and render eases the value back to 0.
     */
    float anim = 0f;

    SceneManager manager;

    int page;
    int pages;

    TextureRegion noProjects;

    DeskScene(SceneManager sceneManager) {
        background = sceneManager.atlas.findRegion("menus/categories_background");
        sheet = sceneManager.atlas.findRegion("menus/gallery_sheet");
        noProjects = sceneManager.dialogAssets.findRegion("dialogs_" + sceneManager.language + "/no_saved_projects");

        savingManager = sceneManager.savingManager;

        manager = sceneManager;
        // The entries belong to this scene and are disposed in delete and dispose; genThumbs below
        // reads this list, so it must be filled first.
        entries = savingManager.prepareEntries();

        genThumbs();

        nav_dot = sceneManager.atlas.findRegion("nav_dot");
        nav_dot_empty = sceneManager.atlas.findRegion("nav_dot_empty");

        navNextBtn = new Button(sceneManager) {

            @Override
            public void onClick() {
                nextPage();
            }

        }.texture("nav_next").setPos(547, 530).setOffset(10).dontPlayClick();

        navPrevBtn = new Button(sceneManager) {

            @Override
            public void onClick() {
                prevPage();
            }

        }.texture("nav_prev").setPos(17, 530).setOffset(10).dontPlayClick();


        homeBtn = new Button(sceneManager) {

            @Override
            public void onClick() {
                manager.popScene();
            }

        }.setPos(36, 870).setDim(70, 60);

    }

    private void nextPage() {
        // Wraps around, e.g. with 3 pages, page 2 becomes 0; only reached when pages > 1, because
        // touchUp and fling check that first.
        page = (page + 1) % pages;
        anim += 1;
        manager.playSound(manager.sliderShortSound);
    }

    private void prevPage() {
        // Adding pages keeps the left operand non-negative, because Java's % keeps the dividend's
        // sign: page 0 of 3 becomes (-1 + 3) % 3 = 2.
        page = (page - 1 + pages) % pages;
        anim -= 1;
        manager.playSound(manager.sliderShortSound);
    }

    private void genThumbs() {
        // Ceiling division: 5 entries give (5 + 3) / 4 = 2 pages, and 0 entries give 0 pages and
        // no textures.
        pages = (entries.size() + 3) / 4;
        thumbs = new ArrayList<>();
        // One canvas the size of the 600x1000 virtual screen is reused for every page; fill()
        // clears it before each page so the previous page's thumbnails don't show through.
        MyPixmap pixmap = new MyPixmap(600, 1000, Pixmap.Format.RGBA8888);
        pixmap.setColor(0);
        for (int i = 0; i < pages; i++) {
            pixmap.fill();
            for (int j = i * 4; j < (i + 1) * 4; j++) {
                if (j >= entries.size()) break;

                // Column and row within the page, e.g. entry 5 gives cx 1, cy 0, the top-right
                // slot of page 1; touchUp uses the same index order page*4 + 2*row + column.
                int cx = j % 2;
                int cy = (j % 4) / 2;
                MyPixmap thumbnail = entries.get(j).thumbnail;
                // Fits the thumbnail inside 142x170 while keeping its aspect ratio: a 600x1000
                // image gets min(0.237, 0.17) = 0.17 and is drawn 102x170.
                float scale = Math.min(142f / thumbnail.getWidth(), 170 / (float) thumbnail.getHeight());
                pixmap.drawPixmap(entries.get(j).thumbnail.getPixmap(),
                        0, 0, thumbnail.getWidth(), thumbnail.getHeight(),
                        87 + 246 * cx, 231 + 305 * cy,
                        (int) (thumbnail.getWidth() * scale), (int) (thumbnail.getHeight() * scale));
            }
            // The texture is uploaded from the pixmap's current contents, so the same pixmap can
            // be cleared and redrawn for the next page.
            thumbs.add(new Texture(pixmap.getPixmap()));
        }
        pixmap.dispose();
    }

    /**
     * Removing an entry shifts every later entry one slot back, so all page textures are rebuilt
     * rather than only the current one. The clamp then keeps page valid: deleting the only entry
     * on page 1 of 2 leaves 1 page and page 0, and with no entries left max(0, -1) gives 0.
     */
    private void delete(int n) {
        entries.get(n).dispose();
        savingManager.delete(entries.get(n).directory);
        entries.remove(n);
        for (Texture t : thumbs) {
            t.dispose();
        }
        thumbs.clear();
        genThumbs();
        page = Math.max(0, Math.min(page, pages - 1));
    }

    @Override
    public void touchUp(int x, int y, int pointer) {
        // i is the column and j the row; the four hit areas per slot (open, delete, save, share)
        // are spaced 246 units apart horizontally and 305 vertically, matching the grid in
        // genThumbs.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                // Skips empty slots on a partly filled last page.
                if (entries.size() <= page * 4 + 2 * j + i) continue;


                if (Utils.inRect(x, y, 80 + i * 246, 570 - j * 305, 160, 200)) {
                    savingManager.load(entries.get(page * 4 + 2 * j + i).directory);
                    manager.deleteScene(this);
                    manager.playButtonClick();
                }

                if (Utils.inRect(x, y, 52 + i * 246, 769 - j * 305, 55, 55)) {
                    // Copies page and the slot position into locals the anonymous dialog can
                    // capture, so onYes deletes the slot that was tapped.
                    final int tappedPage = page;
                    int row = j;
                    int column = i;
                    manager.addScene(new Dialog(manager, "delete_project_dialog") {
                        @Override
                        public void onNo() {
                            onClose();
                        }

                        @Override
                        public void onYes() {
                            DeskScene.this.delete(tappedPage * 4 + 2 * row + column);
                            onClose();
                        }

                    }.setTypeYesOrNo());
                    manager.playButtonClick();
                }

                if (Utils.inRect(x, y, 240 + i * 246, 611 - j * 305, 60, 58)) {
                    savingManager.saveProjectOnDisk(entries.get(page * 4 + 2 * j + i).directory);
                    manager.playButtonClick();
                }
                if (Utils.inRect(x, y, 240 + i * 246, 698 - j * 305, 60, 58)) {
                    savingManager.shareOther(entries.get(page * 4 + 2 * j + i).directory);
                    manager.playButtonClick();
                }

            }
        }

        // The arrows are only live with more than one page, matching what render draws.
        if (pages > 1) {
            navNextBtn.handleClick(x, y);
            navPrevBtn.handleClick(x, y);
        }

        homeBtn.handleClick(x, y);
    }


    @Override
    public boolean fling(float velocityX, float touchY) {
        // Returning true in all cases consumes the fling; touchY is the touch-down y from the
        // top (SceneManager.fling), so only swipes that start over the pages turn them.
        if (pages <= 1) return true;
        if (touchY < 140 || touchY > 830) return true;
        // A leftward swipe (negative velocity) moves to the next page; speeds within 200 either
        // way are ignored.
        if (velocityX < -200) nextPage();
        if (velocityX > 200) prevPage();
        return true;
    }

    @Override
    public void handleBackButton() {
        manager.popScene();
    }

    @Override
    public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {

        // The background is drawn against the full window in pixel coordinates, so the batch is
        // ended and its matrices are reset before the virtual viewport is applied further down.
        batch.end();
        int w = Gdx.graphics.getWidth();
        int h = Gdx.graphics.getHeight();
        Gdx.gl.glViewport(0, 0, w, h);
        batch.getProjectionMatrix().idt().setToOrtho2D(0, 0, w, h);
        batch.getTransformMatrix().idt();
        batch.begin();

        float wBackground = background.getRegionWidth();
        float hBackground = background.getRegionHeight();

        float ratio = (float) w / h;

        // 0.6 is the 600/1000 virtual aspect. Wider windows scale the background as if the window
        // were 1000 units tall, centre it and shift it down 135 units. Narrower ones scale it as
        // if 600 units wide and shift it left 75 units, e.g. 1080x1920 (ratio 0.5625) gives a
        // scale of 1.8.
        if (ratio > 0.6) {
            batch.draw(background, (w - h * wBackground / 1000) / 2, h * -135f / 1000, h * wBackground / 1000, h * hBackground / 1000);
        } else {
            batch.draw(background, w * -75f / 600, (h - w * hBackground / 600) / 2, w * wBackground / 600, w * hBackground / 600);
        }

        batch.end();

        // Everything from here on is in the 600x1000 virtual coordinates of the manager's camera.
        manager.viewport.update(w, h, true);
        manager.viewport.apply();

        batch.setProjectionMatrix(manager.camera.projection);
        batch.setTransformMatrix(manager.camera.view);
        batch.begin();

        if (entries.isEmpty()) {
            batch.draw(noProjects, (600 - noProjects.getRegionWidth())/2, 500);
            // Returns with the batch begun, the same state the normal path ends in.
            return;
        }

        if (pages > 1) {
            navNextBtn.render(batch);
            navPrevBtn.render(batch);
        }

        // Centres a row of dots 53 units apart on x = 300; with 3 pages the first empty dot sits
        // at 300 - 34.5 - 30 = 235.5. The filled dot is shifted 3 units left and down.
        for (int i = 0; i < pages; i++) {
            if (pages > 1) {
                if (i == page)
                    batch.draw(nav_dot, 300 - 0.5f * pages * 23 - 0.5f * (pages - 1) * 30 + 53 * i - 3, 122);
                else
                    batch.draw(nav_dot_empty, 300 - 0.5f * pages * 23 - 0.5f * (pages - 1) * 30 + 53 * i, 125);
            }
        }

        // k draws the previous, current and next page's sheets so the neighbours are visible
        // during a slide; each sheet is drawn only where that page has an entry.
        for (int k = -1; k < 2; k++) {
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2; j++) {
                    if ((page + k + pages) % pages * 4 + 2 * j + i >= entries.size()) continue;
                    batch.draw(sheet, 54 + 246 * i + 600 * anim + 600 * k,
                            550 - 305 * j);
                }
            }
        }


        for (int j = 0; j < pages; j++) {
            batch.draw(thumbs.get(j), j * 600 - page * 600 + 600 * anim, 0);
        }

        // Extra copies of the last page left of page 0 and of page 0 right of the last page make
        // wrapping slide correctly. For example, going from page 2 of 3 to page 0 sets anim to 1,
        // and this draws page 2 at x 0, from where it slides off to the left.
        batch.draw(thumbs.get(pages - 1), (-1 - page) * 600 + 600 * anim, 0);
        batch.draw(thumbs.get(0), (pages - page) * 600 + 600 * anim, 0);

        // Moves anim toward 0 at 6 page widths per second, so one slide takes about 1/6 s; min and
        // max keep it from overshooting.
        if (anim < -0.001) anim = Math.min(0, anim + Gdx.graphics.getDeltaTime() * 6);
        else if (anim > 0.001) anim = Math.max(0, anim - Gdx.graphics.getDeltaTime() * 6);
    }


    @Override
    public void dispose() {
        for (Texture t : thumbs) t.dispose();
        for (SavingManager.Entry entry : entries) entry.dispose();
        entries.clear();
    }

    @Override
    public String getName() {
        return "Desk";
    }

}
