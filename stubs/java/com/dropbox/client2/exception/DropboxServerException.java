// A stand-in for the Dropbox SDK's server error, for running under Robolectric.
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {

    /** The HTTP status the server answered with, e.g. 404 for a missing path. */
    public final int error;

    public DropboxServerException(int error, String message) {
        super(error + " " + message);
        this.error = error;
    }
}
