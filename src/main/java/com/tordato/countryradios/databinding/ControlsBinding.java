/*
 * Holds typed references to the skip and play buttons of the controls layout. inflate puts that
 * layout straight into a required parent and then binds against the parent itself, so rootView is
 * the parent rather than a new view. bind looks up both buttons and fails with the resource name
 * of the one that is missing.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.ActionIds;
import com.tordato.countryradios.LayoutIds;

public final class ControlsBinding implements ViewBinding {
    public final ImageButton playButton;
    public final View rootView;
    public final ImageButton skipButton;

    /**
     * Arguments come in the order skip then play, unlike the field order; swapping them would wire
     * each button to the other's field.
     */
    public ControlsBinding(View view, ImageButton imageButton, ImageButton imageButton2) {
        this.rootView = view;
        this.skipButton = imageButton;
        this.playButton = imageButton2;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public static ControlsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (viewGroup != null) {
            // This two-argument inflate attaches the layout's children to viewGroup, which is why
            // bind is given viewGroup and a null parent is rejected first.
            layoutInflater.inflate(LayoutIds.controls, viewGroup);
            return bind(viewGroup);
        }
        throw new NullPointerException("parent");
    }

    public static ControlsBinding bind(View view) {
        int i = ActionIds.skipButton;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, i);
        if (imageButton != null) {
            i = ActionIds.playButton;
            ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(view, i);
            if (imageButton2 != null) {
                return new ControlsBinding(view, imageButton, imageButton2);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
