/*
 * Opens the file's content stream from the client returned by getApiForAccount and copies it into
 * localFile in chunks of 8192 bytes. The nested finally blocks close the output before the input.
 * cancel only sets a flag. The copy loop tests that flag before each read, and execute tests it
 * again at the end, so a cancelled copy leaves a partial localFile and returns CANCELED.
 */
package com.soltevo.android.providers.impl.dropbox;

import android.content.Context;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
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
 * Downloads one remote file into localFile. A cancel stops the copy between two reads.
 */
class DownloadMethod extends DropboxMethod implements ITransferMethod {
  /**
   * volatile, so a cancel call from another thread is seen by the copy loop without any locking.
   */
  private volatile boolean cancel = false;

  @Override
  public void cancel() {
    cancel = true;
  }

  @Override
  public RequestStatus execute(Context context, RemoteEntry remoteEntry, Account account, File localFile) {
    RequestStatus status = RequestStatus.UNKNOWN_ERROR;
    try {
      InputStream in = getApiForAccount(account).getFileStream(remoteEntry.getRemoteId(), null);
      try {
        OutputStream out = new FileOutputStream(localFile);
        try {
          byte[] buffer = new byte[8192];
          int read;
          // The flag is tested before each read, so at most one more chunk is written after cancel
          // is called.
          while (!cancel && (read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
          }
        } finally {
          out.close();
        }
      } finally {
        in.close();
      }
      // This line is also reached when a cancel ends the loop early; the check below then replaces
      // SUCCESS.
      status = RequestStatus.SUCCESS;
    } catch (DropboxServerException e) {
      // There is no 400 case here, so a 400 falls through to the generic server error.
      switch (e.error) {
        case 403:
          status = RequestStatus.NO_PERMISSION_TO_ACCESS_REMOTE_FILE;
          break;
        case 404:
          status = RequestStatus.REMOTE_FOLDER_NOT_FOUND;
          break;
        default:
          status = RequestStatus.UNKNOWN_SERVER_ERROR;
      }
    } catch (DropboxIOException e) {
      status = RequestStatus.CONNECTION_PROBLEM;
    } catch (DropboxException e) {
      status = RequestStatus.UNKNOWN_SERVER_ERROR;
    } catch (IOException e) {
      status = RequestStatus.CONNECTION_PROBLEM;
    }

    if (cancel)
      status = RequestStatus.CANCELED;

    return status;
  }
}
