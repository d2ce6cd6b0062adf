/*
 * Wraps a card layout rooted in a CardView, keeping its cardIcon image and its cardSubtitle and
 * cardTitle text views in final fields. inflate loads the layout, optionally adds it to the
 * parent, and passes it to bind, which resolves each child by ID.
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

import com.tordato.countryradios.ActionIds;
import com.tordato.countryradios.LayoutIds;

public final class ImageTwoTextCardBinding implements ViewBinding {

    public final ImageView cardIcon;

    public final TextView cardSubtitle;

    public final TextView cardTitle;

    public final CardView rootView;

    public ImageTwoTextCardBinding(CardView rootView, ImageView cardIcon, TextView cardSubtitle, TextView cardTitle) {
        this.rootView = rootView;
        this.cardIcon = cardIcon;
        this.cardSubtitle = cardSubtitle;
        this.cardTitle = cardTitle;
    }

    /**
     * Each lookup must succeed before the next one runs. The first null leaves its ID in i and
     * ends the chain at the NullPointerException below. A root that is not a CardView fails at the
     * cast instead.
     */
    public static ImageTwoTextCardBinding bind(View view) {
        int i = ActionIds.cardIcon;
        ImageView cardIcon = (ImageView) ViewBindings.findChildViewById(view, i);
        if (cardIcon != null) {
            i = ActionIds.cardSubtitle;
            TextView cardSubtitle = (TextView) ViewBindings.findChildViewById(view, i);
            if (cardSubtitle != null) {
                i = ActionIds.cardTitle;
                TextView cardTitle = (TextView) ViewBindings.findChildViewById(view, i);
                if (cardTitle != null) {
                    return new ImageTwoTextCardBinding((CardView) view, cardIcon, cardSubtitle, cardTitle);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static ImageTwoTextCardBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(LayoutIds.imageTwoTextCard, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * getRoot narrows ViewBinding's View return type to CardView, so callers get card methods
     * without a cast.
     */
    @Override
    public CardView getRoot() {
        return this.rootView;
    }
}
