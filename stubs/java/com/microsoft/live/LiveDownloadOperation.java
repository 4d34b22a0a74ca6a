/*
 * Stand-in for the Live SDK's download, for running under Robolectric: it carries the stream of
 * the file LiveConnectClient opened.
 */
package com.microsoft.live;

import java.io.InputStream;

public class LiveDownloadOperation {
    private final InputStream stream;

    LiveDownloadOperation(InputStream stream) {
        this.stream = stream;
    }

    public InputStream getStream() {
        return stream;
    }
}
