/*
 * Inflates the tile layout and holds its FrameLayout root together with its image and title
 * children, found by id once at inflate time.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tordato.countryradios.R;

public final class TileBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ImageView image;
    @NonNull
    public final TextView title;

    private TileBinding(@NonNull FrameLayout rootView, @NonNull ImageView image, @NonNull TextView title) {
        this.rootView = rootView;
        this.image = image;
        this.title = title;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation itself never attaches; the view is added afterwards only when attachToParent
        // is true, so parent must then be non-null, while a null parent with false just yields a
        // detached tile.
        View root = inflater.inflate(R.layout.tile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new TileBinding((FrameLayout) root, root.findViewById(R.id.image), root.findViewById(R.id.title));
    }
}
