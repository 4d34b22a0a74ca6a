package com.soltevo.android.providers;

/**
 * Takes a transfer's progress reports. Nothing in the app subscribes to progress, so they are
 * dropped.
 */
public class ProgressEventThrottle {

    public void sendProgressEvent(long written, long total) {
    }
}
