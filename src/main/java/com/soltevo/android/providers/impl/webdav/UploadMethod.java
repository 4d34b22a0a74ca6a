/*
 * Uploads a local file to a WebDAV folder with a PUT and, on a 2xx reply, saves or updates the
 * matching RemoteEntry row. The remote id is the target folder's id (or the root id) plus the
 * URL-encoded file name, and the WebDAV path is put in front of it to form the URL. cancel sets a
 * flag and aborts the running PUT, and execute then reports CANCELED whatever status it had
 * reached.
 */
package com.soltevo.android.providers.impl.webdav;

import android.content.Context;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.database.dao.RemoteEntryDao;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.IOException;

import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.jackrabbit.webdav.client.methods.PutMethod;

/**
 * Uploads one file with a PUT into the target folder (the account's root when it is null) and
 * records it as a RemoteEntry.
 */
class UploadMethod extends WebDavMethod implements ITransferMethod {
	/**
	 * Set by cancel and read only after the request has finished.
	 */
	private boolean cancel = false;
	private PutMethod method;

	@Override
	public void cancel() {
		cancel = true;
		if (method != null)
			method.abort();
	}

	@Override
	public RequestStatus execute(Context context, RemoteEntry toFolder, Account account, File sourceFile) {
		RequestStatus status = RequestStatus.UNKNOWN_ERROR;
		try {
			// Example: folder id "/docs" and file "a b.txt" give "/docs/a%20b.txt"; if the folder
			// id ends in "/", normalizePath collapses the doubled slash.
			String remoteId = normalizePath((toFolder != null ? toFolder.getRemoteId() : getRootId(account)) + "/"
					+ encode(sourceFile.getName()));
			method = new PutMethod(getBaseUrl(account, getWebDavPath() + "/" + remoteId));
			method.setRequestEntity(new FileRequestEntity(sourceFile, "application/octet-stream"));
			int statusCode = getModernClient(account).executeMethod(method);

			// Any 2xx reply counts as success, for example 201 for a new file or 204 for an
			// overwritten one.
			if (statusCode >= 200 && statusCode < 300) {
				RemoteEntry entry = new RemoteEntry();
				entry.setAccount(account);
				entry.setCreatedAt(System.currentTimeMillis());
				entry.setDeleted(false);
				entry.setFavourite(false);
				entry.setFolder(false);
				entry.setHasThumbnail(false);
				entry.setName(sourceFile.getName());
				entry.setParent(toFolder);
				entry.setProviderId(getProviderId());
				entry.setRemoteId(remoteId);
				entry.setSize(sourceFile.length());
				entry.setThumbnail("");
				entry.setUpdatedAt(System.currentTimeMillis());
				entry.setVirtualFolder(false);
				entry.setUId(getUniqueEntryId(entry));

				// An entry with the same UId is reused, so uploading a file again updates its row.
				QueryBuilder<RemoteEntry> queryBuilder = DaoHelper.getRemoteEntryDao().queryBuilder();
				queryBuilder.where(RemoteEntryDao.Properties.UId.eq(entry.getUId()));
				RemoteEntry uniqueEntry = queryBuilder.limit(1).build().unique();
				if (uniqueEntry != null)
					entry = uniqueEntry;

				// Set after the lookup so that it also lands on a reused row.
				entry.setRemoteModifiedAt(System.currentTimeMillis());
				DaoHelper.save(entry, entry.getId());

				status = RequestStatus.SUCCESS;
			} else {
				status = getStatus(statusCode);
			}
		} catch (IOException e) {
			status = RequestStatus.CONNECTION_PROBLEM;
		} finally {
			if (method != null)
				method.releaseConnection();
		}

		// Checked after the finally, so a canceled upload reports CANCELED even if the server
		// replied or the abort raised an error.
		if (cancel)
			status = RequestStatus.CANCELED;

		return status;
	}
}
