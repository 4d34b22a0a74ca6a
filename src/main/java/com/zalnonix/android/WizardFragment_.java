/*
 * Sets up the wizard fragment's view and state around WizardFragment's own logic. Saved step flags
 * and ids are read back in onCreate and written out in onSaveInstanceState under the same five
 * keys. onCreateView stores the root view in contentView_, and the local findViewById searches
 * only that root. onViewCreated then binds the fields and click listeners from it, so every lookup
 * depends on onCreateView having run first.
 */
package com.zalnonix.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Subclass of WizardFragment that restores and saves the step state, looks up the views and click
 * listeners once the view exists, and posts the step animations through a Handler.
 */
public final class WizardFragment_
    extends WizardFragment
{

    /**
     * Root of this fragment's layout, set in onCreateView; while it is null, findViewById returns
     * null for every id.
     */
    private View contentView_;
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate, so the step flags are in place before onStart reads
        // them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Called only from onViewCreated, after contentView_ is set. Any id the layout lacks leaves
     * its field null rather than failing.
     */
    private void afterSetContentView_() {
        containerStep1 = findViewById(R.id.containerStep1);
        containerStep2 = findViewById(R.id.containerStep2);
        containerStep3 = findViewById(R.id.containerStep3);
        step1Image = findViewById(R.id.step1Image);
        step2Image = findViewById(R.id.step2Image);
        step3Image = findViewById(R.id.step3Image);
        // The cast throws ClassCastException if the view with this id is not a Button.
        btnCompleteSetup = ((Button) findViewById(R.id.btnCompleteSetup));
        {
            View view = findViewById(R.id.btnCompleteSetup);
            // Each listener is attached only when the layout contains its id.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        completeSetupClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.containerStep1);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        step1Clicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.containerStep2);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        step2Clicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.containerStep3);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        step3Clicked();
                    }

                }
                );
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from WizardFragment wins; only otherwise is fragment_wizard inflated,
        // with attachToRoot false.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_wizard, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Super runs first, so WizardFragment.onViewCreated cannot rely on the fields being bound
        // to this view yet.
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Searches the stored root only; returns null both before onCreateView and for ids absent from
     * the layout.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // These keys must match those read in restoreSavedInstanceState_. A mismatch fails
        // silently, because a missing key reads back as the type default.
        bundle_.putBoolean("step1Done", step1Done);
        bundle_.putBoolean("step2Done", step2Done);
        bundle_.putBoolean("step3Done", step3Done);
        bundle_.putLong("lastAccountId", lastAccountId);
        bundle_.putLong("lastRemoteId", lastRemoteId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Nothing to restore on a first start: the fields keep their declared defaults.
        if (savedInstanceState == null) {
            return ;
        }
        // A key absent from the bundle yields false or 0L. For example, a bundle lacking
        // "lastRemoteId" restores lastRemoteId as 0.
        step1Done = savedInstanceState.getBoolean("step1Done");
        step2Done = savedInstanceState.getBoolean("step2Done");
        step3Done = savedInstanceState.getBoolean("step3Done");
        lastAccountId = savedInstanceState.getLong("lastAccountId");
        lastRemoteId = savedInstanceState.getLong("lastRemoteId");
    }

    /**
     * The builder takes no arguments, so build always yields a fragment with an empty arguments
     * Bundle.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void animateDone(final View view) {
        // The call returns at once and the animation starts later on the main thread. A
        // RuntimeException is logged and swallowed so it cannot reach the looper.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // The qualified super call reaches WizardFragment's animation. A plain
                    // animateDone(view) would hit this override and post again instead of
                    // animating.
                    WizardFragment_.super.animateDone(view);
                } catch (RuntimeException e) {
                    Log.e("WizardFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void animateUndone(final View view) {
        // Same deferral as animateDone: the undo animation runs later on the main thread, and
        // RuntimeExceptions are only logged.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    WizardFragment_.super.animateUndone(view);
                } catch (RuntimeException e) {
                    Log.e("WizardFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public WizardFragment build() {
            // Built as the subclass so that layout inflation, view binding and state saving take
            // place, then returned as the base type.
            WizardFragment_ fragment_ = new WizardFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
