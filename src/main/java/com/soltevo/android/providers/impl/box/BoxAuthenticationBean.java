/*
 * Runs the Box sign-in flow and turns its result into a stored Account. startAuthentication
 * launches the Box OAuth activity with request code 400, the caller forwards its onActivityResult
 * here, and any non-cancelled result goes to fetchTokenInBackground. That method reads the Box
 * user, finds or creates the matching Account and stores the fresh tokens in it. Progress is
 * reported through AuthenticationBean's fetching-started, account-added and fetching-finished
 * events.
 */
package com.soltevo.android.providers.impl.box;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.dao.BoxUser;
import com.box.boxjavalibv2.interfaces.IAuthData;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.AccountDao;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.providers.ui.addaccount.bean.AuthenticationBean;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.Trace;
import com.zalnonix.android.ApplicationConstants;

import de.greenrobot.dao.query.QueryBuilder;

@EBean
public class BoxAuthenticationBean extends AuthenticationBean {

	private static final int AUTH_REQUEST_CODE = 40;

	private static final int AUTHENTICATE_REQUEST = 400;

	/**
	 * Set by either startAuthentication overload and used as the context for the failure toast;
	 * release clears it along with the fragment.
	 */
	private Activity authenticationActivity;
	
	private Fragment authenticationFragment;
	
	private final BoxProvider provider;
	
	
	/**
	 * Casts whatever is registered under PROVIDER_BOX; that entry comes from ProviderManager's
	 * static block, and a different class under that id would fail the cast here.
	 */
	public BoxAuthenticationBean(){
		super();
		provider = (BoxProvider) ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_BOX);
	}
	
	@Override
	public void startAuthentication(Activity activity) {
		authenticationActivity = activity;
		authenticationFragment = null;
		Intent intent = OAuthActivity.createOAuthActivityIntent(activity, ApplicationConstants.BOX_CLIENT_ID, ApplicationConstants.BOX_CLIENT_SECRET, false);
		activity.startActivityForResult(intent, AUTHENTICATE_REQUEST);
	}

	/**
	 * Starting from the fragment makes the result arrive in the fragment's onActivityResult, which
	 * has to pass it on to this bean.
	 */
	@Override
	public void startAuthentication(Fragment fragment) {
		this.authenticationFragment = fragment;
		this.authenticationActivity = fragment.getActivity();
		Intent intent = OAuthActivity.createOAuthActivityIntent(authenticationActivity, ApplicationConstants.BOX_CLIENT_ID, ApplicationConstants.BOX_CLIENT_SECRET, false);
		fragment.startActivityForResult(intent, AUTHENTICATE_REQUEST);
	}
	
	public void release() {
		this.authenticationActivity = null;
		this.authenticationFragment = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case AUTHENTICATE_REQUEST: {
				// A null Intent is ignored, so no event or toast follows. Any result code other
				// than RESULT_CANCELED counts as success.
				if (data != null) {
					if (resultCode != Activity.RESULT_CANCELED) {
						final BoxAndroidOAuthData oauth = data.getParcelableExtra("boxAndroidClient_oauth");
						fetchTokenInBackground(oauth);
					} else {
						String failMessage = data.getStringExtra("exception");
						Toast.makeText(authenticationActivity, "Auth fail:" + failMessage, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

    /**
     * Runs on a background thread; the finally block sends the finished event on every exit,
     * including the early return when the user lookup fails.
     */
    @Trace
    @Background
	void fetchTokenInBackground(final BoxAndroidOAuthData oauth) {
        sendAccountFetchingStartedEvent(provider);
        try {
            BoxAndroidClient client = new BoxAndroidClient(ApplicationConstants.BOX_CLIENT_ID, ApplicationConstants.BOX_CLIENT_SECRET, null, null);
            client.authenticate(oauth);
            client.addOAuthRefreshListener(new OAuthRefreshListener() {
                @Override
                public void onRefresh(IAuthData newAuthData) {
                    Log.d("OAuth", "oauth refreshed");
                }
            });
            BoxUser currentUser;
            try {
                currentUser = client.getUsersManager().getCurrentUser(null);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            String id = currentUser.getId();
            String name = currentUser.getLogin();
            QueryBuilder<Account> queryBuilder = DaoHelper.getAccountDao().queryBuilder();
            queryBuilder.where(AccountDao.Properties.RemoteId.eq(id), AccountDao.Properties.ProviderId.eq(provider.getProviderId()));
            queryBuilder.limit(1);
            // Accounts are matched by Box user id and provider id, so signing in again as the same
            // user reuses the row instead of adding a duplicate.
            Account account = queryBuilder.build().unique();
            // Name and quota are set only for a new account; an existing one keeps them and only
            // has its tokens replaced below.
            if (account == null) {
                account = new Account();
                account.setCreatedAt(System.currentTimeMillis());
                account.setInstantUpload(false);
                account.setName(name);
                account.setRemoteName(name);
                account.setRemoteId(id);
                account.setQuota(currentUser.getSpaceAmount().longValue());
                account.setQuotaUsed(currentUser.getSpaceUsed().longValue());
                account.setProviderId(provider.getProviderId());
                DaoHelper.save(account, account.getId());
            }
            // The access token goes into publicKey and the refresh token into privateKey;
            // BoxMethod reads them back from these fields.
            account.setProviderId(provider.getProviderId());
            account.setPublicKey(oauth.getAccessToken());
            account.setPrivateKey(oauth.getRefreshToken());
            // expiresIn is in seconds, so a token valid for 3600 s gives an expiry 3,600,000 ms
            // after now.
            account.setExpiresAt(System.currentTimeMillis() + (oauth.getExpiresIn().longValue() * 1000L));
            account.setAuthToken(oauth.getTokenType());
            account.setUpdatedAt(System.currentTimeMillis());
            DaoHelper.save(account, account.getId());
            sendAccountAddedEvent(account);
        } finally{ 
			sendAccountFetchingFinishedEvent();
		}
    }
}
