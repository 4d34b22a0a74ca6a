/*
 * Describes the HKN provider for display and lookup: its id, color, logo and name. All storage
 * operations come from WebDavProvider.
 */
package com.soltevo.android.providers.impl.hkn;

import android.graphics.Color;

import com.soltevo.android.providers.impl.webdav.WebDavProvider;
import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.R;

public class HknProvider
    extends WebDavProvider
{

    @Override
    public int getProviderId() {
        return ApplicationConstants.PROVIDER_HKN;
    }

    @Override
    public int getColor() {
        // The hex RGB string is parsed into an ARGB int on each call.
        return Color.parseColor("#0e4b78");
    }

    @Override
    public int getLogo() {
        return R.drawable.hkn_logo;
    }

    @Override
    public String getName() {
        // This is the name shown to users.
        return "HKN";
    }
}
