/*
 * Binds the listing screen layout: a ConstraintLayout root holding back and menu buttons, a
 * listing type selector, a title, a container, a progress bar, a recycler list and an empty-state
 * text. inflate creates the layout, attaches it when asked, and hands it to bind. bind finds each
 * child by ID in a fixed order and builds the binding only when all eight are present.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.ActionIds;
import com.tordato.countryradios.LayoutIds;
import com.tordato.countryradios.base.customviews.ListingTypeView;

public final class ListingScreenBinding implements ViewBinding {
    public final ImageButton backButton;
    public final LinearLayout container;
    public final TextView emptyText;
    public final ConstraintLayout root;
    public final RecyclerView recyclerView;
    public final ListingTypeView listingView;
    public final ProgressBar progressBar;
    public final ImageButton menuButton;
    public final TextView titleText;

    /**
     * Parameters arrive in bind's lookup order, which differs from the field order; the view found
     * under ActionIds.actionButton becomes menuButton and the one under ActionIds.listingTitle
     * becomes titleText.
     */
    public ListingScreenBinding(ConstraintLayout constraintLayout, ImageButton imageButton, ListingTypeView listingTypeView, ImageButton imageButton2, TextView textView, LinearLayout linearLayout, ProgressBar progressBar, RecyclerView recyclerView, TextView textView2) {
        this.root = constraintLayout;
        this.backButton = imageButton;
        this.listingView = listingTypeView;
        this.menuButton = imageButton2;
        this.titleText = textView;
        this.container = linearLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.emptyText = textView2;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.root;
    }

    public static ListingScreenBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflating with the parent but attachToRoot false lets the parent's layout parameters
        // apply to the new root and leaves attaching to the z flag; with z true the view is added
        // exactly once, by addView.
        View inflate = layoutInflater.inflate(LayoutIds.listingScreen, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ListingScreenBinding bind(View view) {
        // i always holds the ID most recently looked up, so when any lookup returns null the
        // exception below names that view; for example, if the progress bar is absent, i equals
        // ActionIds.progressBar when the chain falls through.
        int i = ActionIds.backButton;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, i);
        if (imageButton != null) {
            i = ActionIds.listingType;
            ListingTypeView listingTypeView = (ListingTypeView) ViewBindings.findChildViewById(view, i);
            if (listingTypeView != null) {
                i = ActionIds.actionButton;
                ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(view, i);
                if (imageButton2 != null) {
                    i = ActionIds.listingTitle;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                    if (textView != null) {
                        i = ActionIds.listingContainer;
                        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, i);
                        if (linearLayout != null) {
                            i = ActionIds.progressBar;
                            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, i);
                            if (progressBar != null) {
                                i = ActionIds.recyclerView;
                                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, i);
                                if (recyclerView != null) {
                                    i = ActionIds.emptyText;
                                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
                                    if (textView2 != null) {
                                        // The root is cast to ConstraintLayout, so bind accepts
                                        // only a view whose root has that type; any other root
                                        // fails here with a ClassCastException rather than the
                                        // missing-view error.
                                        return new ListingScreenBinding((ConstraintLayout) view, imageButton, listingTypeView, imageButton2, textView, linearLayout, progressBar, recyclerView, textView2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
