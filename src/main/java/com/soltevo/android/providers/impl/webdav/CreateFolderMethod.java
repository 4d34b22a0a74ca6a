/*
 * Builds the new folder's path from the parent's remote id or the account root, and sends an MKCOL
 * request through the account's HTTP client. On a 2xx answer it saves a folder RemoteEntry whose
 * remote id is that path. Other codes go through getStatus, and the connection is released in
 * every case.
 */
package com.soltevo.android.providers.impl.webdav;

import android.content.Context;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.CreateFolderResult;

import java.io.IOException;

import org.apache.jackrabbit.webdav.client.methods.MkColMethod;

/**
 * Creates a folder with MKCOL in folder (the account's root when it is null) and stores it as a
 * RemoteEntry. Returns that entry, or null on failure, together with a status.
 */
class CreateFolderMethod extends WebDavMethod implements ICreateFolderMethod {

	@Override
	public CreateFolderResult execute(Context context, RemoteEntry folder, Account account, String newFolderName) {
		RequestStatus status = RequestStatus.UNKNOWN_ERROR;
		RemoteEntry entry = null;
		MkColMethod method = null;
		try {
			// The name is encoded before joining and the whole path goes through normalizePath;
			// the result is both the request path and the stored remote id.
			String remoteId = normalizePath((folder != null ? folder.getRemoteId() : getRootId(account)) + "/"
					+ encode(newFolderName) + "/");
			// The URL puts getWebDavPath() before the remote id, so stored ids are relative to
			// that path.
			method = new MkColMethod(getBaseUrl(account, getWebDavPath() + "/" + remoteId));
			int statusCode = getModernClient(account).executeMethod(method);

			// Any 2xx counts as success; MKCOL normally answers 201 Created.
			if (statusCode >= 200 && statusCode < 300) {
				entry = new RemoteEntry();
				entry.setAccount(account);
				entry.setCreatedAt(System.currentTimeMillis());
				entry.setDeleted(false);
				entry.setFavourite(false);
				entry.setFolder(true);
				entry.setHasThumbnail(false);
				entry.setName(newFolderName);
				entry.setParent(folder);
				entry.setProviderId(getProviderId());
				entry.setRemoteId(remoteId);
				entry.setRemoteModifiedAt(System.currentTimeMillis());
				entry.setSize(0L);
				entry.setThumbnail("");
				entry.setUpdatedAt(System.currentTimeMillis());
				entry.setVirtualFolder(false);
				// The UId here comes from getUniqueEntryId rather than DaoHelper.
				entry.setUId(getUniqueEntryId(entry));
				DaoHelper.save(entry, entry.getId());

				status = RequestStatus.SUCCESS;
			} else {
				status = getStatus(statusCode);
			}
		} catch (IOException e) {
			// Network failures give CONNECTION_PROBLEM, and entry stays null.
			status = RequestStatus.CONNECTION_PROBLEM;
		} finally {
			// Runs on success, error code and exception alike, freeing the connection for the next
			// request.
			if (method != null)
				method.releaseConnection();
		}

		return new CreateFolderResult(entry, status);
	}
}
