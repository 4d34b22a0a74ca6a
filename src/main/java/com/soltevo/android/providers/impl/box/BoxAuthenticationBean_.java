/*
 * Binds a Context to a BoxAuthenticationBean and makes fetchTokenInBackground asynchronous: the
 * override queues the inherited implementation on BackgroundExecutor and returns at once.
 * getInstance_ creates a new bean on each call, rebind later swaps the context, and init_ copies
 * it into the inherited context field each time.
 */
package com.soltevo.android.providers.impl.box;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Subclass that binds a Context to the bean and moves fetchTokenInBackground onto a background
 * thread, wrapped in optional INFO timing logs under the tag "BoxAuthenticationBean".
 */
public final class BoxAuthenticationBean_
    extends BoxAuthenticationBean
{

    /**
     * Copied into the superclass's context field by init_; findViewById casts it to Activity.
     */
    private Context context_;

    private BoxAuthenticationBean_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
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
        // Without this copy the superclass would keep the previous context after rebind.
        this.context = context_;
    }

    public static BoxAuthenticationBean_ getInstance_(Context context) {
        // Not cached: every call returns a separate bean.
        return new BoxAuthenticationBean_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    void fetchTokenInBackground(final BoxAndroidOAuthData oauth) {
        // Returns at once; the token fetch runs later on the executor.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    if (Log.isLoggable("BoxAuthenticationBean", Log.INFO)) {
                        long startTime = System.currentTimeMillis();
                        Log.i("BoxAuthenticationBean", "Entering [void fetchTokenInBackground(com.box.boxandroidlibv2.dao.BoxAndroidOAuthData) ]");
                        try {
                            // Runs inside the timing try, so the finally block logs the duration
                            // even when the call throws.
                            BoxAuthenticationBean_.super.fetchTokenInBackground(oauth);
                        } finally {
                            long endTime = System.currentTimeMillis();
                            Log.i("BoxAuthenticationBean", ("Exiting [void fetchTokenInBackground(com.box.boxandroidlibv2.dao.BoxAndroidOAuthData) ], duration in ms: " + (endTime - startTime)));
                        }
                    } else {
                        BoxAuthenticationBean_.super.fetchTokenInBackground(oauth);
                    }
                } catch (RuntimeException e) {
                    // A RuntimeException from the token fetch is logged here under its own tag and
                    // not rethrown, so the caller, which has already returned, never sees it.
                    Log.e("BoxAuthenticationBean_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

}
