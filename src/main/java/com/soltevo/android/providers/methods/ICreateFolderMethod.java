package com.soltevo.android.providers.methods;

import android.content.Context;

import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.results.CreateFolderResult;

public interface ICreateFolderMethod {
    /** Creates newFolderName in folder, or in the account's root when folder is null. */
    CreateFolderResult execute(Context context, RemoteEntry folder, Account account, String newFolderName);
}
