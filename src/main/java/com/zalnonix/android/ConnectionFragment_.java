/*
 * Carries showSuccessScreen from FragmentBuilder_ through the arguments Bundle into the fragment's
 * field, then wires the inflated view to the superclass's handlers. The steps run in lifecycle
 * order: onCreate applies the argument, onCreateView records the content view, and onViewCreated
 * performs the lookups that depend on it.
 */
package com.zalnonix.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Subclass of ConnectionFragment that reads the fragment argument before onCreate, and looks up
 * the views, the item click and the click listeners once the view exists, then calls afterViews.
 */
public final class ConnectionFragment_
    extends ConnectionFragment
{

    /**
     * Null until onCreateView runs; findViewById returns null while it is.
     */
    private View contentView_;

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first so that superclass code in onCreate already sees showSuccessScreen taken from
        // the arguments.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        list = ((ListView) findViewById(R.id.list));
        // Either field stays null when the layout has no view with that id.
        dialog = findViewById(R.id.dialog);
        {
            // The same list view, fetched again as an AdapterView so the item click listener can
            // be set on it.
            AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.list));
            // The click position is passed straight to itemClicked.
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        itemClicked(position);
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.btnYes);
            // Each listener is attached only when the layout contains its id.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        buttonYesClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.btnNo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        buttonNoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.add);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        addClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.done);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        doneClicked();
                    }

                }
                );
            }
        }
        // Called only after every field and listener above is set, so afterViews can rely on them.
        afterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the layout here is inflated only when it returns
        // null, with attachToRoot false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_connection, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the lookups act on the finished view hierarchy.
        afterSetContentView_();
    }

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
            // containsKey separates an absent key from a stored false, which getBoolean would
            // report the same way.
            if (args_.containsKey("showSuccessScreen")) {
                showSuccessScreen = args_.getBoolean("showSuccessScreen");
            }
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Each call creates a new ConnectionFragment_, so the lifecycle overrides above apply to
         * the fragment it returns.
         */
        public ConnectionFragment build() {
            ConnectionFragment_ fragment_ = new ConnectionFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        /**
         * Returns this for chaining: builder().showSuccessScreen(true).build() yields a fragment
         * whose onCreate sets showSuccessScreen to true.
         */
        public ConnectionFragment_.FragmentBuilder_ showSuccessScreen(boolean showSuccessScreen) {
            args_.putBoolean("showSuccessScreen", showSuccessScreen);
            return this;
        }

    }

}
