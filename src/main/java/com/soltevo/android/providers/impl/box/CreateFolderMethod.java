/*
 * Asks the Box folders manager to create newFolderName under the given parent, builds a
 * RemoteEntry for the new folder from the returned id and name, saves it through DaoHelper, and
 * returns it with a RequestStatus. When one of the caught Box exceptions is thrown, no entry is
 * saved and the result holds null with the mapped status.
 */
package com.soltevo.android.providers.impl.box;

import android.content.Context;

import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderRequestObject;
import com.box.restclientv2.exceptions.BoxRestException;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.CreateFolderResult;

/**
 * Creates a Box folder in folder, or in the root folder (id "0") when folder is null, and stores
 * it as a RemoteEntry.
 */
class CreateFolderMethod extends BoxMethod implements ICreateFolderMethod {

	@Override
	public CreateFolderResult execute(Context context, RemoteEntry folder, Account account, String newFolderName) {
		RequestStatus requestStatus = RequestStatus.UNKNOWN_ERROR;
		RemoteEntry folderRemoteEntry = null;
		try {
			String parentId = folder != null ? folder.getRemoteId() : "0";
			BoxFolder boxFolder = getApi(account).getFoldersManager().createFolder(
					BoxFolderRequestObject.createFolderRequestObject(newFolderName, parentId));

			folderRemoteEntry = new RemoteEntry();
			folderRemoteEntry.setAccount(account);
			folderRemoteEntry.setCreatedAt(System.currentTimeMillis());
			folderRemoteEntry.setDeleted(false);
			folderRemoteEntry.setFavourite(false);
			folderRemoteEntry.setFolder(true);
			folderRemoteEntry.setHasThumbnail(false);
			// The name comes from Box's reply, not from newFolderName.
			folderRemoteEntry.setName(boxFolder.getName());
			// A null folder leaves ParentId null, marking a root entry.
			folderRemoteEntry.setParent(folder);
			folderRemoteEntry.setProviderId(getProviderId());
			folderRemoteEntry.setRemoteId(boxFolder.getId());
			folderRemoteEntry.setRemoteModifiedAt(System.currentTimeMillis());
			folderRemoteEntry.setSize(0L);
			folderRemoteEntry.setThumbnail("");
			folderRemoteEntry.setUpdatedAt(System.currentTimeMillis());
			folderRemoteEntry.setVirtualFolder(false);
			// Generated after every other field is set, since the generator receives the whole
			// entity.
			folderRemoteEntry.setUId(DaoHelper.generateRemoteEntryUID(folderRemoteEntry));
			// getId() is null here, as the entity is new.
			DaoHelper.save(folderRemoteEntry, folderRemoteEntry.getId());

			requestStatus = RequestStatus.SUCCESS;
		} catch (AuthFatalFailureException e) {
			requestStatus = RequestStatus.NO_PERMISSION_TO_ACCESS_REMOTE_FILE;
		} catch (BoxRestException e) {
			requestStatus = RequestStatus.CONNECTION_PROBLEM;
		} catch (BoxServerException e) {
			// E.g. a 403 reply becomes NO_PERMISSION_TO_ACCESS_REMOTE_FILE, through the mapping
			// shared in ListMethod.
			requestStatus = ListMethod.getStatus(e.getStatusCode());
		}
		return new CreateFolderResult(folderRemoteEntry, requestStatus);
	}
}
