// A stand-in for the Dropbox SDK's I/O exception, for running under Robolectric.
package com.dropbox.client2.exception;

import java.io.IOException;

public class DropboxIOException extends DropboxException {

    public DropboxIOException(IOException cause) {
        super(cause.getMessage());
        initCause(cause);
    }
}
