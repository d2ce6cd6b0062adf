/*
 * Gives typed access to a CardView card with one icon and one title text view. bind checks that
 * both children exist and stores them with the root, and inflate creates the card before calling
 * bind.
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

public final class ImageTextCardBinding implements ViewBinding {

    public final ImageView itemIcon;

    public final TextView itemTitle;

    public final CardView rootView;

    public ImageTextCardBinding(CardView rootView, ImageView itemIcon, TextView itemTitle) {
        this.rootView = rootView;
        this.itemIcon = itemIcon;
        this.itemTitle = itemTitle;
    }

    /**
     * If itemIcon is missing, the message names itemIcon. If only itemTitle is missing, i was
     * updated first, so the message names itemTitle.
     */
    public static ImageTextCardBinding bind(View view) {
        int i = ActionIds.itemIcon;
        ImageView itemIcon = (ImageView) ViewBindings.findChildViewById(view, i);
        if (itemIcon != null) {
            i = ActionIds.itemTitle;
            TextView itemTitle = (TextView) ViewBindings.findChildViewById(view, i);
            if (itemTitle != null) {
                return new ImageTextCardBinding((CardView) view, itemIcon, itemTitle);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static ImageTextCardBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // viewGroup supplies layout params even when z is false. The card is added to it only when
        // z is true.
        View inflate = layoutInflater.inflate(LayoutIds.imageTextCard, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public CardView getRoot() {
        return this.rootView;
    }
}
