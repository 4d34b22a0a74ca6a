// A stand-in for the Dropbox SDK's Android session, for running under Robolectric. Sign-in is
// plain: startAuthentication signs in at once to the account whose files StandInStorage keeps,
// with a new token pair.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.StandInStorage;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {

    private AccessTokenPair accessTokenPair;
    /** The token pair of a finished sign-in, until finishAuthentication or unlink. */
    private AccessTokenPair signedIn;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
    }

    public void startAuthentication(Context context) {
        signedIn = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public boolean authenticationSuccessful() {
        return signedIn != null;
    }

    /** Links the session to the signed-in account and returns its uid. */
    public String finishAuthentication() throws IllegalStateException {
        if (signedIn == null) {
            throw new IllegalStateException("no sign-in to finish");
        }
        accessTokenPair = signedIn;
        return String.valueOf(StandInStorage.uid());
    }

    @Override
    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    public void unlink() {
        accessTokenPair = null;
        signedIn = null;
    }
}
