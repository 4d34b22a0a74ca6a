package com.zalnonix.android;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the mounted storage volumes (primary and secondary, e.g. an SD card) by the roots of the
 * app's external files folders.
 */
public class StorageUtils {

    public static class StorageInfo {
        public final String path;

        StorageInfo(String path) {
            this.path = path;
        }
    }

    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> list = new ArrayList<StorageInfo>();
        Context context = StartupApplication.getContext();
        // Each entry is <volume>/Android/data/<package>/files; a volume that is not mounted gives
        // null.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null)
                continue;
            String path = dir.getAbsolutePath();
            int index = path.indexOf(File.separator + "Android" + File.separator + "data" + File.separator);
            if (index > 0)
                list.add(new StorageInfo(path.substring(0, index)));
        }
        return list;
    }
}
