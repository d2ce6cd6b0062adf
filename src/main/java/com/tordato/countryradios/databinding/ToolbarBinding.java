/*
 * Binds the toolbar layout, a RelativeLayout with back, settings and favorites buttons, a header
 * layout, a ListingTypeView and an included title bar, to final fields. bind resolves the direct
 * children by ID and then hands the title bar's view to TitleBarBinding.bind, so the nested
 * binding comes from the same view tree. inflate creates the layout and calls bind.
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

public final class ToolbarBinding implements ViewBinding {

    public final ImageButton btnFavorites;

    public final TitleBarBinding titleBar;

    public final AppCompatImageButton btnSettings;

    public final LinearLayout layoutHeader;

    public final ListingTypeView listingType;

    public final RelativeLayout rootView;

    public final ImageButton btnBack;

    /**
     * btnBack and btnFavorites are both ImageButton, so their positions here must match the call
     * in bind. Swapping them would still compile.
     */
    public ToolbarBinding(RelativeLayout rootView, ImageButton btnBack, AppCompatImageButton btnSettings, ImageButton btnFavorites, LinearLayout layoutHeader, ListingTypeView listingType, TitleBarBinding titleBar) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnSettings = btnSettings;
        this.btnFavorites = btnFavorites;
        this.layoutHeader = layoutHeader;
        this.listingType = listingType;
        this.titleBar = titleBar;
    }

    public static ToolbarBinding bind(View view) {
        View titleBarView;
        int i = ActionIds.btnBack;
        ImageButton btnBack = (ImageButton) ViewBindings.findChildViewById(view, i);
        if (btnBack != null) {
            i = ActionIds.btnSettings;
            AppCompatImageButton btnSettings = (AppCompatImageButton) ViewBindings.findChildViewById(view, i);
            if (btnSettings != null) {
                i = ActionIds.btnFavorites;
                ImageButton btnFavorites = (ImageButton) ViewBindings.findChildViewById(view, i);
                if (btnFavorites != null) {
                    i = ActionIds.layoutHeader;
                    LinearLayout layoutHeader = (LinearLayout) ViewBindings.findChildViewById(view, i);
                    if (layoutHeader != null) {
                        i = ActionIds.listingType;
                        ListingTypeView listingType = (ListingTypeView) ViewBindings.findChildViewById(view, i);
                        // i is reassigned inside the condition just before the titleBar lookup.
                        // When listingType is found but titleBar is not, the message names
                        // titleBar. When listingType is missing, the && short-circuits, the
                        // assignment is skipped, and the message names listingType.
                        if (listingType != null && (titleBarView = ViewBindings.findChildViewById(view, (i = ActionIds.titleBar))) != null) {
                            // The included title bar is bound through its own binding class rather
                            // than stored as a raw View.
                            return new ToolbarBinding((RelativeLayout) view, btnBack, btnSettings, btnFavorites, layoutHeader, listingType, TitleBarBinding.bind(titleBarView));
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static ToolbarBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(LayoutIds.toolbar, viewGroup, false);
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
