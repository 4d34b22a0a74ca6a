/*
 * Generated subclass that assigns the prefs field before running the parent's onCreate. When INFO
 * logging is enabled for the StartupApplication tag, it also logs entry, exit and the elapsed
 * milliseconds.
 */
package com.zalnonix.android;

import android.util.Log;

import com.soltevo.android.settings.Preferences_;

public final class StartupApplication_
    extends StartupApplication
{

    private void init_() {
        prefs = new Preferences_(this);
    }

    @Override
    public void onCreate() {
        if (Log.isLoggable("StartupApplication", Log.INFO)) {
            long start = System.currentTimeMillis();
            Log.i("StartupApplication", "Entering [public void onCreate() ]");
            // The finally block logs the duration even if initialisation throws.
            try {
                init_();
                super.onCreate();
            } finally {
                long duration = (System.currentTimeMillis() - start);
                Log.i("StartupApplication", ("Exiting [public void onCreate() ], duration in ms: "+ duration));
            }
        } else {
            init_();
            super.onCreate();
        }
    }

}
