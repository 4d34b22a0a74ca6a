/*
 * Subclass of DownloadMethod, obtained through getInstance_, that holds a Context and adds
 * optional trace logging around execute and cancel. When INFO logging is enabled for the
 * DownloadMethod tag, each call logs entry, runs the inherited method, and logs exit with elapsed
 * milliseconds from a finally block. Otherwise it delegates directly. execute runs on the caller's
 * thread and returns the inherited RequestStatus unchanged.
 */
package com.soltevo.android.providers.impl.copy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.request.RequestStatus;

import java.io.File;

public final class DownloadMethod_ extends DownloadMethod {

    private Context context_;

    private DownloadMethod_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
        }
    }

    public View findViewById(int id) {
        // Throws ClassCastException when the bound context is not an Activity.
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
        }
    }

    public static DownloadMethod_ getInstance_(Context context) {
        return new DownloadMethod_(context);
    }

    /**
     * Only the held context changes; init_ sets nothing else.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public RequestStatus execute(Context context, RemoteEntry remoteEntry, Account account, File folder) {
        RequestStatus requestStatus;
        if (Log.isLoggable("DownloadMethod", Log.INFO)) {
            long startTime = System.currentTimeMillis();
            Log.i("DownloadMethod", ("Entering [public com.soltevo.android.providers.methods.request.RequestStatus execute(android.content.Context, com.soltevo.android.database.dao.RemoteEntry, com.soltevo.android.database.dao.Account, java.io.File) ]"));
            try {
                // The result is captured inside try so the exit line is logged before returning.
                // An exception from the inherited call still propagates, after the exit line is
                // written.
                requestStatus = super.execute(context, remoteEntry, account, folder);
            } finally {
                long endTime = System.currentTimeMillis();
                Log.i("DownloadMethod", ("Exiting [public com.soltevo.android.providers.methods.request.RequestStatus execute(android.content.Context, com.soltevo.android.database.dao.RemoteEntry, com.soltevo.android.database.dao.Account, java.io.File) ], duration in ms: " + (endTime - startTime)));
            }
        } else {
            requestStatus = super.execute(context, remoteEntry, account, folder);
        }
        return requestStatus;
    }

    /**
     * Cancel gets the same wrapping and no other behaviour is added.
     */
    public void cancel() {
        if (Log.isLoggable("DownloadMethod", Log.INFO)) {
            long startTime = System.currentTimeMillis();
            Log.i("DownloadMethod", ("Entering [public void cancel() ]"));
            try {
                super.cancel();
            } finally {
                long endTime = System.currentTimeMillis();
                Log.i("DownloadMethod", ("Exiting [public void cancel() ], duration in ms: " + (endTime - startTime)));
            }
        } else {
            super.cancel();
        }
    }
}
