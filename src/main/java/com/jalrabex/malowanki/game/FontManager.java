/*
 * Prepares the game's fixed set of FreeType fonts through a shared AssetManager. load first
 * gathers every distinct character found in the internal texts folder. It then registers FreeType
 * loaders and queues one BitmapFont per fontList entry, keyed by Font.toString. getFont fetches a
 * font by the same key, so it works only after the manager has finished loading the queued assets.
 */
package com.jalrabex.malowanki.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;

public class FontManager {

    /**
     * Each entry becomes its own generated font, so one file at four sizes yields four separate
     * assets.
     */
    private static final Font[] fontList = {
            new Font("PoetsenOne-Regular.otf", 34),
            new Font("PoetsenOne-Regular.otf", 30),
            new Font("PoetsenOne-Regular.otf", 28),
            new Font("PoetsenOne-Regular.otf", 22),
            new Font("arial_bold.ttf", 22),

    };

    private String fontCharacters = "";
    private AssetManager assetManager;

    public FontManager(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public void load() {
        // Pobieranie wszystkich znaków z plików tekstowych
        FileHandle[] fileHandles = Gdx.files.internal("texts").list();
        for (FileHandle fileHandle : fileHandles) {
            String text = fileHandle.readString();

            for (int i = 0; i < text.length(); i++) {
                // The linear search keeps each character once, so repeats within and across files
                // are skipped.
                if (fontCharacters.indexOf(text.charAt(i)) == -1) {
                    fontCharacters += text.charAt(i);
                }
            }
        }

        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        // The loader is bound to the .ttf suffix, and every key from Font.toString ends with it,
        // so .otf files go through this loader too.
        assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));

        for (Font font : fontList) {
            FreetypeFontLoader.FreeTypeFontLoaderParameter parameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            parameter.fontFileName = font.filename;
            parameter.fontParameters.size = font.size;
            // Appended to the loader's default character set, so glyphs used in the texts but
            // missing from the defaults are still generated.
            parameter.fontParameters.characters += fontCharacters;

            assetManager.load(font.toString(), BitmapFont.class, parameter);
        }
    }

    public BitmapFont getFont(FontManager.Font font) {
        BitmapFont bitmapFont = assetManager.get(font.toString());
        // Linear filtering is set again on every call, so text drawn at a scale other than 1 is
        // smoothed.
        bitmapFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return bitmapFont;
    }

    public static class Font {
        public String filename;
        public int size;

        public Font(String filename, int size) {
            this.filename = filename;
            this.size = size;
        }

        @Override
        public String toString() {
            // Example: PoetsenOne-Regular.otf at size 34 gives PoetsenOne-Regular.otf_34.ttf; any
            // Font with the same file and size maps to the same asset.
            return filename + "_" + size + ".ttf";
        }
    }
}
