/*
 * Maps lowercase file extensions to drawable ids in a static table filled once when the class
 * loads, then looks up a name's last extension in it. Folder entries skip the table, and names
 * without a known extension fall back to the blank file icon.
 */
package com.soltevo.android.ui.filebrowser;

import com.soltevo.android.database.dao.RemoteEntry;
import com.zalnonix.android.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Picks the file-type icon for a file name by its extension; folders get the folder icon and
 * unknown extensions the blank file icon.
 */
public class FileExtensionIdentifier {

    /**
     * Keyed by lowercase extension without the dot; a later put for the same extension would
     * replace the earlier icon.
     */
    private static final Map<String, Integer> ICONS = new HashMap<String, Integer>();

    static {
        put(R.drawable.ic_filebrowser_files_jpg, "jpg", "jpeg", "bmp", "tif", "tiff", "webp");
        put(R.drawable.ic_filebrowser_files_png, "png");
        put(R.drawable.ic_filebrowser_files_gif, "gif", "giff");
        put(R.drawable.ic_filebrowser_files_psd, "psd");
        put(R.drawable.ic_filebrowser_files_ai, "ai");
        put(R.drawable.ic_filebrowser_files_fw, "fw");
        put(R.drawable.ic_filebrowser_files_id, "indd");
        put(R.drawable.ic_filebrowser_files_pdf, "pdf");
        put(R.drawable.ic_filebrowser_files_doc, "doc", "docx", "odt", "rtf");
        put(R.drawable.ic_filebrowser_files_xls, "xls", "xlsx", "ods", "csv");
        put(R.drawable.ic_filebrowser_files_ppt, "ppt", "pptx", "odp");
        put(R.drawable.ic_filebrowser_files_txt, "txt", "log");
        put(R.drawable.ic_filebrowser_files_html, "html", "htm");
        put(R.drawable.ic_filebrowser_files_js, "js");
        put(R.drawable.ic_filebrowser_files_php, "php");
        put(R.drawable.ic_filebrowser_exe, "exe", "apk");
        put(R.drawable.ic_filebrowser_packed, "zip", "rar", "7z", "tar", "gz");
        put(R.drawable.ic_filebrowser_music, "mp3", "wav", "ogg", "m4a", "aac", "flac", "wma");
        put(R.drawable.ic_filebrowser_video, "mp4", "avi", "mov", "wmv", "mpg", "mpeg", "flv", "mkv", "3gp");
    }

    private static void put(int icon, String... extensions) {
        for (String extension : extensions) {
            ICONS.put(extension, icon);
        }
    }

    /** Icon for a local path or file name. */
    public static int get(String path) {
        // Only the text after the last dot counts, so "a.tar.gz" maps by "gz" to the packed icon.
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash, so "dir.v2/readme" has no extension and gets the
        // blank icon; "file." gives an empty extension, which is not in the table.
        if (dot >= 0 && dot > path.lastIndexOf('/')) {
            // Lowercased with Locale.US so that "PHOTO.JPG" finds "jpg" whatever the device locale
            // is.
            Integer icon = ICONS.get(path.substring(dot + 1).toLowerCase(Locale.US));
            if (icon != null) {
                return icon;
            }
        }
        return R.drawable.ic_filebrowser_files_blank;
    }

    /** Icon for a remote entry: the folder icon for folders, else by the entry's name. */
    public static int get(RemoteEntry entry) {
        // Checked first, so a folder named "photos.jpg" still gets the folder icon.
        if (entry.getFolder()) {
            return R.drawable.ic_filebrowser_folder;
        }
        return get(entry.getName());
    }
}
