/*
 * Contract for refreshing an account's stored information; the returned Result carries only a
 * request status.
 */
package com.soltevo.android.providers.methods;

import android.content.Context;

import com.soltevo.android.database.dao.Account;
import com.soltevo.android.providers.methods.results.Result;

public interface IRefreshAccountInformationMethod {
    Result execute(Context context, Account account);
}
