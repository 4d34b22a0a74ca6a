/*
 * Result of a list request: the status plus the folder's entries, kept as the very list passed in.
 */
package com.soltevo.android.providers.methods.results;

import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.request.RequestStatus;

import java.util.List;

public class ListResult extends Result {
    private final List<RemoteEntry> folderContents;

    public ListResult(List<RemoteEntry> folderContents, RequestStatus status) {
        super(status);
        this.folderContents = folderContents;
    }

    /**
     * Returns the stored list itself, so changes made by a caller are seen by every holder of this
     * result.
     */
    public List<RemoteEntry> getFolderContents() {
        return folderContents;
    }
}
