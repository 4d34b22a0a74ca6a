// A stand-in for Google Play services' auth failure, for running under Robolectric.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
