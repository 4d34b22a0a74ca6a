/*
 * Stand-in for the Live SDK's request error, for running under Robolectric.
 */
package com.microsoft.live;

public class LiveOperationException extends Exception {
    public LiveOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
