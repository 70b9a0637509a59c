package com.bririrex.app.sdk.sharedata;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.FileUtils;

import java.io.File;

/**
 * Files of which only one copy is kept, each under a fixed name (SFKey), in one temp folder
 * (the app cache, "single_file").
 */
public class VSingleFile {
    public static final String FOLDER_NAME = "single_file";

    public enum SFKey {
        snapshot_drive_score("sf_drive_score.jpg"),
        snapshot_drive_track("sf_drive_track.jpg");

        private final String name;

        SFKey(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static File getFolder() {
        Context context = AppLib.getInstance().appContext;
        File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir", "/tmp"));
        return new File(base, FOLDER_NAME);
    }

    /** Empties the folder; the files of the keys stay unless withKeyFiles is true. */
    public static void cleanFolder(boolean withKeyFiles) {
        File[] files = getFolder().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!withKeyFiles && isKeyFile(file.getName())) {
                continue;
            }
            FileUtils.deleteFile(file.getPath());
        }
    }

    private static boolean isKeyFile(String name) {
        for (SFKey key : SFKey.values()) {
            if (key.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
