/*
 * Lists a Copy folder, or an account's top level, and reconciles the result with the local cache.
 * Each execute loads the stored entries first and sends a list request with the account's tokens.
 * It turns every returned child into a RemoteEntry, then passes the new and old lists to
 * ListMethodHelper.insertOrReplace, whose returned list becomes the result. On a failed request
 * the status is mapped from the error, and the result holds an empty list, not the cached entries.
 */
package com.soltevo.android.providers.impl.copy;

import android.content.Context;

import com.torrinor.android.api.entities.FileSystemEntry;
import com.torrinor.android.api.requests.ListRequest;
import com.torrinor.android.exceptions.RequestFailedException;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.list.ListMethodHelper;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.ListResult;
import com.zalnonix.android.ApplicationConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ListMethod extends CopyMethod implements IListMethod {

    @Override
    public ListResult execute(final Context context, final RemoteEntry folder) {
        RequestStatus requestStatus = RequestStatus.UNKNOWN_ERROR;

        // Cached entries are loaded before the request so they can be merged with the fresh list
        // afterwards.
        final List<RemoteEntry> oldFolderEntries = ListMethodHelper.getInstance().loadFromDatabase(folder);
        List<RemoteEntry> folderEntries = new ArrayList<RemoteEntry>();

        // The folder must be non-null and carry an account, because the tokens are taken from its
        // account here.
        final ListRequest listRequest = new ListRequest(getApi(), getTokenPair(folder.getAccount()));

        try {
            // The folder's remote id is the server path stored by an earlier listing or folder
            // creation.
            listRequest.path(folder.getRemoteId());
            final FileSystemEntry fileSystemEntry = listRequest.execute();

            RemoteEntry remoteEntry;

            for (final FileSystemEntry entry : fileSystemEntry.children) {

                remoteEntry = new RemoteEntry();
                remoteEntry.setAccount(folder.getAccount());
                remoteEntry.setCreatedAt(System.currentTimeMillis());
                remoteEntry.setDeleted(false);
                remoteEntry.setFavourite(false);
                // Children are linked to the listed folder; the account overload sets no parent.
                remoteEntry.setParent(folder);
                remoteEntry.setFolder(entry.isDirectory());
                remoteEntry.setHasThumbnail(false);
                remoteEntry.setName(entry.name);
                remoteEntry.setRemoteId(entry.path);
                remoteEntry.setProviderId(ApplicationConstants.PROVIDER_COPY);
                // The sync time is converted from seconds to milliseconds, for example 1400000000
                // becomes 1400000000000. The L suffix keeps the product in long arithmetic.
                remoteEntry.setRemoteModifiedAt(entry.date_last_synced * 1000L);
                remoteEntry.setSize(entry.size);
                remoteEntry.setUpdatedAt(System.currentTimeMillis());
                remoteEntry.setVirtualFolder(false);
                // The UID is computed from the filled-in entry, so it comes after the other
                // setters.
                remoteEntry.setUId(DaoHelper.generateRemoteEntryUID(remoteEntry));

                folderEntries.add(remoteEntry);
            }

            // The merged list returned by the helper replaces the freshly built one and decides
            // what the caller sees.
            folderEntries = ListMethodHelper.getInstance().insertOrReplace(folderEntries, oldFolderEntries);

            requestStatus = RequestStatus.SUCCESS;
        } catch (final IOException e) {
            requestStatus = RequestStatus.UNKNOWN_SERVER_ERROR;
        } catch (final RequestFailedException e) {
            // Uses the same status-code mapping as CreateFolderMethod: codes other than 400, 403
            // and 404 give UNKNOWN_SERVER_ERROR.
            switch (e.getStatusCode()) {
                case 400:
                    requestStatus = RequestStatus.ILLEGAL_FILENAME;
                    break;
                case 403:
                    requestStatus = RequestStatus.NO_PERMISSION_TO_ACCESS_REMOTE_FILE;
                    break;
                case 404:
                    requestStatus = RequestStatus.REMOTE_FOLDER_NOT_FOUND;
                    break;
                default:
                    requestStatus = RequestStatus.UNKNOWN_SERVER_ERROR;
            }
        }
        return new ListResult(folderEntries, requestStatus);
    }

    /**
     * Lists the account's top level. No path is set on the request, so it lists whatever the
     * request targets by default.
     */
    @Override
    public ListResult execute(final Context context, final Account account) {
        RequestStatus requestStatus = RequestStatus.UNKNOWN_ERROR;
        List<RemoteEntry> folderEntries = new ArrayList<RemoteEntry>();

        // The cached top-level entries are looked up by account rather than by folder.
        final List<RemoteEntry> oldFolderEntries = ListMethodHelper.getInstance().loadFromDatabase(account);

        final ListRequest listRequest = new ListRequest(getApi(), getTokenPair(account));

        try {
            final FileSystemEntry fileSystemEntry = listRequest.execute();

            RemoteEntry remoteEntry;

            for (final FileSystemEntry entry : fileSystemEntry.children) {

                remoteEntry = new RemoteEntry();
                // No parent is set, so top-level entries stay unparented.
                remoteEntry.setAccount(account);
                remoteEntry.setCreatedAt(System.currentTimeMillis());
                remoteEntry.setDeleted(false);
                remoteEntry.setFavourite(false);
                remoteEntry.setFolder(entry.isDirectory());
                remoteEntry.setHasThumbnail(false);
                remoteEntry.setName(entry.name);
                remoteEntry.setRemoteId(entry.path);
                remoteEntry.setProviderId(ApplicationConstants.PROVIDER_COPY);
                // Seconds are converted to milliseconds as in the folder overload.
                remoteEntry.setRemoteModifiedAt(entry.date_last_synced * 1000L);
                remoteEntry.setSize(entry.size);
                remoteEntry.setUpdatedAt(System.currentTimeMillis());
                remoteEntry.setVirtualFolder(false);
                remoteEntry.setUId(DaoHelper.generateRemoteEntryUID(remoteEntry));

                folderEntries.add(remoteEntry);
            }

            // The helper's merged list is what this call returns.
            folderEntries = ListMethodHelper.getInstance().insertOrReplace(folderEntries, oldFolderEntries);

            requestStatus = RequestStatus.SUCCESS;
        } catch (final IOException e) {
            requestStatus = RequestStatus.UNKNOWN_SERVER_ERROR;
        } catch (final RequestFailedException e) {
            switch (e.getStatusCode()) {
                case 400:
                    requestStatus = RequestStatus.ILLEGAL_FILENAME;
                    break;
                case 403:
                    requestStatus = RequestStatus.NO_PERMISSION_TO_ACCESS_REMOTE_FILE;
                    break;
                case 404:
                    requestStatus = RequestStatus.REMOTE_FOLDER_NOT_FOUND;
                    break;
                default:
                    requestStatus = RequestStatus.UNKNOWN_SERVER_ERROR;
            }
        }
        // If the request failed, this is the empty list created at the start.
        return new ListResult(folderEntries, requestStatus);
    }

}
