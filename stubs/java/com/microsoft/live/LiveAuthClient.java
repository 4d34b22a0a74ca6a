/*
 * Stand-in for the Live SDK's sign-in client, for running under Robolectric: a plain sign-in
 * that makes a session with fresh tokens valid for an hour and reports it as connected; no
 * server is asked.
 */
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;

import java.util.Date;
import java.util.UUID;

public class LiveAuthClient {
    private LiveConnectSession session;

    public LiveAuthClient(Context context, String clientId) {
    }

    public void login(Activity activity, Iterable<String> scopes, LiveAuthListener listener) {
        session = new LiveConnectSession(UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                UUID.randomUUID().toString(), new Date(System.currentTimeMillis() + 3600 * 1000L));
        listener.onAuthComplete(LiveStatus.CONNECTED, session, null);
    }

    /** Rebuilds the session from stored tokens. */
    public void initialize(Iterable<String> scopes, LiveAuthListener listener, String refreshToken,
            String accessToken, String authenticationToken, long expiresAt) {
        session = new LiveConnectSession(accessToken, refreshToken, authenticationToken, new Date(expiresAt));
        listener.onAuthComplete(LiveStatus.CONNECTED, session, null);
    }

    public LiveConnectSession getSession() {
        return session;
    }
}
