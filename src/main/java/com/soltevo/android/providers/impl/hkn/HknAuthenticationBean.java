/*
 * Ties the WebDAV authentication flow to the HKN provider. It reports the HKN provider id and
 * supplies the HKN login dialog, and leaves everything else to WebDavAuthenticationBean.
 */
package com.soltevo.android.providers.impl.hkn;

import android.app.DialogFragment;

import com.soltevo.android.providers.impl.webdav.WebDavAuthenticationBean;
import com.googlecode.androidannotations.annotations.EBean;
import com.zalnonix.android.ApplicationConstants;

@EBean
public class HknAuthenticationBean extends WebDavAuthenticationBean {

    @Override
    public int getProviderId() {
        return ApplicationConstants.PROVIDER_HKN;
    }

    @Override
    public DialogFragment getDialog() {
        // A new dialog object is built on every call.
        return new HknLoginDialog();
    }
}
