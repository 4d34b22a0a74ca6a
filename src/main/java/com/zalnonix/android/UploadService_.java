/*
 * Extends UploadService with notification-manager setup, background dispatch and tracing around
 * the parent's methods. onCreate fills notificationManager before super.onCreate, so the parent's
 * onCreate can already use it. uploadTransfer and startSynchronizationInBackground pass their
 * parent call to BackgroundExecutor and return at once, logging and dropping any RuntimeException.
 * The other overrides run on the caller's thread and log entry, exit and elapsed milliseconds when
 * the UploadService tag is loggable at INFO. IntentBuilder_ builds and starts an explicit Intent
 * aimed at this subclass.
 */
package com.zalnonix.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soltevo.android.database.dao.Connection;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.zalnonix.android.events.CancelTransferEvent;
import com.zalnonix.android.events.StartSynchronizationEvent;
import com.zalnonix.android.events.StartTransferEvent;

public final class UploadService_
    extends UploadService
{

    private void init_() {
        // getSystemService is usable here because a service's Context is attached before onCreate
        // runs.
        notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
    }

    @Override
    public void onCreate() {
        // init_ comes first so the field is already set when the parent's onCreate reads it.
        init_();
        super.onCreate();
    }

    /**
     * The Intent names UploadService_ rather than UploadService, so the overrides in this class
     * take effect.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void uploadTransfer() {
        // The caller returns before the upload starts. The parent's uploadTransfer then runs on an
        // executor thread, and its outcome is not reported back to the caller.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    boolean tracing = Log.isLoggable("UploadService", Log.INFO);
                    long start_ = - 1 ;
                    if (tracing) {
                        start_ = System.currentTimeMillis();
                        Log.i("UploadService", "Entering [protected void uploadTransfer() ]");
                    }
                    try {
                        UploadService_.super.uploadTransfer();
                    } finally {
                        if (tracing) {
                            long duration_ = (System.currentTimeMillis() - start_);
                            Log.i("UploadService", ((("Exiting [protected void uploadTransfer() ], duration in ms: ")+ duration_)));
                        }
                    }
                } catch (RuntimeException e) {
                    // A RuntimeException is logged under UploadService_ and dropped. Checked
                    // exceptions cannot arrive here, because the overriding method declares none.
                    Log.e("UploadService_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Traced pass-through that runs synchronously on the calling thread with the given connection.
     */
    @Override
    public void observeLocalFolders(Connection connection) {
        boolean tracing = Log.isLoggable("UploadService", Log.INFO);
        long start_ = - 1 ;
        if (tracing) {
            start_ = System.currentTimeMillis();
            Log.i("UploadService", "Entering [protected void observeLocalFolders(com.soltevo.android.database.dao.Connection) ]");
        }
        try {
            super.observeLocalFolders(connection);
        } finally {
            if (tracing) {
                long duration_ = (System.currentTimeMillis() - start_);
                Log.i("UploadService", ((("Exiting [protected void observeLocalFolders(com.soltevo.android.database.dao.Connection) ], duration in ms: ")+ duration_)));
            }
        }
    }

    @Override
    public void onEvent(StartTransferEvent startTransferEvent_) {
        // Traced pass-through. WifiStateChangedReceiver posts this event type to the default
        // EventBus on every wifi state change.
        boolean tracing = Log.isLoggable("UploadService", Log.INFO);
        long start_ = - 1 ;
        if (tracing) {
            start_ = System.currentTimeMillis();
            Log.i("UploadService", "Entering [protected void onEvent(com.zalnonix.android.events.StartTransferEvent) ]");
        }
        try {
            super.onEvent(startTransferEvent_);
        } finally {
            if (tracing) {
                long duration_ = (System.currentTimeMillis() - start_);
                Log.i("UploadService", ((("Exiting [protected void onEvent(com.zalnonix.android.events.StartTransferEvent) ], duration in ms: ")+ duration_)));
            }
        }
    }

    @Override
    public void onEventMainThread(HideNotificationEvent hideNotificationEvent_) {
        // Traced pass-through for the notification-hide event.
        boolean tracing = Log.isLoggable("UploadService", Log.INFO);
        long start_ = - 1 ;
        if (tracing) {
            start_ = System.currentTimeMillis();
            Log.i("UploadService", "Entering [protected void onEventMainThread(com.zalnonix.android.HideNotificationEvent) ]");
        }
        try {
            super.onEventMainThread(hideNotificationEvent_);
        } finally {
            if (tracing) {
                long duration_ = (System.currentTimeMillis() - start_);
                Log.i("UploadService", ((("Exiting [protected void onEventMainThread(com.zalnonix.android.HideNotificationEvent) ], duration in ms: ")+ duration_)));
            }
        }
    }

    @Override
    public void onEvent(StartSynchronizationEvent startSynchronizationEvent_) {
        // Traced pass-through that runs the parent's synchronization-start handling on the calling
        // thread.
        boolean tracing = Log.isLoggable("UploadService", Log.INFO);
        long start_ = - 1 ;
        if (tracing) {
            start_ = System.currentTimeMillis();
            Log.i("UploadService", "Entering [protected void onEvent(com.zalnonix.android.events.StartSynchronizationEvent) ]");
        }
        try {
            super.onEvent(startSynchronizationEvent_);
        } finally {
            if (tracing) {
                long duration_ = (System.currentTimeMillis() - start_);
                Log.i("UploadService", ((("Exiting [protected void onEvent(com.zalnonix.android.events.StartSynchronizationEvent) ], duration in ms: ")+ duration_)));
            }
        }
    }

    @Override
    public void onEvent(CancelTransferEvent cancelTransferEvent_) {
        // Traced pass-through for cancelling a transfer.
        boolean tracing = Log.isLoggable("UploadService", Log.INFO);
        long start_ = - 1 ;
        if (tracing) {
            start_ = System.currentTimeMillis();
            Log.i("UploadService", "Entering [protected void onEvent(com.zalnonix.android.events.CancelTransferEvent) ]");
        }
        try {
            super.onEvent(cancelTransferEvent_);
        } finally {
            if (tracing) {
                long duration_ = (System.currentTimeMillis() - start_);
                Log.i("UploadService", ((("Exiting [protected void onEvent(com.zalnonix.android.events.CancelTransferEvent) ], duration in ms: ")+ duration_)));
            }
        }
    }

    @Override
    public void startSynchronizationInBackground() {
        // Unlike uploadTransfer, this runnable adds no tracing. It only forwards to the parent on
        // the executor and logs any RuntimeException.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    UploadService_.super.startSynchronizationInBackground();
                } catch (RuntimeException e) {
                    Log.e("UploadService_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * get and flags work on the same Intent instance, so any change made through get also affects
     * start.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        /**
         * The Intent is created once here, and the Context is kept for start.
         */
        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, UploadService_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags set earlier instead of adding to them; it returns this so
         * calls can be chained.
         */
        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * When the service is already running, startService delivers the Intent to the existing
         * instance rather than creating a second one.
         */
        public void start() {
            context_.startService(intent_);
        }

    }

}
