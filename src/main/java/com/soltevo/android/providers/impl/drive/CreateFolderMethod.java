/*
 * Sends one Drive insert request with folder metadata, converts the returned file with
 * toRemoteEntry, and saves the entry through DaoHelper. An IOException from the request is turned
 * into a status by getStatus, and the result then carries a null entry.
 */
package com.soltevo.android.providers.impl.drive;

import android.content.Context;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.CreateFolderResult;

import java.io.IOException;
import java.util.Arrays;

/**
 * Creates a Drive folder in folder, or in the root folder when folder is null, and stores it as a
 * RemoteEntry.
 */
class CreateFolderMethod extends DriveMethod implements ICreateFolderMethod {

	@Override
	public CreateFolderResult execute(Context context, RemoteEntry folder, Account account, String newFolderName) {
		RequestStatus requestStatus = RequestStatus.UNKNOWN_ERROR;
		RemoteEntry folderRemoteEntry = null;
		try {
			// The parent is always set explicitly; with a null folder, the alias root places the
			// new folder at the top level.
			File metadata = new File()
					.setTitle(newFolderName)
					.setMimeType(FOLDER_MIME_TYPE)
					.setParents(Arrays.asList(new ParentReference().setId(folder != null ? folder.getRemoteId() : ROOT_FOLDER_ID)));
			File created = getApi(context, account).files().insert(metadata).execute();

			// The entry is built from the file Drive returns, not from newFolderName. Its parent
			// is folder, so a root-level folder gets a null parent.
			folderRemoteEntry = toRemoteEntry(created, folder, account);
			DaoHelper.save(folderRemoteEntry, folderRemoteEntry.getId());
			requestStatus = RequestStatus.SUCCESS;
		} catch (IOException e) {
			requestStatus = getStatus(e);
		}
		return new CreateFolderResult(folderRemoteEntry, requestStatus);
	}
}
