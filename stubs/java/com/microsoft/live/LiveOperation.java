/*
 * Stand-in for the Live SDK's finished request, for running under Robolectric: it carries the
 * JSON answer LiveConnectClient built.
 */
package com.microsoft.live;

import org.json.JSONObject;

public class LiveOperation {
    private final JSONObject result;

    LiveOperation(JSONObject result) {
        this.result = result;
    }

    public JSONObject getResult() {
        return result;
    }
}
