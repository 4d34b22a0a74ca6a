/*
 * Wraps DownloadMethod so cancel and execute log their entry and exit with the elapsed time when
 * INFO logging is enabled for the DownloadMethod tag, and keeps a Context for view lookups.
 * Instances come only from getInstance_, since the constructor is private, and rebind swaps the
 * Context later.
 */
package com.soltevo.android.providers.impl.box;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.request.RequestStatus;

import java.io.File;

public final class 	DownloadMethod_
    extends DownloadMethod
{

    private Context context_;

    private DownloadMethod_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
    }

    /**
     * Casts the stored context to Activity, so this throws ClassCastException when the instance
     * was created or rebound with a non-Activity context.
     */
    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
        }
    }

    public static DownloadMethod_
        getInstance_(Context context) {
        return new DownloadMethod_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void cancel() {
        // The log check happens on each call; when it is false the method goes straight to
        // super.cancel below without timing.
        if (Log.isLoggable("DownloadMethod", Log.INFO)) {
            final long start_ = System.currentTimeMillis();
                Log.i("DownloadMethod", "Entering [public void cancel() ]");
                try {
                    super.cancel();    return;
                } finally {
                    final long duration_ = (System.currentTimeMillis() - start_);
                    Log.i("DownloadMethod", "Exiting [public void cancel() ], duration in ms: " + duration_);
                }
        }
        super.cancel();
    }

    @Override
    public RequestStatus execute(Context context, RemoteEntry remoteEntry, Account account, File destinationFolder) {
        if (Log.isLoggable("DownloadMethod", Log.INFO)) {
            final long start_ = System.currentTimeMillis();
                Log.i("DownloadMethod", "Entering [public com.soltevo.android.providers.methods.request.RequestStatus execute(android.content.Context, com.soltevo.android.database.dao.RemoteEntry, com.soltevo.android.database.dao.Account, java.io.File) ]");
                try {
                    // Returns super's RequestStatus unchanged; the logging adds nothing to the
                    // result.
                    return super.execute(context, remoteEntry, account, destinationFolder);
                } finally {
                    final long duration_ = (System.currentTimeMillis() - start_);
                    Log.i("DownloadMethod", "Exiting [public com.soltevo.android.providers.methods.request.RequestStatus execute(android.content.Context, com.soltevo.android.database.dao.RemoteEntry, com.soltevo.android.database.dao.Account, java.io.File) ], duration in ms: " + duration_);
                }
        }
        return super.execute(context, remoteEntry, account, destinationFolder);
    }

}
