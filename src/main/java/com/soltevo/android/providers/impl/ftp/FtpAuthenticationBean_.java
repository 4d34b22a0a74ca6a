/*
 * Subclass of FtpAuthenticationBean that holds a Context, copies it into the inherited context
 * field, and runs fetchInBackground on BackgroundExecutor instead of the caller's thread.
 * Instances come from getInstance_, and rebind swaps the context later. The background run logs
 * entry, exit and duration when INFO logging is on for its tag, and logs and swallows any
 * RuntimeException so it does not reach the executor.
 */
package com.soltevo.android.providers.impl.ftp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Subclass that binds a Context to the bean and moves fetchInBackground onto a background thread.
 */
public final class FtpAuthenticationBean_
    extends FtpAuthenticationBean
{

    private Context context_;

    /**
     * The constructor is private, so instances come only from getInstance_.
     */
    private FtpAuthenticationBean_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    /**
     * Casts the context to Activity, so this throws ClassCastException when the bean is bound to
     * any other kind of Context.
     */
    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        // Copies the bound context into the inherited field, so the superclass sees each new
        // context after rebind.
        this.context = context_;
    }

    public static FtpAuthenticationBean_ getInstance_(Context context) {
        return new FtpAuthenticationBean_(context);
    }

    /**
     * Reruns init_ so the inherited context field follows the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void fetchInBackground(final FtpLoginEvent event) {
        // Returns at once; the superclass fetch runs later on an executor thread.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Timing is measured only when INFO is loggable for this tag; otherwise the
                    // call runs bare.
                    if (Log.isLoggable("FtpAuthenticationBean", Log.INFO)) {
                        long startCallStat = System.currentTimeMillis();
                        Log.i("FtpAuthenticationBean", "Entering [public void fetchInBackground(com.soltevo.android.providers.impl.ftp.FtpLoginEvent) ]");
                        try {
                            FtpAuthenticationBean_.super.fetchInBackground(event);
                        } finally {
                            long endCallStat = System.currentTimeMillis();
                            Log.i("FtpAuthenticationBean", ("Exiting [public void fetchInBackground(com.soltevo.android.providers.impl.ftp.FtpLoginEvent) ], duration in ms: "+(endCallStat - startCallStat)));
                        }
                    } else {
                        FtpAuthenticationBean_.super.fetchInBackground(event);
                    }
                } catch (RuntimeException e) {
                    Log.e("FtpAuthenticationBean_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

}
