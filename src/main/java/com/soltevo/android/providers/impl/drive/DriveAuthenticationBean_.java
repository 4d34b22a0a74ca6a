/*
 * Instances are made only through getInstance_. The constructor stores the Context and calls
 * init_, which copies it into the inherited context field; rebind repeats both steps on an
 * existing instance. Both overrides call the parent method in each branch, so behaviour is the
 * same whether or not INFO logging is on and only the logs differ. Runtime exceptions on the
 * background thread are logged under the tag with an underscore and go no further.
 */
package com.soltevo.android.providers.impl.drive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Subclass that binds a Context to the bean, wraps onActivityResult in optional INFO timing logs
 * under the tag "DriveAuthenticationBean" and moves fetchTokenInBackground onto a background
 * thread.
 */
public final class DriveAuthenticationBean_
    extends DriveAuthenticationBean
{

    /**
     * The Context last passed to the constructor or to rebind; init_ reads it.
     */
    private Context context_;

    private DriveAuthenticationBean_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    /**
     * The context must be an Activity, or this cast throws ClassCastException.
     */
    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
        }
        // init_ must run after context_ is set, because it copies the current value; rebind relies
        // on this to update the inherited field as well.
        this.context = context_;
    }

    public static DriveAuthenticationBean_ getInstance_(Context context) {
        // Each call returns a new instance; nothing is cached.
        return new DriveAuthenticationBean_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The log level is checked once per call; when INFO is off for the tag, the parent method
        // runs without timing.
        if (Log.isLoggable("DriveAuthenticationBean", Log.INFO)) {
            long startTime = System.currentTimeMillis();
            Log.i("DriveAuthenticationBean", "Entering [public void onActivityResult(int, int, android.content.Intent) ]");
            try {
                super.onActivityResult(requestCode, resultCode, data);
            } finally {
                long endTime = System.currentTimeMillis();
                Log.i("DriveAuthenticationBean", ("Exiting [public void onActivityResult(int, int, android.content.Intent) ], duration in ms: " + (endTime - startTime)));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    void fetchTokenInBackground(final Context context) {
        // Returns at once; the token fetch runs later on the executor.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    if (Log.isLoggable("DriveAuthenticationBean", Log.INFO)) {
                        long startTime = System.currentTimeMillis();
                        Log.i("DriveAuthenticationBean", "Entering [void fetchTokenInBackground(android.content.Context) ]");
                        try {
                            // DriveAuthenticationBean_.super reaches the parent's method from
                            // inside the anonymous Runnable. A plain call would re-enter this
                            // override and queue the work again.
                            DriveAuthenticationBean_.super.fetchTokenInBackground(context);
                        } finally {
                            long endTime = System.currentTimeMillis();
                            Log.i("DriveAuthenticationBean", ("Exiting [void fetchTokenInBackground(android.content.Context) ], duration in ms: " + (endTime - startTime)));
                        }
                    } else {
                        DriveAuthenticationBean_.super.fetchTokenInBackground(context);
                    }
                } catch (RuntimeException e) {
                    // The exception is logged and swallowed, so the code that scheduled the fetch
                    // never learns of it.
                    Log.e("DriveAuthenticationBean_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

}
