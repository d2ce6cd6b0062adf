/*
 * Inflates the splash layout and exposes its FrameLayout root.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tordato.countryradios.R;

public final class SplashBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private SplashBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent and no attaching, so the root gets no parent layout params; the
        // cast needs the splash layout's root to be a FrameLayout, or it throws
        // ClassCastException.
        return new SplashBinding((FrameLayout) inflater.inflate(R.layout.splash, null, false));
    }
}
