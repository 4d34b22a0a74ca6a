/*
 * Subclass of DropboxAuthenticationBean that adds timing logs and background dispatch around its
 * methods. Instances come from getInstance_, and rebind switches them to another context; both
 * store the given Context and copy it into the inherited context field. Each overridden method
 * checks whether INFO logging is on for its tag: if so it logs entry, calls the superclass method
 * and logs exit with the elapsed milliseconds in finally; if not it just calls the superclass.
 * fetchTokenInBackground instead posts that same wrapped call to BackgroundExecutor and returns at
 * once.
 */
package com.soltevo.android.providers.impl.dropbox;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class DropboxAuthenticationBean_
        extends DropboxAuthenticationBean {

    /**
     * Context passed at creation or rebind; the inherited context field is set from it.
     */
    private Context context_;

    private DropboxAuthenticationBean_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return;
        }
    }

    /**
     * Works only while the bound context is an Activity; any other context makes the cast fail.
     */
    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    /**
     * Copies the bound context into the inherited context field; both the constructor and rebind
     * call it.
     */
    private void init_() {
        if (context_ instanceof Activity) {
        }
        context = context_;
    }

    /**
     * Returns a new instance on each call; nothing is cached.
     */
    public static DropboxAuthenticationBean_ getInstance_(Context context) {
        return new DropboxAuthenticationBean_(context);
    }

    /**
     * Switches an existing instance to another context without rebuilding its Dropbox session or
     * its list of handled requests.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void fetchTokenInBackground(final Context context) {
        // The superclass method runs on a BackgroundExecutor thread, so this call returns before
        // the token fetch starts or finishes.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The tag is cut to 23 characters, the length Log.isLoggable accepts on older
                    // Android releases.
                    if (Log.isLoggable("DropboxAuthenticationBe", Log.INFO)) {
                        long beforeCall_ = System.currentTimeMillis();
                        Log.i("DropboxAuthenticationBe", "Entering [void fetchTokenInBackground(android.content.Context) ]");
                        try {
                            DropboxAuthenticationBean_.super.fetchTokenInBackground(context);
                        } finally {
                            // Runs even when the call throws, so the exit line and duration are
                            // logged for failures too.
                            long callDuration_ = (System.currentTimeMillis() - beforeCall_);
                            Log.i("DropboxAuthenticationBe", "Exiting [void fetchTokenInBackground(android.content.Context) ], duration in ms: " + callDuration_);
                        }
                    } else {
                        DropboxAuthenticationBean_.super.fetchTokenInBackground(context);
                    }
                } catch (RuntimeException e) {
                    Log.e("DropboxAuthenticationBean_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void startAuthentication(Activity activity) {
        // Same wrapping as the other methods: entry log, superclass call, then exit log with the
        // elapsed time.
        if (Log.isLoggable("DropboxAuthenticationBe", Log.INFO)) {
            long beforeCall_ = System.currentTimeMillis();
            Log.i("DropboxAuthenticationBe", "Entering [public void startAuthentication(android.app.Activity) ]");
            try {
                super.startAuthentication(activity);
            } finally {
                long callDuration_ = (System.currentTimeMillis() - beforeCall_);
                Log.i("DropboxAuthenticationBe", "Exiting [public void startAuthentication(android.app.Activity) ], duration in ms: " + callDuration_);
            }
        } else {
            super.startAuthentication(activity);
        }
    }

    @Override
    public void release() {
        if (Log.isLoggable("DropboxAuthenticationBe", Log.INFO)) {
            long beforeCall_ = System.currentTimeMillis();
            Log.i("DropboxAuthenticationBe", "Entering [public void release() ]");
            try {
                super.release();
            } finally {
                long callDuration_ = (System.currentTimeMillis() - beforeCall_);
                Log.i("DropboxAuthenticationBe", "Exiting [public void release() ], duration in ms: " + callDuration_);
            }
        } else {
            super.release();
        }
    }

    @Override
    public void onStart() {
        if (Log.isLoggable("DropboxAuthenticationBe", Log.INFO)) {
            long beforeCall_ = System.currentTimeMillis();
            Log.i("DropboxAuthenticationBe", "Entering [public void onStart() ]");
            try {
                super.onStart();
            } finally {
                long callDuration_ = (System.currentTimeMillis() - beforeCall_);
                Log.i("DropboxAuthenticationBe", "Exiting [public void onStart() ], duration in ms: " + callDuration_);
            }
        } else {
            super.onStart();
        }
    }

    /**
     * Widened from protected to public. The result is returned from inside try, so the exit log
     * runs after it is computed and before the caller gets it.
     */
    @Override
    public boolean isAuthenticationSuccessful() {
        if (Log.isLoggable("DropboxAuthenticationBe", Log.INFO)) {
            long beforeCall_ = System.currentTimeMillis();
            Log.i("DropboxAuthenticationBe", "Entering [protected boolean isAuthenticationSuccessful() ]");
            try {
                return super.isAuthenticationSuccessful();
            } finally {
                long callDuration_ = (System.currentTimeMillis() - beforeCall_);
                Log.i("DropboxAuthenticationBe", "Exiting [protected boolean isAuthenticationSuccessful() ], duration in ms: " + callDuration_);
            }
        } else {
            return super.isAuthenticationSuccessful();
        }
    }

    @Override
    public void startAuthentication(Fragment fragment) {
        if (Log.isLoggable("DropboxAuthenticationBe", Log.INFO)) {
            long beforeCall_ = System.currentTimeMillis();
            Log.i("DropboxAuthenticationBe", "Entering [public void startAuthentication(android.app.Fragment) ]");
            try {
                super.startAuthentication(fragment);
            } finally {
                long callDuration_ = (System.currentTimeMillis() - beforeCall_);
                Log.i("DropboxAuthenticationBe", "Exiting [public void startAuthentication(android.app.Fragment) ], duration in ms: " + callDuration_);
            }
        } else {
            super.startAuthentication(fragment);
        }
    }

    /**
     * Also widened to public; each call still builds a new session and clears the handled-request
     * list in the superclass.
     */
    @Override
    public DropboxAPI<AndroidAuthSession> newAuthenticateUserApi() {
        if (Log.isLoggable("DropboxAuthenticationBe", Log.INFO)) {
            long beforeCall_ = System.currentTimeMillis();
            Log.i("DropboxAuthenticationBe", "Entering [protected DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> newAuthenticateUserApi() ]");
            try {
                return super.newAuthenticateUserApi();
            } finally {
                long callDuration_ = (System.currentTimeMillis() - beforeCall_);
                Log.i("DropboxAuthenticationBe", "Exiting [protected DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> newAuthenticateUserApi() ], duration in ms: " + callDuration_);
            }
        } else {
            return super.newAuthenticateUserApi();
        }
    }
}
