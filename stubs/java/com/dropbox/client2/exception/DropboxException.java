// A stand-in for the Dropbox SDK's base exception, for running under Robolectric.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }
}
