// A stand-in for Copy's SDK file or folder entry, for running under Robolectric.
package com.torrinor.android.api.entities;

import java.util.List;

public class FileSystemEntry {
    public String name;
    /** For example "/Photos/a.jpg"; the root is "/". */
    public String path;
    public long size;
    /** Seconds since the epoch. */
    public long date_last_synced;
    /** A listed folder's children, else null. */
    public List<FileSystemEntry> children;

    private final boolean directory;

    public FileSystemEntry(boolean directory) {
        this.directory = directory;
    }

    public boolean isDirectory() {
        return directory;
    }
}
