/*
 * Binds a CardView-rooted card with an icon and two text views to final fields, so callers reach
 * itemIcon, itemSubtitle and itemTitle without lookups. inflate produces the view and bind
 * resolves its children. The binding holds the same view objects the layout created.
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

public final class ImageDoubleTextCardBinding implements ViewBinding {

    public final ImageView itemIcon;

    public final TextView itemSubtitle;

    public final TextView itemTitle;

    public final CardView rootView;

    public ImageDoubleTextCardBinding(CardView rootView, ImageView itemIcon, TextView itemSubtitle, TextView itemTitle) {
        this.rootView = rootView;
        this.itemIcon = itemIcon;
        this.itemSubtitle = itemSubtitle;
        this.itemTitle = itemTitle;
    }

    /**
     * Lookups run itemIcon, then itemSubtitle, then itemTitle. On the first null, i still holds
     * that ID, and the NullPointerException names it through getResourceName.
     */
    public static ImageDoubleTextCardBinding bind(View view) {
        int i = ActionIds.itemIcon;
        ImageView itemIcon = (ImageView) ViewBindings.findChildViewById(view, i);
        if (itemIcon != null) {
            i = ActionIds.itemSubtitle;
            TextView itemSubtitle = (TextView) ViewBindings.findChildViewById(view, i);
            if (itemSubtitle != null) {
                i = ActionIds.itemTitle;
                TextView itemTitle = (TextView) ViewBindings.findChildViewById(view, i);
                if (itemTitle != null) {
                    return new ImageDoubleTextCardBinding((CardView) view, itemIcon, itemSubtitle, itemTitle);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * If z is true, the new card is added to viewGroup after inflation, so a null viewGroup then
     * throws. With z false, the caller must attach the card.
     */
    public static ImageDoubleTextCardBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(LayoutIds.imageDoubleTextCard, viewGroup, false);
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
