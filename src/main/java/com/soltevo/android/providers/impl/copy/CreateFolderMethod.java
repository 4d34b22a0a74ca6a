/*
 * Creates a folder on Copy under a given parent and mirrors it as a local RemoteEntry. execute
 * builds the target path from the parent's remote id and sends the create request with the
 * account's tokens. It then fills in and saves a RemoteEntry from the name and path the server
 * returns. Failures are mapped to a RequestStatus and leave the entry null, so callers get a
 * CreateFolderResult either way.
 */
package com.soltevo.android.providers.impl.copy;

import android.content.Context;

import com.torrinor.android.api.entities.FileSystemEntry;
import com.torrinor.android.api.requests.CreateDirectoryRequest;
import com.torrinor.android.exceptions.RequestFailedException;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.CreateFolderResult;
import com.zalnonix.android.ApplicationConstants;

import java.io.IOException;

class CreateFolderMethod extends CopyMethod implements ICreateFolderMethod {

    public CreateFolderResult execute(final Context context, final RemoteEntry folder, final Account account,
            final String newFolderName) {
        RequestStatus requestStatus = RequestStatus.UNKNOWN_ERROR;
        RemoteEntry folderRemoteEntry = null;

        // Tokens come from the account argument, not from the parent folder.
        final CreateDirectoryRequest createRequest = new CreateDirectoryRequest(getApi(), getTokenPair(account));

        // For example, parent remote id "/Docs" and name "New" give the path "/Docs/New"; at the root
        // (a null folder) the path is "/New".
        createRequest.path((folder != null ? folder.getRemoteId() : "") + "/" + newFolderName);

        try {

            final FileSystemEntry entry = createRequest.execute();

            folderRemoteEntry = new RemoteEntry();
            folderRemoteEntry.setAccount(account);
            folderRemoteEntry.setCreatedAt(System.currentTimeMillis());
            folderRemoteEntry.setDeleted(false);
            folderRemoteEntry.setFavourite(false);
            folderRemoteEntry.setFolder(true);
            folderRemoteEntry.setHasThumbnail(false);
            folderRemoteEntry.setName(entry.name);
            folderRemoteEntry.setParent(folder);
            folderRemoteEntry.setProviderId(ApplicationConstants.PROVIDER_COPY);
            // The remote id is the path the server reports, not the one requested, so later list
            // or create calls build on the server's form.
            folderRemoteEntry.setRemoteId(entry.path);
            folderRemoteEntry.setRemoteModifiedAt(System.currentTimeMillis());
            folderRemoteEntry.setSize(0L);
            folderRemoteEntry.setThumbnail("");
            folderRemoteEntry.setUpdatedAt(System.currentTimeMillis());
            folderRemoteEntry.setVirtualFolder(false);

            // The UID is computed from the filled-in entry, so this runs after all the setters.
            folderRemoteEntry.setUId(DaoHelper.generateRemoteEntryUID(folderRemoteEntry));
            // A runtime failure while saving propagates out of execute and is not turned into a
            // status.
            DaoHelper.save(folderRemoteEntry, folderRemoteEntry.getId());

            requestStatus = RequestStatus.SUCCESS;

        } catch (final IOException e) {
            requestStatus = RequestStatus.UNKNOWN_SERVER_ERROR;
        } catch (final RequestFailedException e) {
            // Maps HTTP status codes: 400 gives ILLEGAL_FILENAME, 403 a permission error, 404
            // REMOTE_FOLDER_NOT_FOUND, and any other code, such as 500, gives
            // UNKNOWN_SERVER_ERROR.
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

        // On any caught failure the entry is still null, so callers must check the status before
        // using it.
        return new CreateFolderResult(folderRemoteEntry, requestStatus);
    }

}
