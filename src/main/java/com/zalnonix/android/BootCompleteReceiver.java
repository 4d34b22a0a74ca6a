/*
 * For any broadcast it receives, starts the upload service through the generated UploadService_
 * intent builder.
 */
package com.zalnonix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.googlecode.androidannotations.annotations.EReceiver;

@EReceiver
public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(UploadService_.intent(context).get());
	}

}
