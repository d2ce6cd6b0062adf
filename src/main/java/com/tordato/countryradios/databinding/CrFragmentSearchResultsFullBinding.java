/*
 * Inflates the full results layout and looks up its back button, list/grid selector, empty message
 * and results list once. A missing view stops inflation with an exception, and the layout's root
 * must be a LinearLayout.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.ListingTypeView;

/** The full list of one kind of search result: back, the list/grid selector, the list and its empty text. */
public final class CrFragmentSearchResultsFullBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final View btnBack;
    public final ListingTypeView listTypeSelector;
    public final TextView tvEmptyMessage;
    public final RecyclerView rvResults;

    private CrFragmentSearchResultsFullBinding(LinearLayout rootView, View btnBack, ListingTypeView listTypeSelector,
                                               TextView tvEmptyMessage, RecyclerView rvResults) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.listTypeSelector = listTypeSelector;
        this.tvEmptyMessage = tvEmptyMessage;
        this.rvResults = rvResults;
    }

    public static CrFragmentSearchResultsFullBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params without attaching. Only attachToParent adds the view,
        // and that needs a non-null parent.
        View view = inflater.inflate(R.layout.cr_fragment_search_results_full, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        // findChildViewById searches below the root, not the root itself, so none of these ids may
        // sit on the root view.
        View btnBack = ViewBindings.findChildViewById(view, R.id.btnBack);
        ListingTypeView listTypeSelector = ViewBindings.findChildViewById(view, R.id.listTypeSelector);
        TextView tvEmptyMessage = ViewBindings.findChildViewById(view, R.id.tvEmptyMessage);
        RecyclerView rvResults = ViewBindings.findChildViewById(view, R.id.rvResults);
        if (btnBack == null || listTypeSelector == null || tvEmptyMessage == null || rvResults == null) {
            throw new NullPointerException("Missing required view in cr_fragment_search_results_full");
        }
        // The cast throws ClassCastException if the layout's root is not a LinearLayout.
        return new CrFragmentSearchResultsFullBinding((LinearLayout) view, btnBack, listTypeSelector, tvEmptyMessage, rvResults);
    }

    /**
     * The return type narrows ViewBinding.getRoot to LinearLayout, so callers get the layout type
     * without a cast.
     */
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
