/*
 * Reuses the generic WebDAV login unchanged, including its empty WebDAV path, and overrides only
 * the provider id, which becomes PROVIDER_YANDEX, and the dialog, which becomes a
 * YandexLoginDialog.
 */
package com.soltevo.android.providers.impl.yandex;

import android.app.DialogFragment;

import com.soltevo.android.providers.impl.webdav.WebDavAuthenticationBean;
import com.googlecode.androidannotations.annotations.EBean;
import com.zalnonix.android.ApplicationConstants;

@EBean
public class YandexAuthenticationBean extends WebDavAuthenticationBean {

	@Override
	public int getProviderId() {
		return ApplicationConstants.PROVIDER_YANDEX;
	}

	@Override
	public DialogFragment getDialog() {
		return new YandexLoginDialog();
	}
}
