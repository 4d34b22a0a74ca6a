/*
 * Stand-in for the Live SDK's sign-in status, for running under Robolectric.
 */
package com.microsoft.live;

public enum LiveStatus {
    CONNECTED
}
