/*
 * Describes the generic WebDAV provider to the rest of the app: the PROVIDER_WEBDAV id, a brand
 * color parsed from a hex string, its logo drawable, the display name "WebDAV" and an empty extra
 * WebDAV path.
 */
package com.soltevo.android.providers.impl.webdav;

import android.graphics.Color;

import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.R;

public class WebDavProvider extends BaseWebDavProvider {

	@Override
	public int getProviderId() {
		return ApplicationConstants.PROVIDER_WEBDAV;
	}

	@Override
	public int getColor() {
		return Color.parseColor("#9b1b87");
	}

	@Override
	public int getLogo() {
		return R.drawable.ftp_webdav_logo;
	}

	@Override
	public String getName() {
		return "WebDAV";
	}

	@Override
	protected String getWebDavPath() {
		return "";
	}
}
