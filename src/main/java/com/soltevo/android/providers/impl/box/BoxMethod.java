/*
 * Builds an authenticated Box client for a stored Account, refreshing the OAuth tokens against
 * Box's token endpoint first. getApi rebuilds a BoxOAuthToken from the account, passes it to
 * refresh, writes the resulting tokens back into the account and hands the token to a client with
 * auto-refresh off. When refresh reports a dead refresh token, the account's expiry is set to
 * ERROR_BOX_REFRESH_EXPIRED and a BoxRefreshTokenExpiredEvent is posted, so later getApi calls
 * throw before contacting Box.
 */
package com.soltevo.android.providers.impl.box;

import android.util.Log;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxjavalibv2.BoxConfig;
import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.interfaces.IAuthData;
import com.box.restclientv2.BoxBasicRestClient;
import com.soltevo.android.database.dao.Account;
import com.google.gson.Gson;
import com.zalnonix.android.ApplicationConstants;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

class BoxMethod implements OAuthRefreshListener {
	
	private Account account;

	public BoxAndroidClient getApi(Account account) throws AuthFatalFailureException {
		
		this.account = account;
		
		BoxAndroidClient client = new BoxAndroidClient(ApplicationConstants.BOX_CLIENT_ID, ApplicationConstants.BOX_CLIENT_SECRET, null, null);

        // Marker value stored once the refresh token has expired for good
        if (account.getExpiresAt() == ApplicationConstants.ERROR_BOX_REFRESH_EXPIRED) {
        	System.out.println("-1!!!!!!!!!! "+ account.getExpiresAt());
        	throw new AuthFatalFailureException();
        }
		
		BoxOAuthToken token = new BoxOAuthToken();
        token.put(BoxOAuthToken.FIELD_ACCESS_TOKEN, account.getPublicKey());
        token.put(BoxOAuthToken.FIELD_REFRESH_TOKEN, account.getPrivateKey());
        // Remaining lifetime in whole seconds, floored at 0: an expiry 90,500 ms ahead gives 90,
        // one already past gives 0. refresh treats an expired grant as fatal only when this is 0.
        token.put(BoxOAuthToken.FIELD_EXPIRES_IN, account.getExpiresAt()-System.currentTimeMillis()>=0? (int) ((account.getExpiresAt()-System.currentTimeMillis())/1000.0f):0);
        token.put(BoxOAuthToken.FIELD_TOKEN_TYPE, account.getAuthToken());
        
        // Each getApi call that passes the marker check refreshes, whether or not the access token
        // is still valid.
        try {
        	this.refresh(token);
        	
        	// After a network error or a non-fatal error response the token still holds the values
        	// read from the account, so these lines write them back with only the expiry
        	// recomputed.
        	account.setPublicKey(token.getAccessToken());
            account.setPrivateKey(token.getRefreshToken());
            account.setExpiresAt(System.currentTimeMillis() + (token.getExpiresIn()*1000));
            
            account.update();
        } catch (IllegalAccessException e) {
        	e.printStackTrace();
        	
        	// This marker makes the check at the top of getApi fail fast on later calls until a
        	// new sign-in stores a real expiry.
        	account.setExpiresAt(ApplicationConstants.ERROR_BOX_REFRESH_EXPIRED);
        	
        	account.update();
        	
        	EventBus.getDefault().post(new BoxRefreshTokenExpiredEvent());
        	
        	throw new AuthFatalFailureException();
        }
        // Refreshing is left to getApi, which is where new tokens get saved to the account.
        client.setAutoRefreshOAuth(false);
        client.authenticate(token);
        return client;
	}

	/**
	 * Throws only when the server reports an expired invalid_grant and token has no lifetime left.
	 * Network errors are printed, and token keeps its old values.
	 */
	public void refresh(BoxOAuthToken token) throws IllegalAccessException {
		
		try {
			// An empty refresh token is swapped for a fixed placeholder so the request still
			// carries a non-empty value.
			if (token.getRefreshToken().length() == 0) {
				token.put(BoxOAuthToken.FIELD_REFRESH_TOKEN, "A_INVALID_TOKEN");
			}
			BoxConfig config = BoxConfig.getInstance();
			HttpPost post = new HttpPost(config.getOAuthUrlScheme() + "://" + config.getOAuthUrlAuthority() + config.getOAuthApiUrlPath() + "/oauth2/token");
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("grant_type", "refresh_token"));
			parameters.add(new BasicNameValuePair("refresh_token", token.getRefreshToken()));
			parameters.add(new BasicNameValuePair("client_id", ApplicationConstants.BOX_CLIENT_ID));
			parameters.add(new BasicNameValuePair("client_secret", ApplicationConstants.BOX_CLIENT_SECRET));
			HttpEntity entity = new UrlEncodedFormEntity(parameters);
			post.setEntity(entity);

			HttpClient client = new BoxBasicRestClient().getRawHttpClient();
			HttpResponse response = client.execute(post);
			InputStream in = response.getEntity().getContent();

			// For status 400 and above the body is read in 1 KB chunks just to log it and look for
			// invalid_grant and expired.
			if (response.getStatusLine().getStatusCode() >= 400) {
				byte[] buffer = new byte[1024];
				StringBuilder body = new StringBuilder();
				while (true) {
					int readCount = in.read(buffer);
					if (readCount == -1) {
						break;
					}
					body.append(new String(buffer, 0, readCount));
				}
				in.close();
				Log.e("BoxMethod", "Error while refreshing: " + body.toString());
				if (body.toString().contains("invalid_grant") && body.toString().contains("expired")) {
					if (token.getExpiresIn() > 0) {

					} else {
						throw new IllegalAccessException();
					}
				}
				// The error body holds no tokens, so token keeps its old values.
				return;
			}

			Gson gson = new Gson();
			// On success the JSON's access_token, expires_in and refresh_token replace the token's
			// fields, which getApi then copies into the account.
			RefreshTokenJson tokens = gson.fromJson(new InputStreamReader(in), RefreshTokenJson.class);
			in.close();
			token.put(BoxOAuthToken.FIELD_ACCESS_TOKEN, tokens.access_token);
			token.put(BoxOAuthToken.FIELD_EXPIRES_IN, tokens.expires_in);
			token.put(BoxOAuthToken.FIELD_REFRESH_TOKEN, tokens.refresh_token);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(IAuthData newAuthData) {
	}
	
	public int getProviderId() {
        return ApplicationConstants.PROVIDER_BOX;
    }
}
