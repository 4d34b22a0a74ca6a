/*
 * Creates a directory on the device under the folder's file, or under the account's root file when
 * the folder is null, then builds a RemoteEntry for it with LocalMethod.toRemoteEntry and saves
 * it.
 */
package com.soltevo.android.providers.impl.local;

import android.content.Context;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.CreateFolderResult;

import java.io.File;

public class CreateFolderMethod extends LocalMethod implements ICreateFolderMethod {

    @Override
    public CreateFolderResult execute(Context context, RemoteEntry folder, Account account, String newFolderName) {
        File parent = folder == null ? getRootFile(account) : getFile(folder);
        File newFolder = new File(parent, newFolderName);

        // mkdirs also returns false when the directory already exists, so an existing name yields
        // UNKNOWN_ERROR and no entry.
        if (!newFolder.mkdirs()) {
            return new CreateFolderResult(null, RequestStatus.UNKNOWN_ERROR);
        }

        RemoteEntry entry = toRemoteEntry(newFolder, folder, account);
        // Saved only after the directory exists on disk.
        DaoHelper.save(entry, entry.getId());

        return new CreateFolderResult(entry, RequestStatus.SUCCESS);
    }
}
