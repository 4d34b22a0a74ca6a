/*
 * Both execute overloads first load the entries already stored for the folder or account through
 * ListMethodHelper. They then call list with the Drive id to query: the folder's remote id, or the
 * alias root with a null parent. list asks for the children that are not trashed and follows the
 * page token until it is null or empty. Each file is converted with toRemoteEntry, and the fresh
 * list is merged with the stored one through insertOrReplace. On an IOException the result carries
 * getStatus's status and the entries gathered before the failure, without merging.
 */
package com.soltevo.android.providers.impl.drive;

import android.content.Context;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.list.ListMethodHelper;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.ListResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files whose parent is a Drive folder, or the account's root folder, page by page and
 * merges the result with the entries already in the database.
 */
class ListMethod extends DriveMethod implements IListMethod {

	@Override
	public ListResult execute(Context context, RemoteEntry folder) {
		// folder must be non-null; its account supplies the credentials for the request.
		List<RemoteEntry> oldFolderEntries = ListMethodHelper.getInstance().loadFromDatabase(folder);
		return list(context, folder.getAccount(), folder, folder.getRemoteId(), oldFolderEntries);
	}

	@Override
	public ListResult execute(Context context, Account account) {
		List<RemoteEntry> oldFolderEntries = ListMethodHelper.getInstance().loadFromDatabase(account);
		return list(context, account, null, ROOT_FOLDER_ID, oldFolderEntries);
	}

	private ListResult list(Context context, Account account, RemoteEntry parent, String folderId,
			List<RemoteEntry> oldFolderEntries) {
		RequestStatus requestStatus = RequestStatus.UNKNOWN_ERROR;
		List<RemoteEntry> folderEntries = new ArrayList<RemoteEntry>();
		try {
			// The id is placed between single quotes in the query; for example, the root case
			// gives 'root' in parents and trashed = false.
			Drive.Files.List request = getApi(context, account).files().list()
					.setQ("'" + folderId + "' in parents and trashed = false");
			FileList page;
			do {
				page = request.execute();
				for (File file : page.getItems()) {
					folderEntries.add(toRemoteEntry(file, parent, account));
				}
				// Setting the token before the loop test makes the next execute fetch the
				// following page; on the last page the token is null or empty and the loop stops.
				request.setPageToken(page.getNextPageToken());
			} while (page.getNextPageToken() != null && page.getNextPageToken().length() > 0);

			// The merged list replaces the fresh one, so callers receive the result of
			// insertOrReplace.
			folderEntries = ListMethodHelper.getInstance().insertOrReplace(folderEntries, oldFolderEntries);
			requestStatus = RequestStatus.SUCCESS;
		} catch (IOException e) {
			requestStatus = getStatus(e);
		}
		return new ListResult(folderEntries, requestStatus);
	}
}
