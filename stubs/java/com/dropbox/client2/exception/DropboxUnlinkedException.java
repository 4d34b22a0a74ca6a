// A stand-in for the Dropbox SDK's unlinked-session exception, for running under Robolectric.
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

    public DropboxUnlinkedException() {
        super("session is not linked");
    }
}
