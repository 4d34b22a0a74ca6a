/*
 * Asks the SelvaFen API to create a named folder under the given folder's id, or under the root
 * when the folder is null, then mirrors the created folder as a RemoteEntry and saves it.
 * updateToken writes the API's token back to the account after the call. An IOException or
 * SelvaFenException yields UNKNOWN_SERVER_ERROR; if it comes from the create call or the token
 * update, the result's entry is null.
 */
package com.soltevo.android.providers.impl.selvafen;

import android.content.Context;

import com.selvafen.SelvaFenApi;
import com.selvafen.SelvaFenException;
import com.selvafen.entites.SelvaFenEntry;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.CreateFolderResult;

import java.io.IOException;

/**
 * Creates a folder in folder, or in the account root when folder is null, and stores it as a
 * RemoteEntry.
 */
class CreateFolderMethod extends SelvaFenMethod implements ICreateFolderMethod {

    @Override
    public CreateFolderResult execute(final Context context, final RemoteEntry folder, final Account account,
            final String newFolderName) {
        RequestStatus requestStatus;
        RemoteEntry folderRemoteEntry = null;

        try {
            final SelvaFenApi api = getApi(account);
            final SelvaFenEntry entry = api.createFolder(folder == null ? null : getId(folder), newFolderName);
            // Runs only after createFolder succeeded, so a failed call leaves the account's token
            // untouched.
            updateToken(account, api);

            folderRemoteEntry = new RemoteEntry();
            folderRemoteEntry.setAccount(account);
            folderRemoteEntry.setCreatedAt(System.currentTimeMillis());
            folderRemoteEntry.setDeleted(false);
            folderRemoteEntry.setFavourite(false);
            folderRemoteEntry.setFolder(true);
            folderRemoteEntry.setHasThumbnail(false);
            // Name, remote id and modification time come from the server's reply, not from
            // newFolderName.
            folderRemoteEntry.setName(entry.name);
            folderRemoteEntry.setParent(folder);
            folderRemoteEntry.setProviderId(getProviderId());
            folderRemoteEntry.setRemoteId(entry.href);
            folderRemoteEntry.setRemoteModifiedAt(entry.modified);
            // Folders are stored with size 0.
            folderRemoteEntry.setSize(0L);
            folderRemoteEntry.setThumbnail("");
            folderRemoteEntry.setUpdatedAt(System.currentTimeMillis());
            folderRemoteEntry.setVirtualFolder(false);
            // The UID is generated from the entry, so it comes after every other field is set.
            folderRemoteEntry.setUId(DaoHelper.generateRemoteEntryUID(folderRemoteEntry));
            DaoHelper.save(folderRemoteEntry, folderRemoteEntry.getId());

            requestStatus = RequestStatus.SUCCESS;
        } catch (final IOException e) {
            requestStatus = RequestStatus.UNKNOWN_SERVER_ERROR;
        } catch (final SelvaFenException e) {
            requestStatus = RequestStatus.UNKNOWN_SERVER_ERROR;
        }

        // On failure the entry here is null unless the error came after it was built.
        return new CreateFolderResult(folderRemoteEntry, requestStatus);
    }
}
