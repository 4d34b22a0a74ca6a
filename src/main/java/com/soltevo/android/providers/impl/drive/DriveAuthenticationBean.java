/*
 * Adds a Google Drive account in two steps: the Google account chooser, then an OAuth2 token for
 * the Drive scope. Either startAuthentication variant creates the credential and launches the
 * chooser; the host must pass its results to onActivityResult, which stores the picked name and
 * starts fetchTokenInBackground. If Google needs the user's consent, the token fetch launches the
 * authorization screen, and an OK result there starts the fetch again. A fetched token is saved on
 * a new or existing Account, and release() drops the held activity, fragment and credential.
 */
package com.soltevo.android.providers.impl.drive;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.AccountDao;
import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.providers.ui.addaccount.bean.AuthenticationBean;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.Trace;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.IOException;

@EBean
public class DriveAuthenticationBean extends AuthenticationBean {

    /**
     * Set only when authentication started from a fragment; startAuthorizationIntent then launches
     * the consent screen through it, so its result returns to that same fragment.
     */
    private Fragment authenticationFragment;
    private Activity authenticationActivity;

    /**
     * Request codes that onActivityResult uses to tell the chooser result from the consent result.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 1;
    private static final int REQUEST_AUTHORIZATION = 2;
    /**
     * Created by startAuthentication and used by onActivityResult and fetchTokenInBackground,
     * which set or read the chosen account name on it; it is null after release().
     */
    private GoogleAccountCredential currentAuthenticationCredentials;

    public void startAuthentication(Activity activity) {
        this.authenticationActivity = activity;
        this.authenticationFragment = null;
        currentAuthenticationCredentials = GoogleAccountCredential.usingOAuth2(activity, "https://www.googleapis.com/auth/drive");
        Intent intent = currentAuthenticationCredentials.newChooseAccountIntent();
        activity.startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
    }

    @Override
    public void startAuthentication(Fragment fragment) {
        this.authenticationFragment = fragment;
        this.authenticationActivity = fragment.getActivity();

        Context context = fragment.getActivity();
        currentAuthenticationCredentials = GoogleAccountCredential.usingOAuth2(context, "https://www.googleapis.com/auth/drive");
        Intent intent = currentAuthenticationCredentials.newChooseAccountIntent();
        fragment.startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
    }

    public void release() {
        authenticationActivity = null;
        authenticationFragment = null;
        currentAuthenticationCredentials = null;
    }

    private void startAuthorizationIntent(Intent intent) {
        if (authenticationFragment != null) {
            authenticationFragment.startActivityForResult(intent, REQUEST_AUTHORIZATION);
        } else {
            authenticationActivity.startActivityForResult(intent, REQUEST_AUTHORIZATION);
        }
    }

    /**
     * Runs on a background thread. The started event is sent before the token request and the
     * finished event in finally, so the two stay paired even when an error is only printed.
     */
    @Trace
    @Background
    void fetchTokenInBackground(Context context) {
        String accountName = currentAuthenticationCredentials.getSelectedAccountName();
        Provider provider = ProviderManager.getInstance().getProviderById(DriveProvider.PROVIDER_ID);
        sendAccountFetchingStartedEvent(provider);

        try {
            String token = GoogleAuthUtil.getToken(context, accountName, "oauth2:https://www.googleapis.com/auth/drive");
            getAccountFromToken(token, accountName);
        } catch (UserRecoverableAuthException e) {
            // The exception carries the consent screen's intent; once the user accepts,
            // onActivityResult gets REQUEST_AUTHORIZATION and calls this method again.
            startAuthorizationIntent(e.getIntent());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GoogleAuthException e) {
            e.printStackTrace();
        } finally {
            sendAccountFetchingFinishedEvent();
        }
    }

    /**
     * An account is matched by remote name plus provider id, so picking the same Google account
     * again updates its stored token instead of adding a second row.
     */
    private void getAccountFromToken(String token, String accountName) {
        QueryBuilder<Account> accountQueryBuilder = DaoHelper.getAccountDao().queryBuilder();
        accountQueryBuilder.where(AccountDao.Properties.RemoteName.eq(accountName),
                AccountDao.Properties.ProviderId.eq(DriveProvider.PROVIDER_ID));
        accountQueryBuilder.limit(1);
        Account account = accountQueryBuilder.build().unique();

        // A new account is saved once here; the token fields below are then set and saved for new
        // and existing accounts alike.
        if (account == null) {
            account = new Account();
            account.setCreatedAt(System.currentTimeMillis());
            account.setInstantUpload(false);
            account.setName(accountName);
            account.setRemoteId(accountName);
            account.setRemoteName(accountName);
            account.setQuota(0L);
            account.setQuotaUsed(0L);
            account.setProviderId(DriveProvider.PROVIDER_ID);
            DaoHelper.save(account, account.getId());
        }

        // The access token goes in the public key field; the private key is emptied.
        account.setPublicKey(token);
        account.setPrivateKey("");
        account.setUpdatedAt(System.currentTimeMillis());
        DaoHelper.save(account, account.getId());
        sendAccountAddedEvent(account);
    }

    @Trace
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean startTokenFetch = false;
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // A cancelled chooser, missing extras or a missing account name start no token
                // fetch.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {

                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        currentAuthenticationCredentials.setSelectedAccountName(accountName);
                        startTokenFetch = true;
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                if (resultCode == Activity.RESULT_OK) {
                    startTokenFetch = true;
                }
                break;
        }

        if (startTokenFetch)
            fetchTokenInBackground(authenticationActivity);
    }

}
