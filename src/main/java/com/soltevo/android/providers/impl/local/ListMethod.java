/*
 * Lists the children of a local directory, either the folder's file or the account's root file,
 * converts each child with toRemoteEntry and merges the result with the rows already stored for
 * that folder or account.
 */
package com.soltevo.android.providers.impl.local;

import android.content.Context;

import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.list.ListMethodHelper;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.ListResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists a local folder and merges the listing into the stored rows.
 */
public class ListMethod extends LocalMethod implements IListMethod {

    @Override
    public ListResult execute(Context context, RemoteEntry folder) {
        // folder must not be null, since both its file and its account are read from it.
        return list(getFile(folder), folder, folder.getAccount(), ListMethodHelper.getInstance().loadFromDatabase(folder));
    }

    @Override
    public ListResult execute(Context context, Account account) {
        return list(getRootFile(account), null, account, ListMethodHelper.getInstance().loadFromDatabase(account));
    }

    private ListResult list(File folder, RemoteEntry parent, Account account, List<RemoteEntry> oldEntries) {
        File[] files = folder.listFiles();
        // listFiles returns null when the path is not a readable directory; this is reported as
        // REMOTE_FOLDER_NOT_FOUND with a null entry list.
        if (files == null) {
            return new ListResult(null, RequestStatus.REMOTE_FOLDER_NOT_FOUND);
        }

        List<RemoteEntry> entries = new ArrayList<RemoteEntry>();
        for (File f : files) {
            entries.add(toRemoteEntry(f, parent, account));
        }

        // An empty directory still goes through the merge, with an empty list of fresh entries.
        return new ListResult(ListMethodHelper.getInstance().insertOrReplace(entries, oldEntries), RequestStatus.SUCCESS);
    }
}
