package com.calravio.kodakmini;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Copies the case data, patterns and test image bundled as assets into the cache folder, where
 * the screens read them, when they are missing there.
 */
public class KodakMiniApplication extends Application {
    static final String[] BUNDLED = {"iphone_cases", "android_cases", "patterns", "test_print.jpg"};

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            for (String name : BUNDLED) {
                copyAsset(name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a file, or a folder with all it holds, keeping its path under the cache folder.
     */
    void copyAsset(String name) throws IOException {
        String[] children = getAssets().list(name);
        if (children.length > 0) {
            for (String child : children) {
                copyAsset(name + "/" + child);
            }
            return;
        }
        File file = new File(getCacheDir(), name);
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        try (InputStream in = getAssets().open(name)) {
            Files.copy(in, file.toPath());
        }
    }
}
