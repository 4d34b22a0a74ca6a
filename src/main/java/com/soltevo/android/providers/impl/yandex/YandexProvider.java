/*
 * Yandex as a WebDAV provider: it inherits everything from WebDavProvider, including the empty
 * WebDAV path, and overrides only the id, brand color, logo and display name "Yandex".
 */
package com.soltevo.android.providers.impl.yandex;

import android.graphics.Color;

import com.soltevo.android.providers.impl.webdav.WebDavProvider;
import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.R;

public class YandexProvider extends WebDavProvider {

	@Override
	public int getProviderId() {
		return ApplicationConstants.PROVIDER_YANDEX;
	}

	@Override
	public int getColor() {
		return Color.parseColor("#ed2025");
	}

	@Override
	public int getLogo() {
		return R.drawable.yandex_logo;
	}

	@Override
	public String getName() {
		return "Yandex";
	}
}
