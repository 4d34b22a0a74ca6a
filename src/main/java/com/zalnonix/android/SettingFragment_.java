package com.zalnonix.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclass of SettingFragment that inflates the annotated layout. The base class builds the
 * settings list once the view exists.
 */
public final class SettingFragment_
    extends SettingFragment
{

    private View contentView_;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is kept; otherwise the annotated layout is inflated
        // with attachToRoot false so the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_setting, container, false);
        }
        return contentView_;
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public SettingFragment build() {
            SettingFragment_ fragment_ = new SettingFragment_();
            // args_ is always an empty Bundle, because the builder has no setters.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
