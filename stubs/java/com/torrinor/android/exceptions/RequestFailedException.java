// A stand-in for Copy's SDK request error, for running under Robolectric.
package com.torrinor.android.exceptions;

public class RequestFailedException extends Exception {

    private final int statusCode;

    public RequestFailedException(int statusCode, String message) {
        super(statusCode + " " + message);
        this.statusCode = statusCode;
    }

    /** The HTTP status the request failed with, e.g. 404 for a missing folder. */
    public int getStatusCode() {
        return statusCode;
    }
}
