/*
 * Implements FileFilter through one accept method that lower-cases the name and tests it against
 * two fixed suffix tables, images first and videos only when the constructor flag is set.
 */
package com.zalnonix.android;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts image files, and video files too when includeVideos is set, by their extension
 * (case-insensitive). Folders are never accepted.
 */
public class MediaFileFilter implements FileFilter {

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".giff", ".tif", ".tiff", ".webp"};
    private static final String[] VIDEO_EXTENSIONS = {".wmv", ".mpg", ".mp4", ".avi", ".mov", ".flv"};

    private final boolean includeVideos;

    public MediaFileFilter(boolean includeVideos) {
        this.includeVideos = includeVideos;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public boolean accept(File file) {
        // Directories and paths that do not exist are rejected here.
        if (!file.isFile())
            return false;
        // Example: "IMG.JPG" becomes "img.jpg" and matches ".jpg"; "clip.MP4" is accepted only
        // when includeVideos is true.
        String name = file.getName().toLowerCase();
        for (String extension : IMAGE_EXTENSIONS) {
            if (name.endsWith(extension))
                return true;
        }
        if (includeVideos) {
            for (String extension : VIDEO_EXTENSIONS) {
                if (name.endsWith(extension))
                    return true;
            }
        }
        return false;
    }
}
