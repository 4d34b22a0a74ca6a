/*
 * Signs a user in to OneDrive through the Live SDK and stores the result as an Account.
 * startAuthentication records the caller, creates a LiveAuthClient and starts login with this bean
 * as listener. onAuthComplete passes a connected session to fetchInBackground, which reads the
 * profile and quota, then finds or creates the matching account. It writes tokens and quota into
 * that account, saves it and announces it. Started and finished events bracket each fetch of a
 * non-null session, and release clears the stored activity and fragment.
 */
package com.soltevo.android.providers.impl.skydrive;

import android.app.Activity;
import android.app.Fragment;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.AccountDao;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.providers.ui.addaccount.bean.AuthenticationBean;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.Trace;
import com.zalnonix.android.ApplicationConstants;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveStatus;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Arrays;

import org.json.JSONObject;

@EBean
public class SkydriveAuthenticationBean
    extends AuthenticationBean
    implements LiveAuthListener
{

	/**
	 * Replaced by a new client on every startAuthentication call.
	 */
	private LiveAuthClient mAuthClient;
	private Activity authenticationActivity;
	private Fragment authenticationFragment;
    /**
     * Looked up once, when the bean is constructed, so ProviderManager must already hold the
     * OneDrive provider; the cast fails if that id maps to another type.
     */
    private final SkydriveProvider provider = (SkydriveProvider) ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_SKYDRIVE);

	@Override
	public void startAuthentication(final Activity activity) {
		authenticationActivity = activity;
		// Clears any fragment from an earlier call, so the stored pair always describes the
		// current caller.
		authenticationFragment = null;

		mAuthClient = new LiveAuthClient(activity, "YOUR_LIVE_CLIENT_ID");

		mAuthClient.login(activity, Arrays.asList(ApplicationConstants.SKYDRIVE_SCOPES), this);

	}

	@Override
	public void startAuthentication(final Fragment fragment) {
        authenticationFragment = fragment;
        // The fragment must be attached, because its activity is used for both the client and the
        // login.
        authenticationActivity = fragment.getActivity();
		mAuthClient = new LiveAuthClient(fragment.getActivity(), "YOUR_LIVE_CLIENT_ID");

		mAuthClient.login(fragment.getActivity(), Arrays.asList(ApplicationConstants.SKYDRIVE_SCOPES), this);
	}

	/**
	 * Drops only the activity and fragment references; the auth client and any running fetch are
	 * left as they are.
	 */
	public void release() {
		authenticationActivity = null;
		authenticationFragment = null;
	}

	@Background
    @Trace
	void fetchInBackground(LiveConnectSession session) {
        // A null session skips the whole fetch, including the started and finished events.
        if (session != null) {

            sendAccountFetchingStartedEvent(provider);

            try {
                final String token = session.getAccessToken();
                final String refreshToken = session.getRefreshToken();

                final LiveConnectClient liveConnectClient = new LiveConnectClient(session);
                final LiveOperation operation;

                try {
                    // A blocking request to the Live path me for the user's profile; an error
                    // field ends the fetch with no account change.
                    operation = liveConnectClient.get("me");

                    JSONObject result = operation.getResult();
                    if (result.has("error")) {
                        return;
                    }

                    SkydriveUser skyDriveUser = new SkydriveUser(result);

                    final LiveOperation quotaOp = liveConnectClient.get("me/skydrive/quota");
                    result = quotaOp.getResult();

                    if (result.has("error")) {
                        return;
                    }

                    // optLong yields 0 for a missing field. With quota 5,368,709,120 and available
                    // 1,073,741,824, usage becomes 4,294,967,296.
                    final long quota = result.optLong("quota");
                    final long available = result.optLong("available");

                    final String name = skyDriveUser.getName();
                    final String userId = skyDriveUser.getId();

                    // does the account already exist?
                    final QueryBuilder<Account> queryBuilder = DaoHelper.getAccountDao().queryBuilder();
                    // Accounts are matched on both the Live user id and the provider id, so the
                    // same id under another provider is a separate account.
                    queryBuilder.where(AccountDao.Properties.RemoteId.eq(userId), AccountDao.Properties.ProviderId.eq(provider.getProviderId()));
                    queryBuilder.limit(1);

                    Account account = queryBuilder.build().unique();

                    if (account == null) {

                        // On first sign-in, the account is created with instant upload off and the
                        // profile name as both display and remote name. It is saved once before
                        // the token fields are filled, then again below.
                        account = new Account();
                        account.setCreatedAt(System.currentTimeMillis());
                        account.setInstantUpload(false);
                        account.setRemoteName(name);
                        account.setName(name);
                        account.setRemoteId(userId);
                        account.setProviderId(provider.getProviderId());

                        DaoHelper.save(account, account.getId());

                    }

                    account.setQuota(quota);
                    account.setQuotaUsed(quota - available);

                    // The access token goes in the public key and the refresh token in the private
                    // key. SkydriveMethod reads these same fields back to rebuild the session.
                    account.setPublicKey(token);
                    account.setPrivateKey(refreshToken);
                    account.setUpdatedAt(System.currentTimeMillis());

                    account.setAuthToken(session.getAuthenticationToken());
                    // Stored as epoch milliseconds taken from the session's expiry Date.
                    account.setExpiresAt(session.getExpiresIn().getTime());

                    DaoHelper.save(account, account.getId());

                    // Sent for new and existing accounts alike, after the second save.
                    sendAccountAddedEvent(account);

                } catch (final LiveOperationException e) {

                }
            } finally {
                // Runs on every path once the session is non-null. That includes the early returns
                // on an error field and a caught LiveOperationException, so listeners always see
                // the fetch end.
                sendAccountFetchingFinishedEvent();
            }
        }
	}

	@Override
	public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
		// Only CONNECTED leads to a fetch; any other status, like onAuthError, produces no event.
		if (status == LiveStatus.CONNECTED) {
			fetchInBackground(session);
		}
	}

	@Override
	public void onAuthError(LiveAuthException exception, Object userState) {
	}

}
