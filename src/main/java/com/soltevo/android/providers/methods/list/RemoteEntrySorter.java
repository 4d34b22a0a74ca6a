/*
 * Sorts a list in place with one shared comparator that puts folders before files and orders each
 * group by name.
 */
package com.soltevo.android.providers.methods.list;

import com.soltevo.android.database.dao.RemoteEntry;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts entries as ListMethodHelper's query orders them: folders first, then by name.
 */
public class RemoteEntrySorter {

    private static final Comparator<RemoteEntry> FOLDERS_FIRST_BY_NAME = new Comparator<RemoteEntry>() {
        @Override
        public int compare(RemoteEntry a, RemoteEntry b) {
            if (a.getFolder() != b.getFolder()) {
                return a.getFolder() ? -1 : 1;
            }
            // String.valueOf turns a null name into "null" instead of throwing; the comparison is
            // case-sensitive, so "Zeta" comes before "alpha".
            return String.valueOf(a.getName()).compareTo(String.valueOf(b.getName()));
        }
    };

    public static void sort(List<RemoteEntry> entries) {
        Collections.sort(entries, FOLDERS_FIRST_BY_NAME);
    }
}
