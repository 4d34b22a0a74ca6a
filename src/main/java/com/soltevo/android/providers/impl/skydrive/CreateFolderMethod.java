/*
 * Posts a JSON body with the new name to the parent's id through the account's Live service, then
 * turns the answer into a saved folder RemoteEntry. The answer is checked for an "error" object
 * before anything is stored, so a failed request leaves the database untouched and returns a null
 * entry. Exceptions from the service and from building the body become statuses.
 */
package com.soltevo.android.providers.impl.skydrive;

import android.content.Context;

import com.microsoft.live.LiveOperationException;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.CreateFolderResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a folder in folder, or in the account root when folder is null, and stores it as a
 * RemoteEntry.
 */
class CreateFolderMethod extends SkydriveMethod implements ICreateFolderMethod {

    @Override
    public CreateFolderResult execute(final Context context, final RemoteEntry folder, final Account account,
            final String newFolderName) {
        RequestStatus requestStatus;
        RemoteEntry folderRemoteEntry = null;

        try {
            final String parentId = folder == null ? getDefaultRemoteRootId() : folder.getRemoteId();
            // The body is {"name": newFolderName}; put can throw JSONException, which is caught
            // below as UNKNOWN_ERROR.
            final JSONObject result = getServiceForAccount(context, account)
                    .post(parentId, new JSONObject().put("name", newFolderName)).getResult();

            if (result.has("error")) {
                // Only the code "resource_not_found" means a missing parent; any other code, or
                // none, gives UNKNOWN_SERVER_ERROR.
                requestStatus = "resource_not_found".equals(result.optJSONObject("error").optString("code"))
                        ? RequestStatus.REMOTE_FOLDER_NOT_FOUND : RequestStatus.UNKNOWN_SERVER_ERROR;
            } else {
                folderRemoteEntry = new RemoteEntry();
                folderRemoteEntry.setAccount(account);
                folderRemoteEntry.setCreatedAt(System.currentTimeMillis());
                folderRemoteEntry.setDeleted(false);
                folderRemoteEntry.setFavourite(false);
                folderRemoteEntry.setFolder(true);
                folderRemoteEntry.setHasThumbnail(false);
                // The name and id come from the server's answer, not from newFolderName.
                folderRemoteEntry.setName(result.optString("name"));
                folderRemoteEntry.setParent(folder);
                folderRemoteEntry.setProviderId(getProviderId());
                folderRemoteEntry.setRemoteId(result.optString("id"));
                // The answer is not read for a modified time, so the local clock is used.
                folderRemoteEntry.setRemoteModifiedAt(System.currentTimeMillis());
                folderRemoteEntry.setSize(0L);
                folderRemoteEntry.setThumbnail("");
                folderRemoteEntry.setUpdatedAt(System.currentTimeMillis());
                folderRemoteEntry.setVirtualFolder(false);
                // Computed after the other fields are set.
                folderRemoteEntry.setUId(DaoHelper.generateRemoteEntryUID(folderRemoteEntry));
                DaoHelper.save(folderRemoteEntry, folderRemoteEntry.getId());

                requestStatus = RequestStatus.SUCCESS;
            }
        } catch (final LiveOperationException e) {
            requestStatus = RequestStatus.UNKNOWN_SERVER_ERROR;
        } catch (final JSONException e) {
            requestStatus = RequestStatus.UNKNOWN_ERROR;
        }

        // folderRemoteEntry stays null unless the success branch ran.
        return new CreateFolderResult(folderRemoteEntry, requestStatus);
    }
}
