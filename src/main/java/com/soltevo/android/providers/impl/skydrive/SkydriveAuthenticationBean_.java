/*
 * Binds a SkydriveAuthenticationBean to an Android Context and runs its fetchInBackground for a
 * LiveConnectSession on a worker thread. Each getInstance_ call creates a new instance. init_
 * copies the held context into the inherited context field, once at construction and again
 * whenever rebind swaps it. The override hands the parent's fetchInBackground to
 * BackgroundExecutor and logs entry, exit and duration when INFO is enabled.
 */
package com.soltevo.android.providers.impl.skydrive;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.microsoft.live.LiveConnectSession;

public final class SkydriveAuthenticationBean_
    extends SkydriveAuthenticationBean
{

    private Context context_;

    private SkydriveAuthenticationBean_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    /**
     * The bound context must be an Activity here; any other Context makes the cast throw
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

    public static SkydriveAuthenticationBean_ getInstance_(Context context) {
        return new SkydriveAuthenticationBean_(context);
    }

    /**
     * Switches this instance to another Context. Rerunning init_ keeps the inherited context field
     * in step with it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void fetchInBackground(final LiveConnectSession session) {
        // Runs asynchronously: the caller returns before the account fetch has even started.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Log tags may be at most 23 characters, which is why this tag is cut short.
                    if (Log.isLoggable("SkydriveAuthenticationB", Log.INFO)) {
                        // Measured only when logging is enabled. The exit entry is in finally, so
                        // a throwing fetch still logs its time; for example, start 1000 and end
                        // 1250 give 250 ms.
                        long startCallStat = System.currentTimeMillis();
                        Log.i("SkydriveAuthenticationB", "Entering [void fetchInBackground(com.microsoft.live.LiveConnectSession) ]");
                        try {
                            // The super call runs the parent's fetch directly; going through this
                            // override would queue yet another task instead.
                            SkydriveAuthenticationBean_.super.fetchInBackground(session);
                        } finally {
                            long endCallStat = System.currentTimeMillis();
                            Log.i("SkydriveAuthenticationB", ("Exiting [void fetchInBackground(com.microsoft.live.LiveConnectSession) ], duration in ms: "+(endCallStat - startCallStat)));
                        }
                    } else {
                        SkydriveAuthenticationBean_.super.fetchInBackground(session);
                    }
                } catch (RuntimeException e) {
                    // A RuntimeException from the fetch stops here and is only logged, because
                    // nothing on this worker thread could receive it; checked exceptions are not
                    // caught.
                    Log.e("SkydriveAuthenticationBean_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

}
