package com.zalnonix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.googlecode.androidannotations.annotations.EReceiver;
import com.zalnonix.android.events.StartTransferEvent;

import de.greenrobot.event.EventBus;

/**
 * This BroadcastReceiver is called when wifi connection changed
 * and intend to trigger a search for pending transfer tasks.
 */
@EReceiver
public class WifiStateChangedReceiver extends BroadcastReceiver {

    /**
     * Posts on every broadcast without looking at the intent, so any delivery triggers a search
     * for pending transfers.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // notify that wifi connection changed
        EventBus.getDefault().post(new StartTransferEvent());
    }
}
