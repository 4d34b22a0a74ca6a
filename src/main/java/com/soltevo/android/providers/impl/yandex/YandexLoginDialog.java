/*
 * WebDAV login dialog preset for Yandex, with its own layout, the fixed host webdav.yandex.com and
 * SSL always switched on.
 */
package com.soltevo.android.providers.impl.yandex;

import com.soltevo.android.providers.impl.webdav.WebDavDialog;
import com.zalnonix.android.R;

public class YandexLoginDialog extends WebDavDialog {
	@Override
	public int getLayout() {
		return R.layout.dialog_yandex_login;
	}

	@Override
	public String getUrl() {
		return "webdav.yandex.com";
	}

	@Override
	public boolean getSSL() {
		return true;
	}
}
