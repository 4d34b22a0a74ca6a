/*
 * Extends TransferFragment with view binding, click wiring, tracing and a thread hop around the
 * parent's methods. onCreateView asks the parent for a view and inflates fragment_transfers only
 * when it gets null. onViewCreated then looks up the child views by id, stores them in the
 * inherited fields, attaches click listeners and calls afterViews, so those fields are set only
 * after a view exists. Each overridden parent method delegates to super, and logs entry, exit and
 * elapsed milliseconds when the TransferFragment tag is loggable at INFO. Instances come from
 * builder(), which sets an argument Bundle before handing the fragment out.
 */
package com.zalnonix.android;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.soltevo.android.transfers.ui.events.RefreshTransferAdapterEvent;
import com.zalnonix.android.events.SynchronizationFinishedEvent;
import com.zalnonix.android.events.SynchronizationStartedEvent;

public final class TransferFragment_
    extends TransferFragment
{

    /**
     * Root view kept from onCreateView; findViewById searches inside it and returns null while it
     * is unset.
     */
    private View contentView_;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * fragment, so fillAdapterInUiThread runs its work on that thread.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);

    }

    /**
     * Every lookup goes through this class's findViewById, so a missing id leaves the field null
     * instead of throwing. The casts require list, setting and progressbar to be a ListView,
     * ImageView and ProgressBar in the layout. afterViews is called last, so the parent sees every
     * field already assigned.
     */
    private void afterSetContentView_() {
        empty = findViewById(R.id.empty);
        worker = findViewById(R.id.worker);
        list = ((ListView) findViewById(R.id.list));
        setting = ((ImageView) findViewById(R.id.setting));
        limit = findViewById(R.id.limit);
        progressbar = ((ProgressBar) findViewById(R.id.progressbar));
        {
            // A listener is attached only when the id exists in the inflated view, so a layout
            // without zalnonixPro gets no handler rather than a crash.
            View view = findViewById(R.id.zalnonixPro);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onZalnonixProClicked();
                    }

                }
                );
            }
        }
        {
            // The same null-guarded pattern routes taps on the setting view to settingClicked.
            View view = findViewById(R.id.setting);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        settingClicked();
                    }

                }
                );
            }
        }
        afterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent gets the first chance to supply a view; only a null result falls back to
        // inflation. attachToRoot is false because the fragment manager adds the returned view to
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_transfers, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first, so the parent's own setup finishes before views are bound and
        // afterViews fires.
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Fragment offers no findViewById of its own. This one returns null before onCreateView has
     * stored a view, and also when the id is absent from it.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    /**
     * Creation goes through the builder so the instance is this subclass with its wiring, not a
     * plain TransferFragment.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void afterViews() {
        // Tracing is decided once per call from the log level of the TransferFragment tag. When it
        // is off, start_ stays -1 and is never read.
        boolean tracing = Log.isLoggable("TransferFragment", Log.INFO);
        long start_ = - 1 ;
        if (tracing) {
            start_ = System.currentTimeMillis();
            Log.i("TransferFragment", "Entering [protected void afterViews() ]");
        }
        // finally makes the exit line and duration print even when the parent throws; the
        // exception still propagates to the caller.
        try {
            super.afterViews();
        } finally {
            if (tracing) {
                long duration_ = (System.currentTimeMillis() - start_);
                Log.i("TransferFragment", ((("Exiting [protected void afterViews() ], duration in ms: ")+ duration_)));
            }
        }
    }

    @Override
    public void updateUI() {
        // This is the same tracing wrapper as afterViews, here around updateUI.
        boolean tracing = Log.isLoggable("TransferFragment", Log.INFO);
        long start_ = - 1 ;
        if (tracing) {
            start_ = System.currentTimeMillis();
            Log.i("TransferFragment", "Entering [protected void updateUI() ]");
        }
        try {
            super.updateUI();
        } finally {
            if (tracing) {
                long duration_ = (System.currentTimeMillis() - start_);
                Log.i("TransferFragment", ((("Exiting [protected void updateUI() ], duration in ms: ")+ duration_)));
            }
        }
    }

    @Override
    public void onEventMainThread(SynchronizationStartedEvent synchronizationStartedEvent_) {
        // Tracing wrapper for the synchronization-started event; the parent's handling is
        // unchanged.
        boolean tracing = Log.isLoggable("TransferFragment", Log.INFO);
        long start_ = - 1 ;
        if (tracing) {
            start_ = System.currentTimeMillis();
            Log.i("TransferFragment", "Entering [protected void onEventMainThread(com.zalnonix.android.events.SynchronizationStartedEvent) ]");
        }
        try {
            super.onEventMainThread(synchronizationStartedEvent_);
        } finally {
            if (tracing) {
                long duration_ = (System.currentTimeMillis() - start_);
                Log.i("TransferFragment", ((("Exiting [protected void onEventMainThread(com.zalnonix.android.events.SynchronizationStartedEvent) ], duration in ms: ")+ duration_)));
            }
        }
    }

    @Override
    public void fillAdapter() {
        // Tracing wrapper that runs the parent's fillAdapter on the calling thread.
        boolean tracing = Log.isLoggable("TransferFragment", Log.INFO);
        long start_ = - 1 ;
        if (tracing) {
            start_ = System.currentTimeMillis();
            Log.i("TransferFragment", "Entering [protected void fillAdapter() ]");
        }
        try {
            super.fillAdapter();
        } finally {
            if (tracing) {
                long duration_ = (System.currentTimeMillis() - start_);
                Log.i("TransferFragment", ((("Exiting [protected void fillAdapter() ], duration in ms: ")+ duration_)));
            }
        }
    }

    @Override
    public void fillAdapterInUiThread() {
        // Posting defers the parent call to the Handler's Looper, so this method returns at once
        // and the refill runs later in queue order. Several calls queue several refills.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    boolean tracing = Log.isLoggable("TransferFragment", Log.INFO);
                    long start_ = - 1 ;
                    if (tracing) {
                        start_ = System.currentTimeMillis();
                        Log.i("TransferFragment", "Entering [protected void fillAdapterInUiThread() ]");
                    }
                    try {
                        TransferFragment_.super.fillAdapterInUiThread();
                    } finally {
                        if (tracing) {
                            long duration_ = (System.currentTimeMillis() - start_);
                            Log.i("TransferFragment", ((("Exiting [protected void fillAdapterInUiThread() ], duration in ms: ")+ duration_)));
                        }
                    }
                } catch (RuntimeException e) {
                    // A RuntimeException from the parent is logged under TransferFragment_ and
                    // swallowed, so it does not unwind the Looper thread. The original caller has
                    // already returned and never sees it.
                    Log.e("TransferFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void onEvent(RefreshTransferAdapterEvent refreshTransferAdapterEvent_) {
        // Tracing wrapper for the adapter refresh event; it delegates unchanged.
        boolean tracing = Log.isLoggable("TransferFragment", Log.INFO);
        long start_ = - 1 ;
        if (tracing) {
            start_ = System.currentTimeMillis();
            Log.i("TransferFragment", "Entering [protected void onEvent(com.soltevo.android.transfers.ui.events.RefreshTransferAdapterEvent) ]");
        }
        try {
            super.onEvent(refreshTransferAdapterEvent_);
        } finally {
            if (tracing) {
                long duration_ = (System.currentTimeMillis() - start_);
                Log.i("TransferFragment", ((("Exiting [protected void onEvent(com.soltevo.android.transfers.ui.events.RefreshTransferAdapterEvent) ], duration in ms: ")+ duration_)));
            }
        }
    }

    @Override
    public void onEventMainThread(SynchronizationFinishedEvent synchronizationFinishedEvent_) {
        // Tracing wrapper for the synchronization-finished event.
        boolean tracing = Log.isLoggable("TransferFragment", Log.INFO);
        long start_ = - 1 ;
        if (tracing) {
            start_ = System.currentTimeMillis();
            Log.i("TransferFragment", "Entering [protected void onEventMainThread(com.zalnonix.android.events.SynchronizationFinishedEvent) ]");
        }
        try {
            super.onEventMainThread(synchronizationFinishedEvent_);
        } finally {
            if (tracing) {
                long duration_ = (System.currentTimeMillis() - start_);
                Log.i("TransferFragment", ((("Exiting [protected void onEventMainThread(com.zalnonix.android.events.SynchronizationFinishedEvent) ], duration in ms: ")+ duration_)));
            }
        }
    }

    /**
     * Offers no setters, so the argument Bundle it attaches never receives any entries.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Arguments are set before the fragment is returned, while it is still unattached, which
         * setArguments requires.
         */
        public TransferFragment build() {
            TransferFragment_ fragment_ = new TransferFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
