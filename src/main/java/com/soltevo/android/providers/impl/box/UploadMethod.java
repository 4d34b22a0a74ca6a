/*
 * Uploads a local file to Box through the files manager, builds a RemoteEntry from the returned id
 * and the local file's name and length, and saves it through DaoHelper. If a stored row with the
 * same UId is found first, that row is saved instead, with only its remote modification time
 * refreshed. Box, JSON and interrupt failures map to a RequestStatus, and a pending cancel turns
 * any result into CANCELED.
 */
package com.soltevo.android.providers.impl.box;

import android.content.Context;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxjavalibv2.dao.BoxFile;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxJSONException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.requests.requestobjects.BoxFileUploadRequestObject;
import com.box.restclientv2.exceptions.BoxRestException;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.database.dao.RemoteEntryDao;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;

/**
 * Uploads one file into a Box folder (the root folder, id "0", when toFolder is null), then
 * records it as a RemoteEntry.
 */
public class UploadMethod extends BoxMethod implements ITransferMethod {
	/**
	 * Written by cancel and read only after the upload call returns.
	 */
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
			BoxAndroidClient client = getApi(account);
			String parentId = toFolder != null ? toFolder.getRemoteId() : "0";
			// The remote name is the local file's name; getJSONParser supplies the client's parser
			// to the request.
			BoxFile boxFile = client.getFilesManager().uploadFile(BoxFileUploadRequestObject.uploadFileRequestObject(
					parentId, sourceFile.getName(), sourceFile, client.getJSONParser()));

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
			entry.setRemoteId(boxFile.getId());
			// Taken from the local file after the upload, not from Box's reply.
			entry.setSize(sourceFile.length());
			entry.setThumbnail("");
			entry.setUpdatedAt(System.currentTimeMillis());
			entry.setVirtualFolder(false);
			entry.setUId(DaoHelper.generateRemoteEntryUID(entry));

			// An existing entry with the same UId is reused, so one row stays per remote file.
			QueryBuilder<RemoteEntry> queryBuilder = DaoHelper.getRemoteEntryDao().queryBuilder();
			queryBuilder.where(RemoteEntryDao.Properties.UId.eq(entry.getUId()));
			// limit(1) keeps the query to at most one row, so unique() gets a single match even if
			// several rows share the UId.
			RemoteEntry uniqueEntry = queryBuilder.limit(1).build().unique();
			// When a row is found, the entry built above is dropped: the stored row keeps its old
			// name, size and parent, and only the time set next changes.
			if (uniqueEntry != null)
				entry = uniqueEntry;

			entry.setRemoteModifiedAt(System.currentTimeMillis());
			DaoHelper.save(entry, entry.getId());

			status = RequestStatus.SUCCESS;
		} catch (AuthFatalFailureException e) {
			status = RequestStatus.NO_PERMISSION_TO_ACCESS_REMOTE_FILE;
		} catch (BoxRestException e) {
			status = RequestStatus.CONNECTION_PROBLEM;
		} catch (BoxJSONException e) {
			// JSON failures from the Box client report UNKNOWN_ERROR.
			status = RequestStatus.UNKNOWN_ERROR;
		} catch (BoxServerException e) {
			status = ListMethod.getStatus(e.getStatusCode());
		} catch (InterruptedException e) {
			status = RequestStatus.CANCELED;
		}

		// A cancel overrides any result, including SUCCESS.
		if (cancel)
			status = RequestStatus.CANCELED;

		return status;
	}
}
