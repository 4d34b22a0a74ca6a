package com.soltevo.android.providers.impl.drive;

import android.content.Context;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.http.HttpResponseException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.request.RequestStatus;

import java.io.IOException;

/**
 * Shared base for Drive operations: builds a Drive client for the Google account an Account was
 * signed in with, and turns Drive files into RemoteEntries.
 */
class DriveMethod {

	/**
	 * The setting (system property) with the root URL of the Drive API; Drive's own when unset.
	 */
	static final String ROOT_URL_PROPERTY = "drive.root.url";

	static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

	/**
	 * Drive's alias for the id of an account's root folder.
	 */
	static final String ROOT_FOLDER_ID = "root";

	/**
	 * The credential fetches the account's token for the Drive scope the sign-in was granted, a
	 * fresh one whenever the server refuses the old one.
	 */
	protected Drive getApi(Context context, Account account) {
		GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, DriveScopes.DRIVE);
		credential.setSelectedAccountName(account.getRemoteName());
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), credential)
				.setRootUrl(System.getProperty(ROOT_URL_PROPERTY, Drive.DEFAULT_ROOT_URL))
				.build();
	}

	protected RemoteEntry toRemoteEntry(File file, RemoteEntry parent, Account account) {
		RemoteEntry remoteEntry = new RemoteEntry();
		remoteEntry.setAccount(account);
		remoteEntry.setParent(parent);
		remoteEntry.setCreatedAt(System.currentTimeMillis());
		remoteEntry.setDeleted(file.getLabels() != null && Boolean.TRUE.equals(file.getLabels().getTrashed()));
		remoteEntry.setFavourite(false);
		remoteEntry.setFolder(FOLDER_MIME_TYPE.equals(file.getMimeType()));
		remoteEntry.setHasThumbnail(false);
		remoteEntry.setThumbnail("");
		remoteEntry.setName(file.getTitle());
		remoteEntry.setRemoteId(file.getId());
		remoteEntry.setProviderId(DriveProvider.PROVIDER_ID);
		remoteEntry.setRemoteModifiedAt(file.getModifiedDate() != null ? file.getModifiedDate().getValue() : 0L);
		remoteEntry.setSize(file.getFileSize() != null ? file.getFileSize() : 0L);
		remoteEntry.setUpdatedAt(System.currentTimeMillis());
		remoteEntry.setVirtualFolder(false);
		remoteEntry.setUId(DaoHelper.generateRemoteEntryUID(remoteEntry));
		return remoteEntry;
	}

	/**
	 * 400 means illegal filename, 401 and 403 no permission, 404 folder not found, any other code
	 * a generic server error. A failed sign-in is no permission; other I/O failures are connection
	 * problems.
	 */
	protected RequestStatus getStatus(IOException e) {
		if (e instanceof HttpResponseException) {
			switch (((HttpResponseException) e).getStatusCode()) {
				case 400:
					return RequestStatus.ILLEGAL_FILENAME;
				case 401:
				case 403:
					return RequestStatus.NO_PERMISSION_TO_ACCESS_REMOTE_FILE;
				case 404:
					return RequestStatus.REMOTE_FOLDER_NOT_FOUND;
				default:
					return RequestStatus.UNKNOWN_SERVER_ERROR;
			}
		}
		if (e instanceof GoogleAuthIOException)
			return RequestStatus.NO_PERMISSION_TO_ACCESS_REMOTE_FILE;
		return RequestStatus.CONNECTION_PROBLEM;
	}
}
