/*
 * Merges a fresh remote listing into stored RemoteEntry rows and reads stored rows back for
 * display. insertOrReplace matches incoming entries to a caller-supplied buffer of stored entries
 * by UId and copies the new fields onto each match. It then passes the unmatched leftovers to
 * DaoHelper.deleteAll and saves the merged list inside one transaction. Both loadFromDatabase
 * overloads share buildOrderBy.
 */
package com.soltevo.android.providers.methods.list;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.database.dao.RemoteEntryDao;
import com.zalnonix.android.ApplicationConstants;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class ListMethodHelper {

	/**
	 * Created eagerly when the class loads, so getInstance needs no null check.
	 */
	private static ListMethodHelper instance = new ListMethodHelper();

	private ListMethodHelper() {
	}

	public static ListMethodHelper getInstance() {
		return instance;
	}

	/**
	 * Changes the caller's buffer: matched rows are removed from it, so whatever remains is
	 * exactly what gets deleted. Example: entries [A, B] with buffer [A', C] returns [A' refreshed
	 * from A, B] and deletes C; A' keeps its own id, which is passed to save.
	 */
	public List<RemoteEntry> insertOrReplace(List<RemoteEntry> entries, List<RemoteEntry> buffer) {
		List<RemoteEntry> fetched = new ArrayList<RemoteEntry>();
		for (RemoteEntry entry : entries) {
			boolean add = true;
			for (int i = 0; i < buffer.size(); i++) {
				RemoteEntry storedEntry = buffer.get(i);
				if (storedEntry.getUId().equals(entry.getUId())) {
					storedEntry.setUpdatedAt(System.currentTimeMillis());
					storedEntry.setName(entry.getName());
					storedEntry.setDeleted(entry.getDeleted());
					storedEntry.setSize(entry.getSize());
					storedEntry.setRemoteModifiedAt(entry.getRemoteModifiedAt());
					storedEntry.setHasThumbnail(entry.getHasThumbnail());
					storedEntry.setThumbnail(entry.getThumbnail());
					// Removing by index and breaking at once keeps the loop from skipping an
					// element, and later entries scan a shorter buffer.
					buffer.remove(i);
					add = false;
					fetched.add(storedEntry);
					break;
				}
			}

			if (add) {
				fetched.add(entry);
			}
		}
		try {
			DaoHelper.deleteAll(buffer);
			DaoHelper.beginTransaction();
			for (RemoteEntry entry : fetched) {
				DaoHelper.save(entry, entry.getId());
			}

			DaoHelper.setTransactionSuccessful();
		} finally {
			DaoHelper.endTransaction();
		}
		RemoteEntrySorter.sort(fetched);
		return fetched;
	}

	public List<RemoteEntry> loadFromDatabase(Account account) {

		QueryBuilder<RemoteEntry> qb = DaoHelper.getRemoteEntryDao().queryBuilder();

		// Top-level rows: the parent is null or 0, and the row whose remote id equals
		// REMOTE_ID_SEARCH_PARENT is excluded.
		qb.where(RemoteEntryDao.Properties.AccountId.eq(account.getId()), 
				RemoteEntryDao.Properties.RemoteId.notEq(ApplicationConstants.REMOTE_ID_SEARCH_PARENT),
				qb.or(RemoteEntryDao.Properties.ParentId.isNull(), RemoteEntryDao.Properties.ParentId.eq(0L)));
		qb.orderRaw(buildOrderBy());

		return qb.build().list();
	}

	/**
	 * Builds a raw SQL ORDER BY: Folder column descending, then Name ascending.
	 */
	private String buildOrderBy() {
		return String.format("%s DESC, %s ASC", RemoteEntryDao.Properties.Folder.columnName,
				RemoteEntryDao.Properties.Name.columnName);
	}

	public List<RemoteEntry> loadFromDatabase(RemoteEntry parentFolder) {
		QueryBuilder<RemoteEntry> qb = DaoHelper.getRemoteEntryDao().queryBuilder();

		qb.where(RemoteEntryDao.Properties.AccountId.eq(parentFolder.getAccountId()),
				RemoteEntryDao.Properties.ParentId.eq(parentFolder.getId()));
		qb.orderRaw(buildOrderBy());

		return qb.build().list();
	}
}
