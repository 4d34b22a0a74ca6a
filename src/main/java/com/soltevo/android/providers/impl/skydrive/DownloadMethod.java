/*
 * Opens the file's content stream from the Live service, copies it to localFile in 8 KB chunks,
 * and maps failures to statuses. cancel only sets a flag, which the copy loop checks before each
 * read, so it takes effect between chunks. execute then reports CANCELED whatever the outcome.
 */
package com.soltevo.android.providers.impl.skydrive;

import android.content.Context;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.Trace;
import com.microsoft.live.LiveOperationException;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads the content of the remote file into localFile.
 */
@EBean
public class DownloadMethod extends SkydriveMethod implements ITransferMethod {
    private boolean cancel = false;

    @Override
    @Trace
    public void cancel() {
        // The copy loop in execute stops at its next buffer.
        cancel = true;
    }

    @Override
    @Trace
    public RequestStatus execute(final Context context, final RemoteEntry resource, final Account account, final File localFile) {
        RequestStatus status;

        try {
            // Appending "/content" to the remote id asks for the file's bytes rather than its
            // metadata.
            final InputStream input = getServiceForAccount(context, account).download(resource.getRemoteId() + "/content").getStream();
            try {
                final OutputStream output = new FileOutputStream(localFile);
                try {
                    final byte[] buffer = new byte[8192];
                    int read;
                    // A canceled copy stops without another read and leaves the bytes written so
                    // far in localFile.
                    while (!cancel && (read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                } finally {
                    // Output closes before input, each in its own finally, so each stream is
                    // closed even when the step before it throws.
                    output.close();
                }
            } finally {
                input.close();
            }
            status = RequestStatus.SUCCESS;
        } catch (final IOException e) {
            // Local file or stream errors give UNKNOWN_ERROR; service errors give
            // UNKNOWN_SERVER_ERROR.
            status = RequestStatus.UNKNOWN_ERROR;
        } catch (final LiveOperationException e) {
            status = RequestStatus.UNKNOWN_SERVER_ERROR;
        }

        if (cancel)
            status = RequestStatus.CANCELED;

        return status;
    }
}
