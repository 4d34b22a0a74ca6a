/*
 * Provider description for ownCloud. It gives the id, color, logo and display name, plus the
 * relative WebDAV path that BaseWebDavProvider works with.
 */
package com.soltevo.android.providers.impl.owncloud;

import android.graphics.Color;

import com.soltevo.android.providers.impl.webdav.BaseWebDavProvider;
import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.R;

public class OwncloudProvider extends BaseWebDavProvider {

    @Override
    public int getProviderId() {
        return ApplicationConstants.PROVIDER_OWN_CLOUD;
    }

    @Override
    public int getColor() {
        // The hex RGB string is parsed into an ARGB int on each call.
        return Color.parseColor("#ee733d");
    }

    @Override
    public int getLogo() {
        return R.drawable.owncloud_logo;
    }

    @Override
    public String getName() {
        return "Owncloud";
    }

    @Override
    protected String getWebDavPath() {
        // A relative path with no leading slash, matching
        // OwncloudAuthenticationBean.getWebDavPath.
        return "remote.php/webdav/";
    }

}
