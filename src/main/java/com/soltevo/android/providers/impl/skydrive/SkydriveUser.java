package com.soltevo.android.providers.impl.skydrive;

import org.json.JSONObject;

/**
 * The signed-in user as the "me" answer describes it.
 */
class SkydriveUser {

    private final String id;
    private final String name;

    SkydriveUser(JSONObject me) {
        id = me.optString("id");
        name = me.optString("name");
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
