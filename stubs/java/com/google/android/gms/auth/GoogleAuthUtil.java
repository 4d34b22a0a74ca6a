// A stand-in for Google Play services' token service, for running under Robolectric. Tokens are
// kept by the device's AccountManager for the "com.google" account: the first request for a
// scope needs the user's consent (UserRecoverableAuthException whose intent starts
// ConsentActivity); once given, a token is issued and kept until it is invalidated.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {

    static final String ACCOUNT_TYPE = "com.google";
    static final String CONSENT_PREFIX = "consent:";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        Account account = find(accountManager, accountName);
        if (account == null) {
            throw new GoogleAuthException("BadUsername");
        }
        if (accountManager.getUserData(account, CONSENT_PREFIX + scope) == null) {
            Intent intent = new Intent(context, ConsentActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
            intent.putExtra(ConsentActivity.EXTRA_SCOPE, scope);
            throw new UserRecoverableAuthException("NeedPermission", intent);
        }
        String token = accountManager.peekAuthToken(account, scope);
        if (token == null) {
            token = UUID.randomUUID().toString();
            accountManager.setAuthToken(account, scope, token);
        }
        return token;
    }

    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE, token);
    }

    static Account find(AccountManager accountManager, String accountName) {
        for (Account account : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return account;
            }
        }
        return null;
    }
}
