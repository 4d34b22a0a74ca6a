/*
 * Shared base for local-storage operations. It maps an account to its root directory and converts
 * java.io.File objects to RemoteEntry records whose remote id is the file's absolute path. getFile
 * reverses that mapping, so an entry made by toRemoteEntry resolves back to the same file.
 */
package com.soltevo.android.providers.impl.local;

import android.content.Context;
import android.os.Environment;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.StartupApplication;

import java.io.File;

class LocalMethod {

    public File getFile(RemoteEntry resource) {
        return new File(resource.getRemoteId());
    }

    public int getProviderId() {
        return ApplicationConstants.PROVIDER_LOCAL;
    }

    public File getRootFile(Account account) {
        // Stays null, and is returned as null, when the account's remote id matches neither the
        // SD-card nor the internal account constant.
        File folder = null;

        if( account.getRemoteId().equals(ApplicationConstants.ACCOUNT_SD_CARD ))
        {
            folder = Environment.getExternalStorageDirectory();
        }
        else if( account.getRemoteId().equals(ApplicationConstants.ACCOUNT_INTERNAL ) )
        {
            // Internal accounts use the app's private files directory, taken from the application
            // context.
            final Context context = StartupApplication.getContext();
            folder = context.getFilesDir();
        }

        return folder;
    }

    public RemoteEntry toRemoteEntry(File file, RemoteEntry parent, Account account) {
        final RemoteEntry remoteEntry = new RemoteEntry();

        remoteEntry.setAccount(account);
        remoteEntry.setParent(parent);

        // Creation and update times are the moment of conversion, not the file's; the file's own
        // timestamp goes into remoteModifiedAt below.
        remoteEntry.setCreatedAt(System.currentTimeMillis());
        remoteEntry.setUpdatedAt(System.currentTimeMillis());
        remoteEntry.setDeleted(false);
        remoteEntry.setFolder(file.isDirectory());
        remoteEntry.setName(file.getName());
        remoteEntry.setRemoteId(file.getAbsolutePath());
        remoteEntry.setProviderId(getProviderId());
        // File.length gives 0 for a missing file and an unspecified value for a directory.
        remoteEntry.setSize(file.length());
        remoteEntry.setRemoteModifiedAt(file.lastModified());
        remoteEntry.setVirtualFolder(false);
        // Computed from the entry after every other field is set; moving it earlier would pass it
        // a partly filled entry.
        remoteEntry.setUId(DaoHelper.generateRemoteEntryUID(remoteEntry));

        return remoteEntry;
    }
}
