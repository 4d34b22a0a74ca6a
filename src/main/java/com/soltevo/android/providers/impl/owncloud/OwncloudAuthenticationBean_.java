/*
 * Binds an OwncloudAuthenticationBean to an Android Context and runs its fetchInBackground off the
 * calling thread. getInstance_ builds a new instance on each call. init_ copies the held context
 * into the inherited context field, both at construction and on rebind. The override queues the
 * parent's fetchInBackground on BackgroundExecutor and wraps it in timing logs when they are
 * enabled.
 */
package com.soltevo.android.providers.impl.owncloud;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.soltevo.android.providers.impl.webdav.WebDavLoginEvent;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class OwncloudAuthenticationBean_
    extends OwncloudAuthenticationBean
{

    private Context context_;

    private OwncloudAuthenticationBean_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    /**
     * Works only while the bound context is an Activity; any other Context makes the cast throw
     * ClassCastException.
     */
    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        this.context = context_;
    }

    public static OwncloudAuthenticationBean_ getInstance_(Context context) {
        return new OwncloudAuthenticationBean_(context);
    }

    /**
     * Lets one instance follow a new Context. init_ must run again so the inherited field sees the
     * new context too.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns at once. Any RuntimeException from the sign-in is logged on the worker thread and
     * never reaches the caller.
     */
    @Override
    public void fetchInBackground(final WebDavLoginEvent event) {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Timing entries are written only when INFO logging is on for this tag. For
                    // example, a start of 1000 and an end of 1250 log a duration of 250 ms.
                    if (Log.isLoggable("BaseWebDavAuthenticatio", Log.INFO)) {
                        long startCallStat = System.currentTimeMillis();
                        Log.i("BaseWebDavAuthenticatio", "Entering [public void fetchInBackground(com.soltevo.android.providers.impl.webdav.WebDavLoginEvent) ]");
                        try {
                            // super reaches the parent's implementation; calling the override here
                            // would only queue the task again.
                            OwncloudAuthenticationBean_.super.fetchInBackground(event);
                        } finally {
                            long endCallStat = System.currentTimeMillis();
                            Log.i("BaseWebDavAuthenticatio", ("Exiting [public void fetchInBackground(com.soltevo.android.providers.impl.webdav.WebDavLoginEvent) ], duration in ms: "+(endCallStat - startCallStat)));
                        }
                    } else {
                        OwncloudAuthenticationBean_.super.fetchInBackground(event);
                    }
                } catch (RuntimeException e) {
                    Log.e("OwncloudAuthenticationBean_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

}
