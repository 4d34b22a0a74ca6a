// A stand-in for Google Play services' consent screen, for running under Robolectric: it shows
// nothing and records the user's consent to the scope for the account at once (RESULT_OK), so
// that GoogleAuthUtil.getToken issues a token from then on.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

public class ConsentActivity extends Activity {

    static final String EXTRA_SCOPE = "scope";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager accountManager = AccountManager.get(this);
        Account account = GoogleAuthUtil.find(accountManager, getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        if (account != null) {
            accountManager.setUserData(account, GoogleAuthUtil.CONSENT_PREFIX + getIntent().getStringExtra(EXTRA_SCOPE), "granted");
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
