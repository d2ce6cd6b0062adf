/*
 * Binds the search toolbar layout to final fields, covering the same views as ToolbarBinding
 * except the favorites button. bind finds btnBack, btnSettings, layoutHeader and listingType in
 * that order, then binds the included title bar through TitleBarBinding. inflate feeds a newly
 * inflated view to bind.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.ActionIds;
import com.tordato.countryradios.LayoutIds;
import com.tordato.countryradios.base.customviews.ListingTypeView;

public final class ToolbarSearchBinding implements ViewBinding {

    /**
     * This field holds a nested binding, not a View. Its own root is the included title bar view.
     */
    public final TitleBarBinding titleBar;

    public final AppCompatImageButton btnSettings;

    public final LinearLayout layoutHeader;

    public final ListingTypeView listingType;

    public final RelativeLayout rootView;

    public final ImageButton btnBack;

    public ToolbarSearchBinding(RelativeLayout rootView, ImageButton btnBack, AppCompatImageButton btnSettings, LinearLayout layoutHeader, ListingTypeView listingType, TitleBarBinding titleBar) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnSettings = btnSettings;
        this.layoutHeader = layoutHeader;
        this.listingType = listingType;
        this.titleBar = titleBar;
    }

    public static ToolbarSearchBinding bind(View view) {
        View titleBarView;
        int i = ActionIds.btnBack;
        ImageButton btnBack = (ImageButton) ViewBindings.findChildViewById(view, i);
        if (btnBack != null) {
            i = ActionIds.btnSettings;
            AppCompatImageButton btnSettings = (AppCompatImageButton) ViewBindings.findChildViewById(view, i);
            if (btnSettings != null) {
                i = ActionIds.layoutHeader;
                LinearLayout layoutHeader = (LinearLayout) ViewBindings.findChildViewById(view, i);
                if (layoutHeader != null) {
                    i = ActionIds.listingType;
                    ListingTypeView listingType = (ListingTypeView) ViewBindings.findChildViewById(view, i);
                    // The assignment to i sits after the &&, so it runs only when listingType was
                    // found. That keeps the error message naming whichever of listingType or
                    // titleBar is actually missing.
                    if (listingType != null && (titleBarView = ViewBindings.findChildViewById(view, (i = ActionIds.titleBar))) != null) {
                        return new ToolbarSearchBinding((RelativeLayout) view, btnBack, btnSettings, layoutHeader, listingType, TitleBarBinding.bind(titleBarView));
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * The layout is inflated without attaching it, and it is added to viewGroup only when z is
     * true; viewGroup must then be non-null.
     */
    public static ToolbarSearchBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(LayoutIds.toolbarSearch, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
