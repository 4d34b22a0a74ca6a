/*
 * Streams a SelvaFen file, fetched by its id, into a local file in 8192-byte chunks and maps the
 * outcome to a RequestStatus. cancel sets a flag that the copy loop checks before each read, so a
 * canceled download stops at a buffer boundary, keeps the partial local file and reports CANCELED.
 */
package com.soltevo.android.providers.impl.selvafen;

import android.content.Context;

import com.selvafen.SelvaFenApi;
import com.selvafen.SelvaFenException;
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
 * Downloads the data of the remote file into localFile.
 */
public class DownloadMethod extends SelvaFenMethod implements ITransferMethod {
    private boolean cancel = false;

    @Override
    public void cancel() {
        // The copy loop in execute stops at its next buffer.
        cancel = true;
    }

    @Override
    public RequestStatus execute(final Context context, final RemoteEntry resource, final Account account, final File localFile) {
        RequestStatus status;

        try {
            final SelvaFenApi api = getApi(account);
            final InputStream input = api.download(getId(resource));
            try {
                final OutputStream output = new FileOutputStream(localFile);
                try {
                    final byte[] buffer = new byte[8192];
                    int read;
                    // The flag is tested before each read, so a read already in progress finishes
                    // first.
                    while (!cancel && (read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }
            // Reached after a canceled copy as well, since the loop then exits normally.
            updateToken(account, api);
            status = RequestStatus.SUCCESS;
        } catch (final IOException e) {
            status = RequestStatus.UNKNOWN_SERVER_ERROR;
        } catch (final SelvaFenException e) {
            // Any SelvaFenException, whatever its cause, is reported as REMOTE_FOLDER_NOT_FOUND.
            status = RequestStatus.REMOTE_FOLDER_NOT_FOUND;
        }

        // Checked last, so a cancel replaces SUCCESS or any error status.
        if (cancel)
            status = RequestStatus.CANCELED;

        return status;
    }
}
