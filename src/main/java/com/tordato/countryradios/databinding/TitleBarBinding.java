/*
 * Wraps an inflated title bar with its title text, close button and content frame, offering only
 * bind over a view the caller supplies. The three lookups run in a fixed order, and the first
 * missing child ends the chain with a NullPointerException that names it.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.ActionIds;

public final class TitleBarBinding implements ViewBinding {
    public final FrameLayout contentContainer;
    public final ImageButton closeButton;
    public final RelativeLayout rootView;
    public final TextView titleText;

    /**
     * The view found under ActionIds.actionButton is exposed as closeButton, and the one under
     * ActionIds.contentFrame as contentContainer.
     */
    public TitleBarBinding(RelativeLayout relativeLayout, TextView textView, ImageButton imageButton, FrameLayout frameLayout) {
        this.rootView = relativeLayout;
        this.titleText = textView;
        this.closeButton = imageButton;
        this.contentContainer = frameLayout;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static TitleBarBinding bind(View view) {
        int i = ActionIds.titleText;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
        if (textView != null) {
            i = ActionIds.actionButton;
            ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, i);
            if (imageButton != null) {
                i = ActionIds.contentFrame;
                FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, i);
                if (frameLayout != null) {
                    // The root is cast to RelativeLayout; a different root type fails with a
                    // ClassCastException instead of the missing-view message.
                    return new TitleBarBinding((RelativeLayout) view, textView, imageButton, frameLayout);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
