// A stand-in for Copy's SDK sign-in error, for running under Robolectric.
package com.torrinor.android.exceptions;

public class UnableToFetchTokensException extends Exception {

    public UnableToFetchTokensException(String message) {
        super(message);
    }
}
