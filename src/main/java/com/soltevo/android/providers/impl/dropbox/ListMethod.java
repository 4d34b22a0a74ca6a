/*
 * Both execute overloads load the entries stored for the folder or account through
 * ListMethodHelper, then call list with the Dropbox path to fetch. list makes a single metadata
 * call that includes the children and converts each child with toRemoteEntry. It then merges the
 * fresh entries with the stored ones through insertOrReplace and returns the merged list. On a
 * Dropbox error the status follows from the exception type and HTTP code, and the list holds
 * whatever was converted before the failure, without merging.
 */
package com.soltevo.android.providers.impl.dropbox;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.list.ListMethodHelper;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.ListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a folder or the account root on Dropbox and merges the result with the entries already in
 * the database.
 */
class ListMethod extends DropboxMethod implements IListMethod {

  /**
   * Passed as the file limit of the single metadata call; no further requests are made for the
   * same folder.
   */
  private static final int FILE_LIMIT = 25000;

  @Override
  public ListResult execute(Context context, RemoteEntry folder) {
    // folder must be non-null; its remote id is the path that is listed.
    return list(folder.getAccount(), folder, folder.getRemoteId(),
        ListMethodHelper.getInstance().loadFromDatabase(folder));
  }

  @Override
  public ListResult execute(Context context, Account account) {
    // Root entries get no parent.
    return list(account, null, ROOT_PATH, ListMethodHelper.getInstance().loadFromDatabase(account));
  }

  private ListResult list(Account account, RemoteEntry parent, String path,
      List<RemoteEntry> oldEntries) {
    RequestStatus status = RequestStatus.UNKNOWN_ERROR;
    List<RemoteEntry> entries = new ArrayList<RemoteEntry>();
    try {
      // The true argument asks Dropbox to fill contents with the folder's children.
      DropboxAPI.Entry folderEntry = getApiForAccount(account).metadata(path, FILE_LIMIT, null, true, null);
      for (DropboxAPI.Entry child : folderEntry.contents) {
        entries.add(toRemoteEntry(child, parent, account));
      }
      // The merged list replaces the fresh one, so callers receive the result of insertOrReplace.
      entries = ListMethodHelper.getInstance().insertOrReplace(entries, oldEntries);
      status = RequestStatus.SUCCESS;
    } catch (DropboxServerException e) {
      // 400 is an illegal filename, 403 is no permission, 404 is folder not found, and any other
      // code is a generic server error.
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
    return new ListResult(entries, status);
  }
}
