/*
 * Subclass, obtained through getInstance_, that binds a Context and wraps each public bean method.
 * When INFO logging is enabled for the CopyAuthenticationBean tag, a wrapper logs entry, calls the
 * inherited method, and logs exit with elapsed milliseconds. When logging is off, it calls the
 * inherited method directly. onActivityResult is instead submitted to BackgroundExecutor, so its
 * caller returns before the login result is handled. rebind swaps the bound context after
 * construction.
 */
package com.soltevo.android.providers.impl.copy;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class CopyAuthenticationBean_ extends CopyAuthenticationBean {

    private Context context_;

    /**
     * The constructor is private, so instances come only from getInstance_.
     */
    private CopyAuthenticationBean_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
        }
    }

    /**
     * Casts the bound context, so it throws ClassCastException when the bean is bound to a context
     * that is not an Activity.
     */
    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
        }
        // Copies the bound context into the inherited context field, so superclass code sees
        // whatever rebind last supplied.
        context = context_;
    }

    public static CopyAuthenticationBean_ getInstance_(Context context) {
        return new CopyAuthenticationBean_(context);
    }

    /**
     * Replaces the context and reruns init_ so the inherited field follows the new one.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void release() {
        if (Log.isLoggable("CopyAuthenticationBean", Log.INFO)) {
            // Time is measured only when logging is enabled. The finally block writes the exit
            // line even when the inherited call throws.
            long startTime = System.currentTimeMillis();
            Log.i("CopyAuthenticationBean", ("Entering [public void release() ]"));
            try {
                super.release();
            } finally {
                long endTime = System.currentTimeMillis();
                Log.i("CopyAuthenticationBean", ("Exiting [public void release() ], duration in ms: " + (endTime - startTime)));
            }
        } else {
            super.release();
        }
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The work is queued and this method returns at once, so the account events arrive later
        // on another thread.
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                try {
                    if (Log.isLoggable("CopyAuthenticationBean", Log.INFO)) {
                        long startTime = System.currentTimeMillis();
                        Log.i("CopyAuthenticationBean", ("Entering [public void onActivityResult(int, int, android.content.Intent) ]"));
                        try {
                            CopyAuthenticationBean_.super.onActivityResult(requestCode, resultCode, data);
                        } finally {
                            long endTime = System.currentTimeMillis();
                            Log.i("CopyAuthenticationBean", ("Exiting [public void onActivityResult(int, int, android.content.Intent) ], duration in ms: " + (endTime - startTime)));
                        }
                    } else {
                        CopyAuthenticationBean_.super.onActivityResult(requestCode, resultCode, data);
                    }
                } catch (RuntimeException e) {
                    // Only runtime exceptions reach this point, because the inherited method
                    // catches its checked ones. They are logged here rather than thrown, because
                    // no caller is waiting on the queued task.
                    Log.e("CopyAuthenticationBean_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Same logging wrapper as release, applied to the fragment overload.
     */
    public void startAuthentication(Fragment authenticationFragment) {
        if (Log.isLoggable("CopyAuthenticationBean", Log.INFO)) {
            long startTime = System.currentTimeMillis();
            Log.i("CopyAuthenticationBean", ("Entering [public void startAuthentication(android.app.Fragment) ]"));
            try {
                super.startAuthentication(authenticationFragment);
            } finally {
                long endTime = System.currentTimeMillis();
                Log.i("CopyAuthenticationBean", ("Exiting [public void startAuthentication(android.app.Fragment) ], duration in ms: " + (endTime - startTime)));
            }
        } else {
            super.startAuthentication(authenticationFragment);
        }
    }

    /**
     * Same logging wrapper, applied to the activity overload.
     */
    public void startAuthentication(Activity authenticationActivity) {
        if (Log.isLoggable("CopyAuthenticationBean", Log.INFO)) {
            long startTime = System.currentTimeMillis();
            Log.i("CopyAuthenticationBean", ("Entering [public void startAuthentication(android.app.Activity) ]"));
            try {
                super.startAuthentication(authenticationActivity);
            } finally {
                long endTime = System.currentTimeMillis();
                Log.i("CopyAuthenticationBean", ("Exiting [public void startAuthentication(android.app.Activity) ], duration in ms: " + (endTime - startTime)));
            }
        } else {
            super.startAuthentication(authenticationActivity);
        }
    }
}
