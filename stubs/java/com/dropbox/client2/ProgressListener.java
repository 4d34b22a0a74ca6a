// A stand-in for the Dropbox SDK's transfer progress callback, for running under Robolectric.
package com.dropbox.client2;

public abstract class ProgressListener {

    public abstract void onProgress(long bytes, long total);
}
