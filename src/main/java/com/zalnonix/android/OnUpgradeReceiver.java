/*
 * Starts the upload service through its generated intent builder whenever a broadcast arrives,
 * whatever the intent's action or extras.
 */
package com.zalnonix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.googlecode.androidannotations.annotations.EReceiver;

@EReceiver
public class OnUpgradeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		UploadService_.intent(context).start();
	}

}
