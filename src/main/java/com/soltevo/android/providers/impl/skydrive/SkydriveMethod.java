/*
 * Base for OneDrive operations. It rebuilds a Live session from the tokens saved on an Account and
 * wraps it in a LiveConnectClient. It also fixes the root path me/skydrive and the OneDrive
 * provider id. Its own auth callbacks do nothing.
 */
package com.soltevo.android.providers.impl.skydrive;

import android.content.Context;

import com.soltevo.android.database.dao.Account;
import com.zalnonix.android.ApplicationConstants;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

import java.util.Arrays;

class SkydriveMethod implements LiveAuthListener {
	protected LiveConnectClient getServiceForAccount(Context context, Account account) {
		// Each call builds a new auth client from the refresh token, access token, authentication
		// token and expiry that SkydriveAuthenticationBean last saved on the account.
		final LiveAuthClient authClient = new LiveAuthClient(context, "YOUR_LIVE_CLIENT_ID");
		authClient.initialize(Arrays.asList(ApplicationConstants.SKYDRIVE_SCOPES), 
                this,
				account.getPrivateKey(), 
				account.getPublicKey(),
				account.getAuthToken(), 
				account.getExpiresAt());
		return new LiveConnectClient(authClient.getSession());
	}

	protected String getDefaultRemoteRootId() {
		return "me/skydrive";
	}

	protected int getProviderId() {
		return ApplicationConstants.PROVIDER_SKYDRIVE;
	}

	@Override
	public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
	}

	@Override
	public void onAuthError(LiveAuthException exception, Object userState) {
	}
}
