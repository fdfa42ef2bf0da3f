/*
 * Manages a drawing's files on local storage and its export as a single picture. The working
 * drawing lives in current/, while each saveAs writes a new numbered folder under saves/.
 * prepareEntries turns those folders into Entry objects with thumbnails, newest first. The canSave
 * flag, switched by loadingImage and imageLoaded, gates both save calls and decides whether
 * loadCurrent reuses the open drawing. For export, mergePixmaps renders a project folder into
 * pixmapToSave, which saveProjectOnDisk and shareOther pass to Share and free in the callback.
 */
package com.jalrabex.malowanki.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.ScreenUtils;
import com.jalrabex.malowanki.game.scenes.Dialog;
import com.jalrabex.malowanki.game.scenes.LoadingImageScene;
import com.jalrabex.malowanki.game.scenes.MySprite;
import com.jalrabex.malowanki.game.scenes.SceneManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavingManager {
    /**
     * Set by mergePixmaps and disposed inside the Share callback once the platform has used it.
     */
    private MyPixmap pixmapToSave;
    /**
     * False while an image is loading and until imageLoaded runs; save and saveAs do nothing while
     * it is false.
     */
    boolean canSave = false;
    SceneManager sceneManager;
    /**
     * Highest save number seen at construction, or 0 when there are no saves; saveAs increments it
     * before use, so numbers keep rising.
     */
    int currentProject;
    FileHandle[] allSaves;
    ArrayList<Entry> entries;

    public SavingManager(SceneManager sceneManager) {
        this.sceneManager = sceneManager;
        allSaves = Gdx.files.local("saves/").list();
        // Sorts numerically in descending order, so folders 2, 10, 3 become 10, 3, 2 and index 0
        // is the newest save; every folder name must parse as an integer or parseInt throws
        // NumberFormatException.
        Arrays.sort(allSaves, new Comparator<FileHandle>() {
            @Override
            public int compare(FileHandle o1, FileHandle o2) {
                int folder1 = Integer.parseInt(o1.name());
                int folder2 = Integer.parseInt(o2.name());

                if (folder1 == folder2) {
                    return 0;
                } else if (folder1 < folder2) {
                    return 1;
                }
                return -1;
            }
        });

        entries = new ArrayList<>();

        // Wczytywanie id ostatniego projektu
        if (allSaves.length > 0) {
            currentProject = Integer.parseInt(allSaves[0].name());
        }
    }

    public void save() {
        if (!canSave) return;

        FileHandle directory = Gdx.files.local("current/");
        sceneManager.drawingScene.saveToDesk(directory);
    }

    public void saveAs() {
        if (!canSave) return;
        // Wyświetlanie dialogu, że zapisano plik
        currentProject++;
        // With saves 1 to 3 present, currentProject starts at 3 and this writes to saves/4/.
        FileHandle directory = Gdx.files.local("saves/" + currentProject + "/");
        sceneManager.drawingScene.saveToDesk(directory);
        sceneManager.addScene(new Dialog(sceneManager, "project_saved_dialog") {
            @Override
            public void onOk() {
                onClose();
            }
        }.setTypeOk());
        sceneManager.drawingScene.resize();
    }

    public void load(FileHandle dir) {
        sceneManager.addDrawingScene(dir);
    }

    public void loadingImage() {
        canSave = false;
    }

    public void imageLoaded() {
        canSave = true;
    }

    /**
     * While a drawing is open it is shown again as it is; otherwise the working copy in current/
     * is loaded, and if there is none a dialog says no project is open.
     */
    public void loadCurrent() {
        if (canSave) {
            sceneManager.addDrawingScene();
        } else {
            FileHandle directory = Gdx.files.local("current/");
            if (directory.exists()) {
                load(directory);
            } else {
                sceneManager.addScene(new Dialog(sceneManager, "no_project_open") {
                    @Override
                    public void onOk() {
                        onClose();
                    }
                }.setTypeOk());
            }
        }
    }

    /**
     * Same choice as loadCurrent, but silent when current/ is missing, so starting with no earlier
     * drawing opens nothing.
     */
    public void loadInitialDrawingScene() {
        if (canSave) {
            sceneManager.addDrawingScene();
        } else {
            FileHandle directory = Gdx.files.local("current/");
            if (directory.exists()) {
                load(directory);
            }
        }
    }

    public void dispose() {
        for (Entry entry : entries) {
            entry.dispose();
        }
    }

    public ArrayList<Entry> prepareEntries() {
        // Wczytywanie zapisów z dysku
        allSaves = Gdx.files.local("saves/").list();
        // Listed again on every call, so folders added by saveAs or removed by delete since the
        // last call are reflected.
        Arrays.sort(allSaves, new Comparator<FileHandle>() {
            @Override
            public int compare(FileHandle o1, FileHandle o2) {
                int folder1 = Integer.parseInt(o1.name());
                int folder2 = Integer.parseInt(o2.name());

                if (folder1 == folder2) {
                    return 0;
                } else if (folder1 < folder2) {
                    return 1;
                }
                return -1;
            }
        });

        // Wczytywanie miniatur na podstawie folderów
        for (Entry entry : entries) {
            // Old thumbnails are disposed before the list is cleared, because they hold native
            // pixmap memory that clearing alone would not free.
            entry.dispose();
        }

        entries.clear();

        for (int i = 0; i < allSaves.length; i++) {
            entries.add(new Entry(allSaves[i]));
        }

        // Returns the same list object every time, so a list handed out earlier is refilled rather
        // than replaced.
        return entries;
    }

    public void delete(FileHandle folder) {
        // Entries are not touched here; the removed folder's Entry and thumbnail stay until the
        // next prepareEntries.
        folder.deleteDirectory();
    }

    private int[] getPixels() {
        // Packs each pixel into an opaque 0xFFRRGGBB int, reading four bytes per pixel and
        // skipping the fourth; bytes are signed, so each shifted value is masked, e.g. byte 0x80
        // shifted by 16 is 0xFF800000 until the mask leaves 0x00800000.
        int [] pixels = new int[pixmapToSave.getWidth() * pixmapToSave.getHeight()];
        ByteBuffer rgbaPixels = pixmapToSave.getPixels();
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (
                    0xff << 24) |
                    (rgbaPixels.get(i * 4) << 16 & 0x00ff0000) |
                    (rgbaPixels.get(i * 4 + 1) << 8 & 0x0000ff00) |
                    (rgbaPixels.get(i * 4 + 2) & 0x000000ff);
        }
        return pixels;
    }

    private void mergePixmaps(FileHandle folder) {
        try {
            // Wczytywanie wszystkich danych obrazka
            JSONObject data = new JSONObject(folder.child("op.json").readString());
            String stroke = data.getString("stroke");
            int height = data.getInt("visibleHeight");
            int offsetY = data.getInt("offsetY");

            // Tworzenie frame buffera
            FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGB888, 600, height, false);
            frameBuffer.begin();

            // Przygotowywanie obrazka do renderowania
            SpriteBatch batch = sceneManager.beginRenderToPixmap(height);

            // Rysowanie nastempujących obrazów: current.png, currentLighting.png, watermark.png
            Texture img = new Texture(folder.child("current.png"));
            Texture light = new Texture(folder.child("currentLighting.png"));
            Texture watermark = new Texture(Gdx.files.internal("watermark_" + sceneManager.language + ".png"));

            batch.draw(img, 0, -offsetY);
            batch.draw(light, 0, -offsetY);

            // Nakładanie czarnego outline
            Texture strokeImg = null;
            // An empty stroke path means there is no outline layer; otherwise it names an internal
            // asset.
            if (!stroke.equals("")) {
                MyPixmap strokePixmap = new MyPixmap(Gdx.files.internal(stroke));

                // Wykyrwanie przźroczystości
                strokePixmap.setBlending(Pixmap.Blending.None);
                for (int y = 0; y < strokePixmap.getHeight(); y++) {
                    for (int x = 0; x < strokePixmap.getWidth(); x++) {
                        int color = strokePixmap.getPixel(x, y);
                        // The average of the red, green and blue bytes is inverted into an alpha,
                        // so white 0xFFFFFFFF gives 0 and black 0x000000FF gives 255; drawn as
                        // RGBA8888 this value fills only the alpha byte, turning every pixel black
                        // with that opacity.
                        int value = 255 - ((color >>> 24) + (color >>> 16 & 0x000000ff) + (color >>> 8 & 0x000000ff)) / 3;
                        strokePixmap.drawPixel(x, y, value);
                    }
                }
                strokePixmap.setBlending(Pixmap.Blending.SourceOver);

                strokeImg = new Texture(strokePixmap.getPixmap());
                batch.draw(strokeImg, 0, -offsetY);
                // The Texture uploads its own copy of the pixels when built, so the pixmap can be
                // freed right after.
                strokePixmap.dispose();
            }

            // Rysowanie stempli
            try {
                // A missing stamps array throws JSONException, caught below, so the picture is
                // saved without stamps; stamps drawn before a failing entry stay.
                JSONArray stamps = data.getJSONArray("stamps");
                for (int i = 0; i < stamps.length(); i++) {
                    JSONObject stampData = (JSONObject) stamps.get(i);
                    int stampID = stampData.getInt("image");
                    MySprite sprite = new MySprite(sceneManager.getStamp(stampID));
                    sprite.setPosition((float) stampData.getDouble("x"), (float) stampData.getDouble("y") - 100);
                    sprite.setScale((float) stampData.getDouble("scale"));
                    sprite.setRotation((float) stampData.getDouble("rot"));
                    sprite.draw(batch);
                }
            } catch (JSONException e) {
            }

            // Drawn last and at the origin, so the watermark sits above every layer and stamp.
            batch.draw(watermark, 0, 0);

            sceneManager.endRenderToPixmap();

            // Pobranie bufora ramki
            MyPixmap pixmap = new MyPixmap(ScreenUtils.getFrameBufferPixmap(0, 0, 600, height));

            frameBuffer.end();
            frameBuffer.dispose();
            img.dispose();
            light.dispose();
            watermark.dispose();
            if (strokeImg != null) strokeImg.dispose();

            pixmapToSave = pixmap;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public void saveProjectOnDisk(FileHandle folder) {
        LoadingImageScene loadingImageScene = new LoadingImageScene(sceneManager);
        sceneManager.addScene(loadingImageScene);

        // Łączenie obrazów w jednego RGB
        mergePixmaps(folder);

        // The merge runs synchronously before this call; saveFile reports back through the
        // callback, which removes the loading scene, shows one of three dialogs and frees the
        // merged pixmap.
        sceneManager.share.saveFile(pixmapToSave, new Callback() {
            @Override
            public void call(Object... args) {
                sceneManager.deleteScene(loadingImageScene);

                // The first argument picks the dialog: success|directory and success|gallery are
                // successes, and any other value shows the error dialog.
                if (args[0].equals("success|directory")) {
                    sceneManager.addScene(new Dialog(sceneManager, "image_saved") {
                        @Override
                        public void onOk() {
                            onClose();
                        }
                    }.setTypeOk());
                } else if (args[0].equals("success|gallery")) {
                    sceneManager.addScene(new Dialog(sceneManager, "image_saved_in_gallery") {
                        @Override
                        public void onOk() {
                            onClose();
                        }
                    }.setTypeOk());
                } else {
                    sceneManager.addScene(new Dialog(sceneManager, "image_save_error") {
                        @Override
                        public void onOk() {
                            onClose();
                        }
                    }.setTypeOk());
                }

                pixmapToSave.dispose();
            }
        },
                sceneManager.getString("save_directory_name"),
                sceneManager.getString("save_file_name")
        );
    }

    public void shareOther(FileHandle folder) {
        LoadingImageScene loadingImageScene = new LoadingImageScene(sceneManager);
        sceneManager.addScene(loadingImageScene);

        // Łączenie obrazów w jednego RGB
        mergePixmaps(folder);

        // The callback ignores its arguments; it only frees the merged pixmap and removes the
        // loading scene, so no result is shown.
        sceneManager.share.shareOther(pixmapToSave, sceneManager.getString("save_file_name"), sceneManager.getString("share_description"), new Callback() {
            @Override
            public void call(Object... args) {
                pixmapToSave.dispose();
                sceneManager.deleteScene(loadingImageScene);
            }
        });
    }

    // Rzuca wyjątek bez deklarowania go w sygnaturze metody
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased, so the throwable leaves unchanged and no throws clause is
        // required; the RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * One saved project folder with its thumb.png loaded as a pixmap, which dispose frees.
     */
    public class Entry {
        public FileHandle directory;
        public MyPixmap thumbnail;

        Entry(FileHandle folder) {
            directory = folder;
            thumbnail = new MyPixmap(folder.child("thumb.png"));
        }

        public void dispose() {
            thumbnail.dispose();
        }
    }
}
