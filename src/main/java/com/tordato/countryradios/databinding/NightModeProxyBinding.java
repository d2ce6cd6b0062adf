/*
 * Inflates the night mode proxy layout with no parent and wraps its FrameLayout root. With no
 * parent, the root's layout_ attributes are not turned into layout params, so whatever adds the
 * view must supply them.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tordato.countryradios.R;

public final class NightModeProxyBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private NightModeProxyBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NightModeProxyBinding inflate(@NonNull LayoutInflater inflater) {
        return new NightModeProxyBinding((FrameLayout) inflater.inflate(R.layout.night_mode_proxy, null, false));
    }
}
