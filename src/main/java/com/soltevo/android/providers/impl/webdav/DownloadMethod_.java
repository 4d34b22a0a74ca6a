/*
 * Wraps DownloadMethod with timing logs. execute and cancel call the parent implementation, and
 * when INFO logging is enabled for the 'DownloadMethod' tag they also log entry and exit with the
 * elapsed milliseconds. Instances come from getInstance_, which stores the given Context, and
 * rebind replaces that Context later.
 */
package com.soltevo.android.providers.impl.webdav;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.request.RequestStatus;

import java.io.File;

public final class DownloadMethod_
        extends DownloadMethod
{

    private Context context_;

    private DownloadMethod_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
        }
    }

    /**
     * Casts the stored context to Activity, so it throws ClassCastException when the instance is
     * bound to a Context that is not an Activity.
     */
    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity_ = ((Activity) context_);
        }
    }

    public static DownloadMethod_ getInstance_(Context context) {
        return new DownloadMethod_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public RequestStatus execute(Context context, RemoteEntry remoteEntry, Account account, File localFile) {
        // The log level is checked once per call. With INFO off, the call goes straight to the
        // parent with no timing.
        if (Log.isLoggable("DownloadMethod", Log.INFO)) {
            long _aaHelperStartTime = System.currentTimeMillis();
            Log.i("DownloadMethod", "Entering [public com.soltevo.android.providers.methods.request.RequestStatus execute(android.content.Context, com.soltevo.android.database.dao.RemoteEntry, com.soltevo.android.database.dao.Account, java.io.File) ]");
            try {
                return super.execute(context, remoteEntry, account, localFile);
            } finally {
                long duration = (System.currentTimeMillis() - _aaHelperStartTime);
                Log.i("DownloadMethod", "Exiting [public com.soltevo.android.providers.methods.request.RequestStatus execute(android.content.Context, com.soltevo.android.database.dao.RemoteEntry, com.soltevo.android.database.dao.Account, java.io.File) ], duration in ms: " + duration);
            }
        } else {
            return super.execute(context, remoteEntry, account, localFile);
        }
    }

    @Override
    public void cancel() {
        if (Log.isLoggable("DownloadMethod", Log.INFO)) {
            long _aaHelperStartTime = System.currentTimeMillis();
            Log.i("DownloadMethod", "Entering [public void cancel() ]");
            try {
                super.cancel();
            } finally {
                long duration = (System.currentTimeMillis() - _aaHelperStartTime);
                Log.i("DownloadMethod", "Exiting [public void cancel() ], duration in ms: " + duration);
            }
        } else {
            super.cancel();
        }
    }

}
