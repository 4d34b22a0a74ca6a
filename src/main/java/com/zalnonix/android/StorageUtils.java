/*
 * Asks the system StorageManager, reached through StartupApplication's context, for its volumes
 * and keeps the absolute root path of each mounted one, in the order the manager returns them.
 */
package com.zalnonix.android;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the mounted storage volumes (primary and secondary, e.g. an SD card) by their root folders.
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
        StorageManager storageManager = (StorageManager) StartupApplication.getContext().getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            // A volume without an accessible directory gives null here and is skipped.
            File root = volume.getDirectory();
            // Only the MEDIA_MOUNTED state counts, so a read-only mount is left out.
            if (root != null && Environment.MEDIA_MOUNTED.equals(volume.getState()))
                list.add(new StorageInfo(root.getAbsolutePath()));
        }
        // Empty, not null, when no volume qualifies.
        return list;
    }
}
