package com.soltevo.android.providers.impl.box;

/**
 * The token endpoint's answer to a refresh, as Gson fills it in BoxMethod.refresh.
 */
class RefreshTokenJson {
	String access_token;
	int expires_in;
	String refresh_token;
}
