/*
 * Fetches a folder's children from the api, turns each returned entry into a RemoteEntry under the
 * given parent, and merges them with the rows loaded from the database before the request. Both
 * execute overloads load the old rows first and then hand off to list, which does all the remote
 * work. The root overload passes a null parent and a null folder id. Failures become statuses and
 * skip the merge.
 */
package com.soltevo.android.providers.impl.selvafen;

import android.content.Context;

import com.selvafen.SelvaFenApi;
import com.selvafen.SelvaFenException;
import com.selvafen.entites.SelvaFenEntry;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.list.ListMethodHelper;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.ListResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists a folder or the account root and merges the result with the entries already in the
 * database. Remote ids are the entries' addresses: "/contents" for folders, "/data" for files.
 */
class ListMethod extends SelvaFenMethod implements IListMethod {

    @Override
    public ListResult execute(final Context context, final RemoteEntry folder) {
        // The old rows are loaded before the remote call, so the merge in list compares against
        // the state before this listing.
        final List<RemoteEntry> oldFolderEntries = ListMethodHelper.getInstance().loadFromDatabase(folder);
        return list(folder.getAccount(), folder, getId(folder), oldFolderEntries);
    }

    @Override
    public ListResult execute(final Context context, final Account account) {
        final List<RemoteEntry> oldFolderEntries = ListMethodHelper.getInstance().loadFromDatabase(account);
        return list(account, null, null, oldFolderEntries);
    }

    private ListResult list(final Account account, final RemoteEntry parent, final String folderId,
            final List<RemoteEntry> oldFolderEntries) {
        RequestStatus requestStatus;
        List<RemoteEntry> folderEntries = new ArrayList<RemoteEntry>();

        try {
            final SelvaFenApi api = getApi(account);
            // Entries are converted in the order getContents returns them.
            for (final SelvaFenEntry entry : api.getContents(folderId)) {
                final RemoteEntry remoteEntry = new RemoteEntry();
                remoteEntry.setAccount(account);
                // createdAt and updatedAt get the local time of this listing for every entry; only
                // remoteModifiedAt comes from the server.
                remoteEntry.setCreatedAt(System.currentTimeMillis());
                remoteEntry.setDeleted(false);
                remoteEntry.setFavourite(false);
                // parent is null for root listings.
                remoteEntry.setParent(parent);
                remoteEntry.setFolder(entry.folder);
                remoteEntry.setHasThumbnail(false);
                remoteEntry.setName(entry.name);
                remoteEntry.setRemoteId(entry.href);
                remoteEntry.setProviderId(getProviderId());
                remoteEntry.setRemoteModifiedAt(entry.modified);
                remoteEntry.setSize(entry.size);
                remoteEntry.setThumbnail("");
                remoteEntry.setUpdatedAt(System.currentTimeMillis());
                remoteEntry.setVirtualFolder(false);
                // Set after every other field, so whatever fields the generator reads are already
                // filled in.
                remoteEntry.setUId(DaoHelper.generateRemoteEntryUID(remoteEntry));

                folderEntries.add(remoteEntry);
            }
            // Runs only when the whole listing succeeded; any exception skips it.
            updateToken(account, api);

            // The merged list replaces the freshly built one and is what the result carries.
            folderEntries = ListMethodHelper.getInstance().insertOrReplace(folderEntries, oldFolderEntries);
            requestStatus = RequestStatus.SUCCESS;
        } catch (final IOException e) {
            // If an exception is thrown, the merge never runs and the result holds only the
            // entries built before the throw, unmerged.
            requestStatus = RequestStatus.UNKNOWN_SERVER_ERROR;
        } catch (final SelvaFenException e) {
            requestStatus = RequestStatus.REMOTE_FOLDER_NOT_FOUND;
        }
        return new ListResult(folderEntries, requestStatus);
    }
}
