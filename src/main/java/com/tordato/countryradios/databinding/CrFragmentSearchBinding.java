/*
 * Inflates the search screen layout and holds its root, toolbar and progress views. The lookups
 * happen once, in inflate, so the fields stay fixed for the life of the binding.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.SearchDynamicHeaderView;

/** The search screen: its toolbar and progress; the result sections are filled by child fragments. */
public final class CrFragmentSearchBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final SearchDynamicHeaderView toolbar;
    public final View progressBar;

    private CrFragmentSearchBinding(LinearLayout rootView, SearchDynamicHeaderView toolbar, View progressBar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.progressBar = progressBar;
    }

    public static CrFragmentSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but without attaching lets the parent's layout params apply.
        // The view is added by hand only when attachToParent asks for it, and then parent must not
        // be null.
        View view = inflater.inflate(R.layout.cr_fragment_search, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        SearchDynamicHeaderView toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
        View progressBar = ViewBindings.findChildViewById(view, R.id.progressBar);
        // A layout that lacks either id fails here, at inflate time, rather than later at first
        // use.
        if (toolbar == null || progressBar == null) {
            throw new NullPointerException("Missing required view in cr_fragment_search");
        }
        return new CrFragmentSearchBinding((LinearLayout) view, toolbar, progressBar);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
