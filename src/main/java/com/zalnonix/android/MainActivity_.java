package com.zalnonix.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclass of MainActivity that sets the annotated layout in onCreate, then looks up the views
 * and click listener and calls afterViews once the content view is set.
 */
public final class MainActivity_
    extends MainActivity
{

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    private void afterSetContentView_() {
        thanks = findViewById(R.id.thanks);
        {
            View view = findViewById(R.id.zalnonixPro);
            // The listener is attached only when the layout contains this id.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        btnAwesomeClicked();
                    }

                }
                );
            }
        }
        // Called last so that afterViews sees every field and listener already in place.
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ {

        private final Intent intent_;

        public IntentBuilder_(Context context) {
            // The explicit Intent names MainActivity_, so the subclass that sets the layout runs.
            intent_ = new Intent(context, MainActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

    }

}
