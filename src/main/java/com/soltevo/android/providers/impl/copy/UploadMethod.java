/*
 * Uploads one local file to a remote folder through an UploadFileRequest and, on success, records
 * it as a RemoteEntry in the local database. execute() builds and runs the request with this
 * object as its progress listener, so transferred() receives byte counts while the upload runs.
 * cancel() may be called from another thread: it sets a volatile flag and aborts the shared
 * request, and execute() then reports CANCELED whatever the outcome.
 */
package com.soltevo.android.providers.impl.copy;

import android.content.Context;

import com.torrinor.android.api.requests.ProgressMultiPartEntity;
import com.torrinor.android.api.requests.UploadFileRequest;
import com.torrinor.android.exceptions.RequestFailedException;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.database.dao.RemoteEntryDao;
import com.soltevo.android.providers.ProgressEventThrottle;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.zalnonix.android.ApplicationConstants;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.IOException;

public class UploadMethod extends CopyMethod implements ITransferMethod, ProgressMultiPartEntity.IProgressListener {
    /**
     * Read by execute() after the request ends; volatile so that a cancel() from another thread is
     * seen.
     */
    private volatile boolean cancel = false;
    /**
     * Last percentage that sent a progress event; it only rises, one step per event.
     */
    private int lastPercentage = 0;
    private volatile UploadFileRequest request;
    private ProgressEventThrottle eventThrottler = new ProgressEventThrottle();

    @Override
    public void cancel() {
        cancel = true;
        // The abort runs on its own thread, so cancel() returns without waiting for it. The
        // request field is read when that thread runs; if execute() has not set it yet, nothing is
        // aborted, but the flag still makes execute() report CANCELED.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (request != null)
                    request.abort();
            }
        }).start();
    }

    @Override
    public RequestStatus execute(Context context, RemoteEntry toFolder, Account account, File sourceFile) {
        RequestStatus status = RequestStatus.UNKNOWN_ERROR;
        request = new UploadFileRequest(getApi(), getTokenPair(account));

        try {
            request.progressListener(this).file(sourceFile);
            // With no target folder the path is left unset on the request.
            if (toFolder != null)
                request.path(toFolder.getRemoteId());

            request.execute();
            RemoteEntry entry = new RemoteEntry();
            entry.setAccount(account);
            entry.setCreatedAt(System.currentTimeMillis());
            entry.setDeleted(false);
            entry.setFavourite(false);
            entry.setFolder(false);
            entry.setHasThumbnail(false);
            entry.setName(sourceFile.getName());
            entry.setParent(toFolder);
            entry.setProviderId(ApplicationConstants.PROVIDER_COPY);
            // The remote id is the folder id ("" at the root), then "/", then the file name. For
            // example, "/docs" and "a.txt" give "/docs/a.txt".
            entry.setRemoteId((toFolder == null ? "" : toFolder.getRemoteId()) + "/" + sourceFile.getName());
            entry.setSize(sourceFile.length());
            entry.setThumbnail("");
            entry.setUpdatedAt(System.currentTimeMillis());
            entry.setVirtualFolder(false);
            entry.setUId(DaoHelper.generateRemoteEntryUID(entry));

            // If the database already holds an entry with the same UID, that stored row is kept
            // instead of the new one, so its other fields stay as they were and only the remote
            // modification time below changes.
            QueryBuilder<RemoteEntry> queryBuilder = DaoHelper.getRemoteEntryDao().queryBuilder();
            queryBuilder.where(RemoteEntryDao.Properties.UId.eq(entry.getUId()));
            RemoteEntry uniqueEntry = queryBuilder.limit(1).build().unique();
            if (uniqueEntry != null)
                entry = uniqueEntry;

            entry.setRemoteModifiedAt(System.currentTimeMillis());
            DaoHelper.save(entry, entry.getId());

            status = RequestStatus.SUCCESS;
        } catch (IOException e) {
            status = RequestStatus.UNKNOWN_SERVER_ERROR;
        } catch (RequestFailedException e) {
            // HTTP status codes are mapped to upload statuses; any code not listed counts as a
            // server error.
            switch(e.getStatusCode()) {
                case 400:
                    status = RequestStatus.ILLEGAL_FILENAME;

                    break;
                case 403:
                    status = RequestStatus.NO_PERMISSION_TO_ACCESS_REMOTE_FILE;

                    break;
                case 404:
                    status = RequestStatus.REMOTE_FOLDER_NOT_FOUND;

                    break;
                default:
                    status = RequestStatus.UNKNOWN_SERVER_ERROR;
                    break;
            }
        }

        // The cancel flag overrides every other outcome, even a completed upload.
        if (cancel)
            status = RequestStatus.CANCELED;

        return status;
    }

    @Override
    public void transferred(long written, long total) {
        // For example, 512 of 2048 bytes gives 25.
        int percentage = (int)(((double)written / (double)total) * 100);

        // lastPercentage moves up by one per event, so a jump from 3 to 7 percent sends one event
        // now and one more on each later callback until it catches up.
        if (percentage >= lastPercentage + 1) {
            lastPercentage++;
            eventThrottler.sendProgressEvent(written, total);
        }
    }
}
