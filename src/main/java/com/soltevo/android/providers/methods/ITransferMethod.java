package com.soltevo.android.providers.methods;

import android.content.Context;

import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.request.RequestStatus;

import java.io.File;

/**
 * Moves one file between a local path and a remote entry: for an upload the entry is the target
 * folder, for a download the remote file.
 */
public interface ITransferMethod {
    RequestStatus execute(Context context, RemoteEntry remoteEntry, Account account, File localFile);

    void cancel();
}
