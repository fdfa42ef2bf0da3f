/* Stand-in for the Android device's files (desktop start): internal files are read from the
 * project's Android assets folder, local ones written under a data folder outside src/. */
package com.jalrabex.malowanki.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

/**
 * Maps internal paths under assets, local ones under data, and passes other kinds to the wrapped
 * Files.
 */
public class DesktopFiles implements Files {
    private final Files files;
    private final File assets, data;

    public DesktopFiles(Files files, File assets, File data) {
        this.files = files;
        this.assets = assets;
        this.data = data;
    }

    private static File resolve(File root, String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(root, path);
    }

    @Override
    public FileHandle getFileHandle(String path, FileType type) {
        if (type == FileType.Internal) return internal(path);
        if (type == FileType.Local) return local(path);
        return files.getFileHandle(path, type);
    }

    @Override
    public FileHandle classpath(String path) {
        return files.classpath(path);
    }

    @Override
    public FileHandle internal(String path) {
        // Handles made from a File report type Absolute, not Internal or Local.
        return new FileHandle(resolve(assets, path));
    }

    @Override
    public FileHandle external(String path) {
        return files.external(path);
    }

    @Override
    public FileHandle absolute(String path) {
        return files.absolute(path);
    }

    @Override
    public FileHandle local(String path) {
        return new FileHandle(resolve(data, path));
    }

    @Override
    public String getExternalStoragePath() {
        return files.getExternalStoragePath();
    }

    @Override
    public boolean isExternalStorageAvailable() {
        return files.isExternalStorageAvailable();
    }

    @Override
    public String getLocalStoragePath() {
        return data.getAbsolutePath() + File.separator;
    }

    @Override
    public boolean isLocalStorageAvailable() {
        return true;
    }
}
