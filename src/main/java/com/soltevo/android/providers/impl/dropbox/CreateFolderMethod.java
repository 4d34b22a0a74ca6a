/*
 * Builds the target path from the parent folder's remote id and asks the client from
 * getApiForAccount to create it. The metadata the client returns becomes an entry through
 * toRemoteEntry, which DaoHelper saves. Failures are mapped by exception type: server errors by
 * HTTP code, I/O errors to a connection problem, and any other Dropbox error to a generic server
 * error.
 */
package com.soltevo.android.providers.impl.dropbox;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.CreateFolderResult;

/**
 * Creates a remote folder and stores it as a RemoteEntry. Returns that entry, or null on failure,
 * together with a status.
 */
class CreateFolderMethod extends DropboxMethod implements ICreateFolderMethod {

  @Override
  public CreateFolderResult execute(Context context, RemoteEntry folder, Account account,
      String newFolderName) {
    RequestStatus status = RequestStatus.UNKNOWN_ERROR;
    // Stays null unless the folder is both created and saved.
    RemoteEntry newFolder = null;
    // For example, "/Docs" and "New" give "/Docs/New"; at the root "/New".
    String path = folder != null ? folder.getRemoteId() + "/" + newFolderName : ROOT_PATH + newFolderName;
    try {
      // The entry is built from the metadata Dropbox returns, not from newFolderName.
      DropboxAPI.Entry entry = getApiForAccount(account).createFolder(path);
      newFolder = toRemoteEntry(entry, folder, account);
      DaoHelper.save(newFolder, newFolder.getId());
      status = RequestStatus.SUCCESS;
    } catch (DropboxServerException e) {
      // e.error holds the HTTP status: 400 is an illegal filename, 403 is no permission, 404 is
      // folder not found, and anything else is a server error.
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
    }
    return new CreateFolderResult(newFolder, status);
  }
}
