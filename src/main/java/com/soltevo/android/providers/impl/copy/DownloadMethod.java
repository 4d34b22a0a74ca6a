/*
 * Runs one DownloadFileRequest for each execute call and turns its outcome into a RequestStatus.
 * cancel may be called from another thread while execute is running. The request field links the
 * two: execute replaces it with a new request, and cancel aborts whatever request it holds at that
 * moment. The cancel flag is checked only after the request has returned or thrown, so a cancelled
 * call reports CANCELED in place of any status the request produced.
 */
package com.soltevo.android.providers.impl.copy;

import android.content.Context;

import com.torrinor.android.api.requests.DownloadFileRequest;
import com.torrinor.android.exceptions.RequestFailedException;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;

import java.io.File;
import java.io.IOException;

/**
 * Downloads one remote file into a local folder, under the entry's name.
 */
public class DownloadMethod extends CopyMethod implements ITransferMethod {
    private boolean cancel = false;
    /**
     * Replaced on each execute. It is still null if cancel runs before the first execute, which is
     * why the abort thread tests it.
     */
    private DownloadFileRequest request;

    @Override
    public void cancel() {
        // As in UploadMethod: the flag first, the abort on its own thread.
        cancel = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (request != null)
                    request.abort();
            }
        }).start();
    }

    @Override
    public RequestStatus execute(Context context, RemoteEntry remoteEntry, Account account, File folder) {
        RequestStatus status = RequestStatus.UNKNOWN_ERROR;
        request = new DownloadFileRequest(getApi(), getTokenPair(account));

        try {
            // The target is folder plus the entry's name; for example, folder /sdcard/Download and
            // name a.txt give /sdcard/Download/a.txt.
            request.file(new File(folder, remoteEntry.getName()));
            request.path(remoteEntry.getRemoteId());
            request.execute();
            status = RequestStatus.SUCCESS;
        } catch (IOException e) {
            // An I/O failure during the transfer is reported as a server error, not as a
            // connection problem.
            status = RequestStatus.UNKNOWN_SERVER_ERROR;
        } catch (RequestFailedException e) {
            // The HTTP code picks the status: 400 is an illegal filename, 403 is no permission,
            // 404 is folder not found, and any other code is a generic server error.
            switch (e.getStatusCode()) {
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
            }
        }

        // A cancel overrides any result, including SUCCESS.
        if (cancel)
            status = RequestStatus.CANCELED;

        return status;
    }
}
