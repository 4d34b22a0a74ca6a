/*
 * Configures the generic WebDAV login: no extra WebDAV path, the PROVIDER_WEBDAV id, and a new
 * WebDavDialog as its login dialog; the @EBean annotation lets AndroidAnnotations generate and
 * inject it.
 */
package com.soltevo.android.providers.impl.webdav;

import android.app.DialogFragment;

import com.googlecode.androidannotations.annotations.EBean;
import com.zalnonix.android.ApplicationConstants;

@EBean
public class WebDavAuthenticationBean extends BaseWebDavAuthenticationBean {

	@Override
	protected String getWebDavPath() {
		return "";
	}

	@Override
	public int getProviderId() {
		return ApplicationConstants.PROVIDER_WEBDAV;
	}

	@Override
	public DialogFragment getDialog() {
		return new WebDavDialog();
	}
}
