/*
 * Stand-in for the BugSense crash-reporting SDK, for running under Robolectric: starting a session
 * does nothing; no crash data is collected or sent anywhere.
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
