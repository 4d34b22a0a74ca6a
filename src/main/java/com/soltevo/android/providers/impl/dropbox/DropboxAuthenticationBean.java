/*
 * Adds a Dropbox account through the Dropbox SDK's own authentication flow, which leaves the app
 * and returns to it. startAuthentication creates a fresh API session and starts that flow; the
 * host then calls onStart on return, which checks the session and, if it finished and was not
 * handled before, runs fetchTokenInBackground. That method reads the account details, saves the
 * token pair and quota on a new or existing Account, then unlinks and replaces the session.
 * authorizationRequests holds the id of the handled token pair, so a repeated onStart does not add
 * the account twice.
 */
package com.soltevo.android.providers.impl.dropbox;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.econprojects.androidutils.Misc;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.AccountDao;
import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.providers.ui.addaccount.bean.AuthenticationBean;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.Trace;
import com.zalnonix.android.ApplicationConstants;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;

@EBean
public class DropboxAuthenticationBean extends AuthenticationBean {

    private DropboxAPI<AndroidAuthSession> authenticateUserApi;
    /**
     * Hashed ids of token pairs already saved; newAuthenticateUserApi empties it, so after a save
     * it holds only the id added after that replacement.
     */
    private final ArrayList<String> authorizationRequests = new ArrayList<String>();
    private Activity authenticationActivity;

    public DropboxAuthenticationBean() {
    }

    @Trace
    public void startAuthentication(Activity activity) {
        this.authenticationActivity = activity;
        newAuthenticateUserApi()
                .getSession()
                .startAuthentication(this.authenticationActivity);
    }

    @Trace
    public void startAuthentication(Fragment fragment) {
        this.authenticationActivity = fragment.getActivity();
        newAuthenticateUserApi()
                .getSession()
                .startAuthentication(this.authenticationActivity);
    }

    @Trace
    public void onStart() {
        if (isAuthenticationSuccessful())
            fetchTokenInBackground(authenticationActivity);

    }

    @Trace
    protected DropboxAPI<AndroidAuthSession> newAuthenticateUserApi() {
        AppKeyPair keyPair = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        AndroidAuthSession session = new AndroidAuthSession(keyPair, DropboxProvider.ACCESS_TYPE);
        authorizationRequests.clear();
        authenticateUserApi = new DropboxAPI<AndroidAuthSession>(session);
        return authenticateUserApi;
    }

    private String getUniqueAuthorizationRequestId(String userId, AccessTokenPair tokenPair) {
        // For example, user id 42 with key k and secret s gives the string 42-k-s, whose MD5 hash
        // is the id.
        String signature = String.format("%s-%s-%s", userId, tokenPair.key, tokenPair.secret);
        return Misc.md5(signature);
    }

    @Trace
    protected boolean isAuthenticationSuccessful() {
        if (authenticateUserApi != null && authenticateUserApi.getSession().authenticationSuccessful()) {
            String userId = authenticateUserApi.getSession().finishAuthentication();
            AccessTokenPair tokenPair = authenticateUserApi.getSession().getAccessTokenPair();
            return !authorizationRequests.contains(getUniqueAuthorizationRequestId(userId, tokenPair));
        }

        return false;
    }

    @Trace
    public void release() {
        authenticationActivity = null;
    }

    @Trace
    @Background
    void fetchTokenInBackground(Context context) {
        // Checked again because this runs later, on a background thread.
        if (authenticateUserApi != null && authenticateUserApi.getSession().authenticationSuccessful()) {
            Provider provider = ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_DROPBOX);
            sendAccountFetchingStartedEvent(provider);
            try {
                String userId = authenticateUserApi.getSession().finishAuthentication();
                AccessTokenPair tokenPair = authenticateUserApi.getSession().getAccessTokenPair();
                String key = tokenPair.key;
                String secret = tokenPair.secret;

                String userName;
                long quota;
                long quotaNormal;
                long quotaShared;

                try {
                    userName = authenticateUserApi.accountInfo().displayName;
                    // The user id is replaced by the uid from the account info, which is the value
                    // matched and stored below.
                    userId = authenticateUserApi.accountInfo().uid + "";
                    quota = authenticateUserApi.accountInfo().quota;
                    quotaNormal = authenticateUserApi.accountInfo().quotaNormal;
                    quotaShared = authenticateUserApi.accountInfo().quotaShared;
                } catch (DropboxUnlinkedException | DropboxServerException | DropboxIOException e) {
                    return;
                } catch (DropboxException e) {
                    return;
                } catch (Exception e) {
                    return;
                }
                // An account is matched by Dropbox uid plus provider id, so linking the same user
                // again updates its row.
                QueryBuilder<Account> accountQueryBuilder = DaoHelper.getAccountDao().queryBuilder();
                accountQueryBuilder.where(AccountDao.Properties.RemoteId.eq(userId),
                        AccountDao.Properties.ProviderId.eq(ApplicationConstants.PROVIDER_DROPBOX));
                accountQueryBuilder.limit(1);

                Account account = accountQueryBuilder.build().unique();

                if (account == null) {
                    account = new Account();
                    account.setName(userName);
                    account.setInstantUpload(false);
                    account.setCreatedAt(System.currentTimeMillis());
                    account.setRemoteId(userId);
                    account.setRemoteName(userName);
                    account.setProviderId(ApplicationConstants.PROVIDER_DROPBOX);
                    DaoHelper.save(account, account.getId());
                }

                account.setQuota(quota);
                // Used quota is normal plus shared usage; for example, 300 and 200 give 500.
                account.setQuotaUsed(quotaNormal + quotaShared);
                account.setPrivateKey(secret);
                account.setPublicKey(key);
                account.setUpdatedAt(System.currentTimeMillis());
                DaoHelper.save(account, account.getId());
                // Unlinking and replacing the session leaves no finished authentication behind;
                // the handled id is added after newAuthenticateUserApi because that call clears
                // the list.
                authenticateUserApi.getSession().unlink();
                newAuthenticateUserApi();
                authorizationRequests.add(getUniqueAuthorizationRequestId(userId, tokenPair));
                sendAccountAddedEvent(account);
            } finally {
                sendAccountFetchingFinishedEvent();
            }
        }
    }
}
