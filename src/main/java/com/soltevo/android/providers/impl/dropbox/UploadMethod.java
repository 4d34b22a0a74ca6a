/*
 * Opens sourceFile and builds an overwrite upload request for the target path. The request is kept
 * in a field so that cancel, called from another thread, can abort it. The client's progress
 * callbacks go to a ProgressEventThrottle owned by this object. After the upload, the returned
 * metadata becomes a RemoteEntry; if a row with the same UId already exists, that row takes the
 * new size and times and is saved in its place. Failures map to statuses by exception type and
 * HTTP code, and the input stream is closed in every case once it has been opened.
 */
package com.soltevo.android.providers.impl.dropbox;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.database.dao.RemoteEntryDao;
import com.soltevo.android.providers.ProgressEventThrottle;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads one file into a folder, replacing a file of the same name, then records it as a
 * RemoteEntry in the local database.
 */
class UploadMethod extends DropboxMethod implements ITransferMethod {
  private boolean cancel = false;
  /**
   * Null until execute builds a request, so a cancel that comes earlier only sets the flag.
   */
  private DropboxAPI.UploadRequest request;
  /**
   * One throttle per method object, so every execute on this object reports progress through the
   * same instance.
   */
  private ProgressEventThrottle eventThrottler = new ProgressEventThrottle();

  @Override
  public void cancel() {
    cancel = true;
    if (request != null)
      request.abort();
  }

  @Override
  public RequestStatus execute(Context context, RemoteEntry toFolder, Account account, File sourceFile) {
    RequestStatus status = RequestStatus.UNKNOWN_ERROR;
    // For example, folder id /Docs and file a.txt give /Docs/a.txt; with a null folder, ROOT_PATH
    // is the prefix.
    String path = (toFolder != null ? toFolder.getRemoteId() + "/" : ROOT_PATH) + sourceFile.getName();
    try {
      FileInputStream in = new FileInputStream(sourceFile);
      try {
        // sourceFile.length() tells the request how many bytes to send; the listener receives the
        // bytes sent so far and that total.
        request = getApiForAccount(account).putFileOverwriteRequest(path, in, sourceFile.length(),
            new ProgressListener() {
              @Override
              public void onProgress(long bytes, long total) {
                eventThrottler.sendProgressEvent(bytes, total);
              }
            });
        // upload blocks until the transfer ends, and its metadata is converted at once.
        RemoteEntry entry = toRemoteEntry(request.upload(), toFolder, account);

        // Uploading the same file again updates its row instead of adding another.
        QueryBuilder<RemoteEntry> queryBuilder = DaoHelper.getRemoteEntryDao().queryBuilder();
        queryBuilder.where(RemoteEntryDao.Properties.UId.eq(entry.getUId()));
        RemoteEntry uniqueEntry = queryBuilder.limit(1).build().unique();
        if (uniqueEntry != null) {
          // Only the size and the two times are copied over; the stored row keeps its own id,
          // name, parent and other fields.
          uniqueEntry.setSize(entry.getSize());
          uniqueEntry.setRemoteModifiedAt(entry.getRemoteModifiedAt());
          uniqueEntry.setUpdatedAt(entry.getUpdatedAt());
          entry = uniqueEntry;
        }
        // entry.getId() is the stored row's id when a match was found, and the new entry's id
        // otherwise.
        DaoHelper.save(entry, entry.getId());
        status = RequestStatus.SUCCESS;
      } finally {
        // Closes the local file whether the upload succeeded or threw.
        in.close();
      }
    } catch (DropboxServerException e) {
      switch (e.error) {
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
    } catch (DropboxIOException e) {
      status = RequestStatus.CONNECTION_PROBLEM;
    } catch (DropboxException e) {
      status = RequestStatus.UNKNOWN_SERVER_ERROR;
    } catch (IOException e) {
      // The local file could not be read.
      status = RequestStatus.UNKNOWN_ERROR;
    }

    // A cancel overrides any result, including SUCCESS.
    if (cancel)
      status = RequestStatus.CANCELED;

    return status;
  }
}
