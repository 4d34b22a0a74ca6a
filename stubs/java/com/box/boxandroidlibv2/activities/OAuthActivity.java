// A stand-in for the Box Android SDK's sign-in activity, for running under Robolectric: it shows
// no login page; it approves the sign-in at once, trades the approval for tokens at the token
// endpoint of the Box server BoxAndroidClient is pointed at, and returns them as the extra
// "boxAndroidClient_oauth" (RESULT_OK), or the failure as the extra "exception" (RESULT_CANCELED).
package com.box.boxandroidlibv2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.requests.requestobjects.BoxOAuthRequestObject;

import java.util.UUID;

public class OAuthActivity extends Activity {

    private static final String EXTRA_CLIENT_ID = "client_id";
    private static final String EXTRA_CLIENT_SECRET = "client_secret";

    public static Intent createOAuthActivityIntent(Context context, String clientId, String clientSecret, boolean ignored) {
        Intent intent = new Intent(context, OAuthActivity.class);
        intent.putExtra(EXTRA_CLIENT_ID, clientId);
        intent.putExtra(EXTRA_CLIENT_SECRET, clientSecret);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String clientId = getIntent().getStringExtra(EXTRA_CLIENT_ID);
        final String clientSecret = getIntent().getStringExtra(EXTRA_CLIENT_SECRET);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent data = new Intent();
                int resultCode;
                try {
                    BoxAndroidClient client = new BoxAndroidClient(clientId, clientSecret, null, null);
                    String code = UUID.randomUUID().toString();
                    BoxOAuthToken token = client.getOAuthManager().createOAuth(
                            BoxOAuthRequestObject.createOAuthRequestObject(code, clientId, clientSecret, null));
                    data.putExtra("boxAndroidClient_oauth", new BoxAndroidOAuthData(token));
                    resultCode = RESULT_OK;
                } catch (Exception e) {
                    data.putExtra("exception", String.valueOf(e.getMessage()));
                    resultCode = RESULT_CANCELED;
                }
                final int code = resultCode;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(code, data);
                        finish();
                    }
                });
            }
        }).start();
    }
}
