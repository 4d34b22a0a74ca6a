/*
 * Subclass of the OneDrive download method that binds an Android Context and wraps cancel and
 * execute with optional INFO timing logs. It is built only through getInstance_, because the
 * constructor is private, and rebind replaces the bound context afterwards. Both overrides
 * delegate straight to the parent. When INFO logging is on for the DownloadMethod tag, they log
 * entry, then log exit with the elapsed milliseconds in a finally block. That way the timing line
 * appears even when the parent throws.
 */
package com.soltevo.android.providers.impl.skydrive;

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
        if (context_ instanceof Activity) {
        }
    }

    public View findViewById(int id) {
        // Requires the bound context to be an Activity; the cast fails for any other Context.
        Activity activity_ = ((Activity) context_);
        return activity_ .findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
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
    public void cancel() {
        // With INFO off for this tag, the call goes straight to the parent with no timing.
        if (Log.isLoggable("DownloadMethod", Log.INFO)) {
            long startCallStat = System.currentTimeMillis();
            Log.i("DownloadMethod", "Entering [public void cancel() ]");
            try {
                super.cancel();
            } finally {
                long endCallStat = System.currentTimeMillis();
                // Duration is wall-clock milliseconds from System.currentTimeMillis; for example,
                // start 1000 and end 1250 logs 250.
                Log.i("DownloadMethod", ("Exiting [public void cancel() ], duration in ms: "+(endCallStat - startCallStat)));
            }
        } else {
            super.cancel();
        }
    }

    @Override
    public RequestStatus execute(Context context, RemoteEntry resource, Account account, File localFile) {
        if (Log.isLoggable("DownloadMethod", Log.INFO)) {
            long startCallStat = System.currentTimeMillis();
            Log.i("DownloadMethod", "Entering [public com.soltevo.android.providers.methods.request.RequestStatus execute(android.content.Context, com.soltevo.android.database.dao.RemoteEntry, com.soltevo.android.database.dao.Account, java.io.File) ]");
            try {
                // The parent's status is returned unchanged; the finally block logs after it is
                // computed and before it leaves the method.
                return super.execute(context, resource, account, localFile);
            } finally {
                long endCallStat = System.currentTimeMillis();
                Log.i("DownloadMethod", ("Exiting [public com.soltevo.android.providers.methods.request.RequestStatus execute(android.content.Context, com.soltevo.android.database.dao.RemoteEntry, com.soltevo.android.database.dao.Account, java.io.File) ], duration in ms: "+(endCallStat - startCallStat)));
            }
        } else {
            return super.execute(context, resource, account, localFile);
        }
    }

}
