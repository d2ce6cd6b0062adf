/*
 * Inflates or binds the list row layout and holds its artwork, title, subtitle and favourite
 * button. inflate hands off to bind, so a view inflated elsewhere can be wrapped the same way. The
 * views are found once, so callers reuse these fields instead of searching the tree on every
 * update.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

/** A list row of a station or podcast: its artwork, title, subtitle and favourite button. */
public final class ItemPodcastBinding implements ViewBinding {
    public final CardView rootView;
    public final ImageView image;
    public final TextView title;
    public final TextView subtitle;
    public final ImageButton favoriteButton;

    private ItemPodcastBinding(CardView rootView, ImageView image, TextView title, TextView subtitle, ImageButton favoriteButton) {
        this.rootView = rootView;
        this.image = image;
        this.title = title;
        this.subtitle = subtitle;
        this.favoriteButton = favoriteButton;
    }

    public static ItemPodcastBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.item_podcast, parent, false);
        // attachToParent set to true needs a non-null parent. Set to false, it leaves adding the
        // view to the caller, such as a RecyclerView.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The view must be a CardView with all four ids below it. A missing id throws
     * NullPointerException, and any other root type throws ClassCastException.
     */
    public static ItemPodcastBinding bind(View view) {
        ImageView image = ViewBindings.findChildViewById(view, R.id.image);
        TextView title = ViewBindings.findChildViewById(view, R.id.title);
        TextView subtitle = ViewBindings.findChildViewById(view, R.id.subtitle);
        ImageButton favoriteButton = ViewBindings.findChildViewById(view, R.id.favoriteButton);
        if (image == null || title == null || subtitle == null || favoriteButton == null) {
            throw new NullPointerException("Missing required view in item_podcast");
        }
        return new ItemPodcastBinding((CardView) view, image, title, subtitle, favoriteButton);
    }

    @Override
    public CardView getRoot() {
        return rootView;
    }
}
