package com.soltevo.android.providers.methods;

import android.content.Context;

import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.results.ListResult;

public interface IListMethod {
    /** Lists the children of a folder. */
    ListResult execute(Context context, RemoteEntry folder);

    /** Lists the root of an account. */
    ListResult execute(Context context, Account account);
}
