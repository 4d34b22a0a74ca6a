package com.zalnonix.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Subclass of ChooseLocalFoldersFragment that asks for the options menu, looks up the views once
 * the view exists and calls afterViews, runs the media folder search on BackgroundExecutor and
 * posts updateAdapter through a Handler.
 */
public final class ChooseLocalFoldersFragment_
    extends ChooseLocalFoldersFragment
{

    private View contentView_;
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private void init_(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        // All lookups go through contentView_, so they return null unless onCreateView has already
        // run.
        list = ((StickyListHeadersListView) findViewById(R.id.list));
        progressbar = ((ProgressBar) findViewById(R.id.progressbar));
        worker = findViewById(R.id.worker);
        // Called last so that afterViews sees every field already in place.
        afterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is kept. The layout is inflated only when it returns
        // null, with attachToRoot false so the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_choose_local_folders, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Returns null instead of throwing when called before onCreateView.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_local_folders, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void searchMediaFoldersInBackground() {
        // Runs asynchronously, so afterViews returns before the search starts. A RuntimeException
        // is only logged.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ChooseLocalFoldersFragment_.super.searchMediaFoldersInBackground();
                } catch (RuntimeException e) {
                    Log.e("ChooseLocalFoldersFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void updateAdapter(final List<FolderRecord> mediaFolders) {
        // The call returns at once and the work runs later on the main thread. A
        // RuntimeException is logged and swallowed so it cannot reach the looper.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ChooseLocalFoldersFragment_.super.updateAdapter(mediaFolders);
                } catch (RuntimeException e) {
                    Log.e("ChooseLocalFoldersFragment_", "A runtime exception was thrown while executing code in a runnable", e);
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

        public ChooseLocalFoldersFragment build() {
            ChooseLocalFoldersFragment_ fragment_ = new ChooseLocalFoldersFragment_();
            // args_ is always an empty Bundle, because the builder has no setters.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
