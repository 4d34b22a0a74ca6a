package com.soltevo.android.providers;

/**
 * Keeps a transfer's progress reports at most one per interval. Nothing in the app subscribes to
 * progress yet, so the last allowed report is only remembered.
 */
public class ProgressEventThrottle {
    private static final long INTERVAL_MS = 500;

    private long lastSentAt = 0;
    private long written;
    private long total;

    public void sendProgressEvent(long written, long total) {
        long now = System.currentTimeMillis();
        if (now - lastSentAt < INTERVAL_MS && written < total) {
            return;
        }
        lastSentAt = now;
        this.written = written;
        this.total = total;
    }
}
