/*
 * Binds a card layout whose root is a CardView to typed references for its action button and three
 * text views. inflate builds the view from the layout and hands it to bind, which finds each child
 * by ID and fills the final fields once. getRoot returns the card.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.ActionIds;
import com.tordato.countryradios.LayoutIds;

public final class ImageButtonThreeTextCardBinding implements ViewBinding {

    public final ImageButton btnAction;

    public final TextView textDescription;

    public final TextView textSubtitle;

    public final TextView textTitle;

    public final CardView rootView;

    public ImageButtonThreeTextCardBinding(CardView rootView, ImageButton btnAction, TextView textDescription, TextView textSubtitle, TextView textTitle) {
        this.rootView = rootView;
        this.btnAction = btnAction;
        this.textDescription = textDescription;
        this.textSubtitle = textSubtitle;
        this.textTitle = textTitle;
    }

    /**
     * Children are looked up in the order btnAction, textDescription, textSubtitle, textTitle. i
     * always holds the ID just tried, so the thrown message names the first missing one; for
     * example, it names textSubtitle when the first two are found. The root cast throws
     * ClassCastException if the view is not a CardView.
     */
    public static ImageButtonThreeTextCardBinding bind(View view) {
        int i = ActionIds.btnAction;
        ImageButton btnAction = (ImageButton) ViewBindings.findChildViewById(view, i);
        if (btnAction != null) {
            i = ActionIds.textDescription;
            TextView textDescription = (TextView) ViewBindings.findChildViewById(view, i);
            if (textDescription != null) {
                i = ActionIds.textSubtitle;
                TextView textSubtitle = (TextView) ViewBindings.findChildViewById(view, i);
                if (textSubtitle != null) {
                    i = ActionIds.textTitle;
                    TextView textTitle = (TextView) ViewBindings.findChildViewById(view, i);
                    if (textTitle != null) {
                        return new ImageButtonThreeTextCardBinding((CardView) view, btnAction, textDescription, textSubtitle, textTitle);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static ImageButtonThreeTextCardBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // The view is inflated with attachToRoot false, so it still takes layout params from
        // viewGroup, and z alone decides whether it is added. When z is true, viewGroup must not
        // be null.
        View inflate = layoutInflater.inflate(LayoutIds.imageButtonThreeTextCard, viewGroup, false);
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
