/*
 * Inflates or binds the grid card layout and holds its artwork and title. inflate hands off to
 * bind, so either route checks the same views.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

/** A grid card of a station or podcast: its artwork and title. */
public final class ItemRadioBinding implements ViewBinding {
    public final CardView rootView;
    public final ImageView image;
    public final TextView title;

    private ItemRadioBinding(CardView rootView, ImageView image, TextView title) {
        this.rootView = rootView;
        this.image = image;
        this.title = title;
    }

    public static ItemRadioBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.item_radio, parent, false);
        // The view is added to the parent only on request, so list adapters can pass false and let
        // RecyclerView attach the card.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Expects a CardView root with the image and title ids beneath it. Without both, it throws
     * NullPointerException, and any other root type gives ClassCastException.
     */
    public static ItemRadioBinding bind(View view) {
        ImageView image = ViewBindings.findChildViewById(view, R.id.image);
        TextView title = ViewBindings.findChildViewById(view, R.id.title);
        if (image == null || title == null) {
            throw new NullPointerException("Missing required view in item_radio");
        }
        return new ItemRadioBinding((CardView) view, image, title);
    }

    @Override
    public CardView getRoot() {
        return rootView;
    }
}
