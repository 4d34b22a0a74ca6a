/*
 * Stand-in for the Live SDK's sign-in error, for running under Robolectric.
 */
package com.microsoft.live;

public class LiveAuthException extends Exception {
}
