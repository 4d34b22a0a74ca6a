// A stand-in for the Dropbox SDK's session type, for running under Robolectric.
package com.dropbox.client2.session;

public interface Session {

    enum AccessType {
        DROPBOX
    }

    /** Null while the session is not linked to an account. */
    AccessTokenPair getAccessTokenPair();
}
