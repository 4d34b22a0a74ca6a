/*
 * Fetches a folder's children from the Live service and turns each JSON item into a RemoteEntry
 * under the given parent. It then merges that list with the rows loaded from the database before
 * the request. Both execute overloads load the old rows first and call list, which does all the
 * remote work. The folder overload uses the folder's remote id; the account overload uses the
 * default root id with a null parent. On an error answer or a service exception, no merge runs.
 */
package com.soltevo.android.providers.impl.skydrive;

import android.content.Context;

import com.microsoft.live.LiveOperationException;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.list.ListMethodHelper;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.ListResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists a folder ("<folder id>/files") or the account root ("me/skydrive/files") and merges the
 * result with the entries already in the database.
 */
class ListMethod extends SkydriveMethod implements IListMethod {

    @Override
    public ListResult execute(final Context context, final RemoteEntry folder) {
        final List<RemoteEntry> oldFolderEntries = ListMethodHelper.getInstance().loadFromDatabase(folder);
        // The account is taken from the folder itself.
        return list(context, folder.getAccount(), folder, folder.getRemoteId(), oldFolderEntries);
    }

    @Override
    public ListResult execute(final Context context, final Account account) {
        final List<RemoteEntry> oldFolderEntries = ListMethodHelper.getInstance().loadFromDatabase(account);
        return list(context, account, null, getDefaultRemoteRootId(), oldFolderEntries);
    }

    private ListResult list(final Context context, final Account account, final RemoteEntry parent,
            final String folderId, final List<RemoteEntry> oldFolderEntries) {
        RequestStatus requestStatus;
        List<RemoteEntry> folderEntries = new ArrayList<RemoteEntry>();

        try {
            // Appending "/files" to the id asks for the folder's children.
            final JSONObject result = getServiceForAccount(context, account).get(folderId + "/files").getResult();
            if (result.has("error")) {
                // Same mapping as elsewhere: only "resource_not_found" gives
                // REMOTE_FOLDER_NOT_FOUND, and the list stays empty.
                requestStatus = "resource_not_found".equals(result.optJSONObject("error").optString("code"))
                        ? RequestStatus.REMOTE_FOLDER_NOT_FOUND : RequestStatus.UNKNOWN_SERVER_ERROR;
            } else {
                // Items are read from the "data" array in answer order.
                final JSONArray data = result.optJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    final JSONObject entry = data.optJSONObject(i);
                    final String type = entry.optString("type");

                    final RemoteEntry remoteEntry = new RemoteEntry();
                    remoteEntry.setAccount(account);
                    remoteEntry.setCreatedAt(System.currentTimeMillis());
                    remoteEntry.setDeleted(false);
                    remoteEntry.setFavourite(false);
                    remoteEntry.setParent(parent);
                    // Albums count as folders too; any other type, or a missing one, makes a file.
                    remoteEntry.setFolder(type.equals("folder") || type.equals("album"));
                    remoteEntry.setHasThumbnail(false);
                    remoteEntry.setName(entry.optString("name"));
                    remoteEntry.setRemoteId(entry.optString("id"));
                    remoteEntry.setProviderId(getProviderId());
                    // parseTime returns 0 instead of throwing on an unreadable value.
                    remoteEntry.setRemoteModifiedAt(parseTime(entry.optString("updated_time")));
                    // optLong gives 0 when size is absent.
                    remoteEntry.setSize(entry.optLong("size"));
                    remoteEntry.setThumbnail("");
                    remoteEntry.setUpdatedAt(System.currentTimeMillis());
                    remoteEntry.setVirtualFolder(false);
                    remoteEntry.setUId(DaoHelper.generateRemoteEntryUID(remoteEntry));

                    folderEntries.add(remoteEntry);
                }

                // Runs once per successful listing; the result carries the merged list, not the
                // freshly built one.
                folderEntries = ListMethodHelper.getInstance().insertOrReplace(folderEntries, oldFolderEntries);
                requestStatus = RequestStatus.SUCCESS;
            }
        } catch (final LiveOperationException e) {
            // The list is still empty here, because the exception can only come from the get call
            // before the loop.
            requestStatus = RequestStatus.UNKNOWN_SERVER_ERROR;
        }
        return new ListResult(folderEntries, requestStatus);
    }

    /**
     * updated_time is ISO 8601, e.g. "2014-05-01T10:00:00+0000"; an unreadable one gives 0.
     */
    private long parseTime(final String updatedTime) {
        try {
            // Locale.US keeps parsing the same on any device locale, and a new formatter per call
            // avoids sharing a SimpleDateFormat between threads.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(updatedTime).getTime();
        } catch (final ParseException e) {
            return 0;
        }
    }
}
