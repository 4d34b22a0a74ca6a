/*
 * Result of a create-folder request: the status plus the entry of the created folder.
 */
package com.soltevo.android.providers.methods.results;

import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.request.RequestStatus;

public class CreateFolderResult extends Result {
    /**
     * Set only in the constructor; it is null when the folder could not be created.
     */
    private final RemoteEntry newFolder;

    public CreateFolderResult(RemoteEntry newFolder, RequestStatus status) {
        super(status);
        this.newFolder = newFolder;
    }

    /**
     * Null when the folder could not be created.
     */
    public RemoteEntry getNewFolder() {
        return newFolder;
    }
}
