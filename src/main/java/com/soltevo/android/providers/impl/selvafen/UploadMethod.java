/*
 * Streams a local file to the api's upload call, then builds a RemoteEntry from the returned entry
 * and saves it, reusing a stored row with the same UId. The input field is shared with cancel.
 * When cancel runs during execute, it sets the flag and closes that stream, the upload fails, and
 * the final check reports CANCELED. Errors come back as statuses, not exceptions.
 */
package com.soltevo.android.providers.impl.selvafen;

import android.content.Context;

import com.selvafen.SelvaFenApi;
import com.selvafen.SelvaFenException;
import com.selvafen.entites.SelvaFenEntry;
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

/**
 * Uploads one file into toFolder (the root when null), then records it as a RemoteEntry.
 */
public class UploadMethod extends SelvaFenMethod implements ITransferMethod {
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
            final SelvaFenApi api = getApi(account);
            input = new FileInputStream(sourceFile);
            final SelvaFenEntry uploaded;
            try {
                // getId supplies the folder id for a non-null target.
                uploaded = api.upload(toFolder == null ? null : getId(toFolder), sourceFile.getName(), input);
            } finally {
                // Closed in finally so the file is released even when upload throws; closing a
                // FileInputStream that cancel already closed has no effect.
                input.close();
            }
            // Reached only after a successful upload.
            updateToken(account, api);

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
            entry.setRemoteId(uploaded.href);
            // The size comes from the local file, not from the server's answer.
            entry.setSize(sourceFile.length());
            entry.setThumbnail("");
            entry.setUpdatedAt(System.currentTimeMillis());
            entry.setVirtualFolder(false);
            entry.setUId(DaoHelper.generateRemoteEntryUID(entry));

            // An entry already stored with the same UId is updated instead of added again.
            final QueryBuilder<RemoteEntry> queryBuilder = DaoHelper.getRemoteEntryDao().queryBuilder();
            queryBuilder.where(RemoteEntryDao.Properties.UId.eq(entry.getUId()));
            // limit(1) with unique() gives the stored row or null. When a stored row exists it
            // replaces the new entry entirely, so its name, remote id and size stay as stored and
            // only the modified time below changes.
            final RemoteEntry uniqueEntry = queryBuilder.limit(1).build().unique();
            if (uniqueEntry != null)
                entry = uniqueEntry;

            // Uses the server's modified value, applied to whichever entry was chosen.
            entry.setRemoteModifiedAt(uploaded.modified);
            // getId() is null for a new entry and the stored row's id for an existing one.
            DaoHelper.save(entry, entry.getId());

            status = RequestStatus.SUCCESS;
        } catch (final IOException e) {
            status = RequestStatus.UNKNOWN_SERVER_ERROR;
        } catch (final SelvaFenException e) {
            status = RequestStatus.REMOTE_FOLDER_NOT_FOUND;
        }

        // Checked after every branch, so a cancel overrides SUCCESS and error statuses alike.
        if (cancel)
            status = RequestStatus.CANCELED;

        return status;
    }
}
