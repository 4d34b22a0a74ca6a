/*
 * Uploads a local file through the account's Live service into a folder id. Unless the answer
 * carries an "error" object, it records the file as a RemoteEntry, reusing the stored row with the
 * same UId. The input field is shared with cancel: closing it during the upload makes the upload
 * fail, and the flag turns the final status into CANCELED. Every outcome is returned as a status.
 */
package com.soltevo.android.providers.impl.skydrive;

import android.content.Context;

import com.microsoft.live.LiveOperationException;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.database.dao.RemoteEntryDao;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Uploads one file into toFolder (the root when null), then records it as a RemoteEntry.
 */
public class UploadMethod extends SkydriveMethod implements ITransferMethod {
    private boolean cancel = false;
    /**
     * Set by execute and read by cancel; null until the first execute.
     */
    private InputStream input;

    @Override
    public void cancel() {
        // Closing the stream ends a running upload; execute then reports CANCELED.
        cancel = true;
        try {
            if (input != null)
                input.close();
        } catch (final IOException e) {
        }
    }

    @Override
    public RequestStatus execute(final Context context, final RemoteEntry toFolder, final Account account, final File sourceFile) {
        RequestStatus status;

        try {
            // Opened before the folder id is worked out, so an unreadable sourceFile fails here
            // with IOException and UNKNOWN_ERROR.
            input = new FileInputStream(sourceFile);
            final String folderId = toFolder == null ? getDefaultRemoteRootId() : toFolder.getRemoteId();
            final JSONObject result;
            try {
                result = getServiceForAccount(context, account).upload(folderId, sourceFile.getName(), input).getResult();
            } finally {
                // getResult runs inside the try, so the answer is in hand before the stream
                // closes, and the file is released even when the upload throws.
                input.close();
            }

            if (result.has("error")) {
                // Only "resource_not_found" gives REMOTE_FOLDER_NOT_FOUND; any other error gives
                // UNKNOWN_SERVER_ERROR, and nothing is saved.
                status = "resource_not_found".equals(result.optJSONObject("error").optString("code"))
                        ? RequestStatus.REMOTE_FOLDER_NOT_FOUND : RequestStatus.UNKNOWN_SERVER_ERROR;
            } else {
                RemoteEntry entry = new RemoteEntry();
                entry.setAccount(account);
                entry.setCreatedAt(System.currentTimeMillis());
                entry.setDeleted(false);
                entry.setFavourite(false);
                entry.setFolder(false);
                entry.setHasThumbnail(false);
                entry.setName(sourceFile.getName());
                entry.setParent(toFolder);
                entry.setProviderId(getProviderId());
                entry.setRemoteId(result.optString("id"));
                // The size comes from the local file.
                entry.setSize(sourceFile.length());
                entry.setThumbnail("");
                entry.setUpdatedAt(System.currentTimeMillis());
                entry.setVirtualFolder(false);
                entry.setUId(DaoHelper.generateRemoteEntryUID(entry));

                // An entry already stored with the same UId is updated instead of added again.
                final QueryBuilder<RemoteEntry> queryBuilder = DaoHelper.getRemoteEntryDao().queryBuilder();
                queryBuilder.where(RemoteEntryDao.Properties.UId.eq(entry.getUId()));
                // When a stored row exists it replaces the new entry entirely, so its name, remote
                // id and size stay as stored and only the modified time below changes.
                final RemoteEntry uniqueEntry = queryBuilder.limit(1).build().unique();
                if (uniqueEntry != null)
                    entry = uniqueEntry;

                // The answer is not read for a modified time, so the local clock is used.
                entry.setRemoteModifiedAt(System.currentTimeMillis());
                // getId() is null for a new entry and the stored row's id otherwise.
                DaoHelper.save(entry, entry.getId());

                status = RequestStatus.SUCCESS;
            }
        } catch (final IOException e) {
            // An upload that throws IOException because cancel closed the stream ends up here; the
            // check below then turns it into CANCELED.
            status = RequestStatus.UNKNOWN_ERROR;
        } catch (final LiveOperationException e) {
            status = RequestStatus.UNKNOWN_SERVER_ERROR;
        }

        // Checked after every branch, so a cancel also overrides SUCCESS after the entry was
        // saved.
        if (cancel)
            status = RequestStatus.CANCELED;

        return status;
    }
}
