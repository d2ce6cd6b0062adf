/*
 * Thin static wrappers over ViewUtils for adding, detaching and resetting views and for handling
 * insets, plus helpers for view ids and layout parameters.
 */
package io.bidmachine.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import kotlin.Unit;

public final class ViewFacade {

    public static final ViewFacade instance = new ViewFacade();

    public static final void addView(ViewGroup viewGroup, View view) {
        // Passes null layout parameters, leaving the choice to ViewUtils.addView.
        addViewWithParams(viewGroup, view, null);
    }

    /**
     * Both width and height fill the parent.
     */
    public static final ViewGroup.LayoutParams createMatchParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static final void addViewWithParams(ViewGroup viewGroup, View view, ViewGroup.LayoutParams layoutParams) {
        ViewUtils.addView(viewGroup, view, layoutParams);
    }

    public static final View findRoot(View view) {
        return ViewUtils.findRoot(view);
    }

    public static final Unit resetView(View view) {
        return ViewUtils.reset(view);
    }

    public static final void detachView(View view) {
        ViewUtils.detach(view);
    }

    public static final boolean isZero(int value) {
        return value == 0;
    }

    public static final int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Combines the system bar and display cutout inset types into one bit mask before passing it
     * to ViewUtils.applyInsets.
     */
    public static final void applySystemBarInsets(View view) {
        applyInsetTypes(view, WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
    }

    public static final void applyInsetTypes(View view, int typeMask) {
        ViewUtils.applyInsets(view, typeMask);
    }

    public static final void updateInsets(View view) {
        ViewUtils.updateInsets(view);
    }

}
