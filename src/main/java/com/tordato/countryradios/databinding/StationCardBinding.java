/*
 * Binds one station card: a CardView root with a favorite button, a logo, a shaped artwork image,
 * name and genre texts and an info layout. inflate builds the card against a parent that may be
 * null, and bind checks the six children in order. The binding is built only when every child is
 * found, and the first missing one is reported by resource name.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.ActionIds;
import com.tordato.countryradios.LayoutIds;
import com.google.android.material.imageview.ShapeableImageView;

public final class StationCardBinding implements ViewBinding {
    public final ShapeableImageView artworkImage;
    public final ImageButton favoriteButton;
    public final TextView genreText;
    public final LinearLayout infoLayout;
    public final ImageView logoImage;
    public final TextView nameText;
    public final CardView rootView;

    /**
     * Parameters follow bind's lookup order; logoImage takes a plain ImageView while artworkImage
     * needs a ShapeableImageView.
     */
    public StationCardBinding(CardView cardView, ImageButton imageButton, ImageView imageView, ShapeableImageView imageView2, TextView textView, TextView textView2, LinearLayout linearLayout) {
        this.rootView = cardView;
        this.favoriteButton = imageButton;
        this.logoImage = imageView;
        this.artworkImage = imageView2;
        this.nameText = textView;
        this.genreText = textView2;
        this.infoLayout = linearLayout;
    }

    @Override
    public CardView getRoot() {
        return this.rootView;
    }

    public static StationCardBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Passing viewGroup with attachToRoot false gives the card its parent's layout parameters
        // without adding it. Leaving z false lets a container that manages its own children, such
        // as a RecyclerView, attach the card itself.
        View inflate = layoutInflater.inflate(LayoutIds.stationCard, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static StationCardBinding bind(View view) {
        // Each step overwrites i before its lookup, so the final exception names the ID that
        // returned null; for example, a card missing its genre text fails with the resource name
        // of ActionIds.genreText.
        int i = ActionIds.favoriteButton;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, i);
        if (imageButton != null) {
            i = ActionIds.logoImage;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
            if (imageView != null) {
                i = ActionIds.artworkImage;
                ShapeableImageView imageView2 = (ShapeableImageView) ViewBindings.findChildViewById(view, i);
                if (imageView2 != null) {
                    i = ActionIds.nameText;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                    if (textView != null) {
                        i = ActionIds.genreText;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
                        if (textView2 != null) {
                            i = ActionIds.infoLayout;
                            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, i);
                            if (linearLayout != null) {
                                // The root is cast to CardView, so the layout's top element must
                                // be a card.
                                return new StationCardBinding((CardView) view, imageButton, imageView, imageView2, textView, textView2, linearLayout);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
