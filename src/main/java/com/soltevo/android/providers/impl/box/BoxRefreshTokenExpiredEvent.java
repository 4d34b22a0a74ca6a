package com.soltevo.android.providers.impl.box;

/**
 * Posted by BoxMethod when the refresh token has expired for good and the account is marked with
 * ApplicationConstants.ERROR_BOX_REFRESH_EXPIRED.
 */
public class BoxRefreshTokenExpiredEvent {
}
