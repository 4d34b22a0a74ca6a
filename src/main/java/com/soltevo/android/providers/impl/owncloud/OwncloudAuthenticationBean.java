/*
 * Adapts the generic WebDAV authentication bean to ownCloud. It supplies the server-relative
 * WebDAV path, the ownCloud provider id and the plain WebDAV login dialog.
 */
package com.soltevo.android.providers.impl.owncloud;

import android.app.DialogFragment;

import com.soltevo.android.providers.impl.webdav.BaseWebDavAuthenticationBean;
import com.soltevo.android.providers.impl.webdav.WebDavDialog;
import com.googlecode.androidannotations.annotations.EBean;
import com.zalnonix.android.ApplicationConstants;

@EBean
public class OwncloudAuthenticationBean extends BaseWebDavAuthenticationBean {

    @Override
    protected String getWebDavPath() {
        // Same value as OwncloudProvider.getWebDavPath; keep the two in step.
        return "remote.php/webdav/";
    }

    @Override
    public int getProviderId() {
        return ApplicationConstants.PROVIDER_OWN_CLOUD;
    }

    @Override
    public DialogFragment getDialog() {
        // A new dialog is created per call.
        return new WebDavDialog();
    }
}
