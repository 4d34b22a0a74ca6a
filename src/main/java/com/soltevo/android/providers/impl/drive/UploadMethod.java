package com.soltevo.android.providers.impl.drive;

import android.content.Context;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.ParentReference;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.database.dao.RemoteEntryDao;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * Uploads one file into a Drive folder (the root folder when toFolder is null) in a single
 * request, then records it as a RemoteEntry.
 */
public class UploadMethod extends DriveMethod implements ITransferMethod {
	private boolean cancel = false;

	@Override
	public void cancel() {
		// The running request is not aborted; execute reports CANCELED once it returns.
		cancel = true;
	}

	@Override
	public RequestStatus execute(Context context, RemoteEntry toFolder, Account account, File sourceFile) {
		RequestStatus status = RequestStatus.UNKNOWN_ERROR;
		try {
			com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
					.setTitle(sourceFile.getName())
					.setParents(Arrays.asList(new ParentReference().setId(toFolder != null ? toFolder.getRemoteId() : ROOT_FOLDER_ID)));
			String mimeType = URLConnection.guessContentTypeFromName(sourceFile.getName());
			FileContent content = new FileContent(mimeType != null ? mimeType : "application/octet-stream", sourceFile);
			Drive.Files.Insert insert = getApi(context, account).files().insert(metadata, content);
			insert.getMediaHttpUploader().setDirectUploadEnabled(true);
			com.google.api.services.drive.model.File uploaded = insert.execute();

			RemoteEntry entry = toRemoteEntry(uploaded, toFolder, account);
			// An existing entry with the same UId is reused, so one row stays per remote file.
			QueryBuilder<RemoteEntry> queryBuilder = DaoHelper.getRemoteEntryDao().queryBuilder();
			queryBuilder.where(RemoteEntryDao.Properties.UId.eq(entry.getUId()));
			RemoteEntry uniqueEntry = queryBuilder.limit(1).build().unique();
			if (uniqueEntry != null)
				entry = uniqueEntry;

			entry.setRemoteModifiedAt(System.currentTimeMillis());
			DaoHelper.save(entry, entry.getId());

			status = RequestStatus.SUCCESS;
		} catch (IOException e) {
			status = getStatus(e);
		}

		// A cancel overrides any result, including SUCCESS.
		if (cancel)
			status = RequestStatus.CANCELED;

		return status;
	}
}
