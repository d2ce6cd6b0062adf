/*
 * Wraps a search bar that is already inflated, exposing its text field, clear button and results
 * frame; only bind is offered, so the caller supplies the view. Lookups run in the order field,
 * clear button, content frame. The first one missing stops the chain and raises a
 * NullPointerException carrying that view's resource name.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.ActionIds;

public final class SearchBarBinding implements ViewBinding {
    public final ImageButton clearButton;
    public final FrameLayout resultsContainer;
    public final RelativeLayout rootView;
    public final EditText searchField;

    public SearchBarBinding(RelativeLayout relativeLayout, EditText editText, ImageButton imageButton, FrameLayout frameLayout) {
        this.rootView = relativeLayout;
        this.searchField = editText;
        this.clearButton = imageButton;
        this.resultsContainer = frameLayout;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static SearchBarBinding bind(View view) {
        int i = ActionIds.searchField;
        EditText editText = (EditText) ViewBindings.findChildViewById(view, i);
        if (editText != null) {
            i = ActionIds.clearButton;
            ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, i);
            if (imageButton != null) {
                i = ActionIds.contentFrame;
                FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, i);
                if (frameLayout != null) {
                    // The root must be a RelativeLayout, and the frame found under
                    // ActionIds.contentFrame is exposed as resultsContainer.
                    return new SearchBarBinding((RelativeLayout) view, editText, imageButton, frameLayout);
                }
            }
        }
        // Reached only when a lookup failed; getResourceName turns the int ID in i into a readable
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
