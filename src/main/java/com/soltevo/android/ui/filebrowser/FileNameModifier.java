package com.soltevo.android.ui.filebrowser;

import com.soltevo.android.database.dao.RemoteEntry;

/**
 * The name shown for a remote entry: its name without leading or trailing slashes, so that
 * names joined with "/" form a clean path.
 */
public class FileNameModifier {

    public static String modify(RemoteEntry entry) {
        String name = entry.getName();
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }
}
