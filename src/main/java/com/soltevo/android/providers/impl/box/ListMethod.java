/*
 * Fetches a Box folder's items in pages of PAGE_SIZE, converts each file or folder into a new
 * RemoteEntry under the given parent, and passes the full list with the entries previously loaded
 * from the database to ListMethodHelper.insertOrReplace, returning what it yields. Both execute
 * overloads load the old entries first and then share list; the folder overload takes the account
 * from the folder, the account overload uses the root with a null parent. getStatus maps Box HTTP
 * codes to RequestStatus for the other Box methods too.
 */
package com.soltevo.android.providers.impl.box;

import android.content.Context;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxjavalibv2.dao.BoxCollection;
import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.dao.BoxItem;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderRequestObject;
import com.box.restclientv2.exceptions.BoxRestException;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.list.ListMethodHelper;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.ListResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a Box folder, or the account's root folder (id "0"), page by page and merges the result
 * with the entries already in the database.
 */
class ListMethod extends BoxMethod implements IListMethod {

	/**
	 * Items requested per call; the loop advances the offset by this amount.
	 */
	private static final int PAGE_SIZE = 1000;

	@Override
	public ListResult execute(Context context, RemoteEntry folder) {
		List<RemoteEntry> oldFolderEntries = ListMethodHelper.getInstance().loadFromDatabase(folder);
		// folder.getAccount() needs an attached folder unless its Account was set on this instance
		// from a saved Account, or it throws DaoException.
		return list(folder.getAccount(), folder, folder.getRemoteId(), oldFolderEntries);
	}

	@Override
	public ListResult execute(Context context, Account account) {
		List<RemoteEntry> oldFolderEntries = ListMethodHelper.getInstance().loadFromDatabase(account);
		return list(account, null, "0", oldFolderEntries);
	}

	private ListResult list(Account account, RemoteEntry parent, String folderId, List<RemoteEntry> oldFolderEntries) {
		RequestStatus requestStatus = RequestStatus.UNKNOWN_ERROR;
		List<RemoteEntry> folderEntries = new ArrayList<RemoteEntry>();
		try {
			BoxAndroidClient client = getApi(account);
			int offset = 0;
			BoxCollection page;
			// E.g. a total count of 2500 fetches offsets 0, 1000 and 2000 and stops at 3000; an
			// empty folder still makes one request and stops at 1000.
			do {
				BoxFolderRequestObject request = BoxFolderRequestObject.getFolderItemsRequestObject(PAGE_SIZE, offset);
				// Adds the name, size and modified_at fields that toRemoteEntry reads to each page
				// request.
				request.addFields(Arrays.asList("name", "size", "modified_at"));
				page = client.getFoldersManager().getFolderItems(folderId, request);
				for (BoxTypedObject item : page.getEntries()) {
					// Only BoxItem objects become entries; any other typed object in the page is
					// skipped.
					if (item instanceof BoxItem)
						folderEntries.add(toRemoteEntry((BoxItem) item, parent, account));
				}
				offset += PAGE_SIZE;
			} while (offset < page.getTotalCount());

			// On any failure folderEntries stays as far as it got and is not merged.
			folderEntries = ListMethodHelper.getInstance().insertOrReplace(folderEntries, oldFolderEntries);
			requestStatus = RequestStatus.SUCCESS;
		} catch (AuthFatalFailureException e) {
			requestStatus = RequestStatus.NO_PERMISSION_TO_ACCESS_REMOTE_FILE;
		} catch (BoxRestException e) {
			requestStatus = RequestStatus.CONNECTION_PROBLEM;
		} catch (BoxServerException e) {
			requestStatus = getStatus(e.getStatusCode());
		}
		return new ListResult(folderEntries, requestStatus);
	}

	private RemoteEntry toRemoteEntry(BoxItem item, RemoteEntry parent, Account account) {
		RemoteEntry remoteEntry = new RemoteEntry();
		remoteEntry.setAccount(account);
		// A null parent, used for root listings, leaves ParentId null.
		remoteEntry.setParent(parent);
		remoteEntry.setCreatedAt(System.currentTimeMillis());
		remoteEntry.setDeleted(false);
		remoteEntry.setFavourite(false);
		// Anything that is not a BoxFolder is recorded as a file.
		remoteEntry.setFolder(item instanceof BoxFolder);
		remoteEntry.setHasThumbnail(false);
		remoteEntry.setThumbnail("");
		remoteEntry.setName(item.getName());
		remoteEntry.setRemoteId(item.getId());
		remoteEntry.setProviderId(getProviderId());
		// A missing modified date or size becomes 0, as both fields are primitive longs.
		remoteEntry.setRemoteModifiedAt(item.dateModifiedAt() != null ? item.dateModifiedAt().getTime() : 0L);
		remoteEntry.setSize(item.getSize() != null ? item.getSize().longValue() : 0L);
		remoteEntry.setUpdatedAt(System.currentTimeMillis());
		remoteEntry.setVirtualFolder(false);
		// Generated last so the generator sees all fields set above.
		remoteEntry.setUId(DaoHelper.generateRemoteEntryUID(remoteEntry));
		return remoteEntry;
	}

	/**
	 * 400 means illegal filename, 403 no permission, 404 folder not found; any other code is a
	 * generic server error.
	 */
	static RequestStatus getStatus(int statusCode) {
		switch (statusCode) {
			case 400:
				return RequestStatus.ILLEGAL_FILENAME;
			case 403:
				return RequestStatus.NO_PERMISSION_TO_ACCESS_REMOTE_FILE;
			case 404:
				return RequestStatus.REMOTE_FOLDER_NOT_FOUND;
			default:
				return RequestStatus.UNKNOWN_SERVER_ERROR;
		}
	}
}
