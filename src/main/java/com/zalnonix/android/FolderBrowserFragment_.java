package com.zalnonix.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.soltevo.android.database.dao.RemoteEntry;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import java.util.List;

/**
 * Subclass of FolderBrowserFragment that reads the fragment arguments and asks for the options
 * menu before onCreate, looks up the views and click listener once the view exists, runs
 * loadChildrenInBackground on BackgroundExecutor and posts the UI-thread methods through a
 * Handler.
 */
public final class FolderBrowserFragment_
    extends FolderBrowserFragment
{

    private View contentView_;
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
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
        footer = findViewById(R.id.footer);
        progressbar = ((ProgressBar) findViewById(R.id.progressbar));
        worker = findViewById(R.id.worker);
        empty = findViewById(R.id.empty);
        {
            View view = findViewById(R.id.done);
            // The listener is attached only when the layout contains this id.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        useFolderClicked();
                    }

                }
                );
            }
        }
        // Called last so that afterViews sees every field and listener already in place.
        afterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is kept. The layout is inflated only when it returns
        // null, with attachToRoot false so the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_folder_browser, container, false);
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

    private void injectFragmentArguments_() {
        // A missing argument keeps the field's declared default.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("parentId")) {
                parentId = args_.getLong("parentId");
            }
            if (args_.containsKey("depth")) {
                depth = args_.getLong("depth");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_folder_browser, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance; unknown items return false.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_create_folder) {
            createFolderClicked();
            return true;
        }
        if (itemId_ == R.id.action_refresh) {
            refreshClicked();
            return true;
        }
        return false;
    }

    @Override
    public void loadChildrenInBackground() {
        // Runs asynchronously, so the caller returns before the listing starts. A
        // RuntimeException is only logged.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    FolderBrowserFragment_.super.loadChildrenInBackground();
                } catch (RuntimeException e) {
                    Log.e("FolderBrowserFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void updateAdapter(final List<RemoteEntry> children) {
        // The call returns at once and the work runs later on the main thread. A
        // RuntimeException is logged and swallowed so it cannot reach the looper.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    FolderBrowserFragment_.super.updateAdapter(children);
                } catch (RuntimeException e) {
                    Log.e("FolderBrowserFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void loadChildrenFromDatabase() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    FolderBrowserFragment_.super.loadChildrenFromDatabase();
                } catch (RuntimeException e) {
                    Log.e("FolderBrowserFragment_", "A runtime exception was thrown while executing code in a runnable", e);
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

        public FolderBrowserFragment build() {
            FolderBrowserFragment_ fragment_ = new FolderBrowserFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public FolderBrowserFragment_.FragmentBuilder_ parentId(long parentId) {
            args_.putLong("parentId", parentId);
            return this;
        }

        public FolderBrowserFragment_.FragmentBuilder_ depth(long depth) {
            args_.putLong("depth", depth);
            return this;
        }

    }

}
