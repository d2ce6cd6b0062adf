package io.bidmachine.util;

import android.graphics.Insets;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import kotlin.Unit;

/**
 * Adds, detaches and pads views.
 */
public abstract class ViewUtils {

    public static void addView(ViewGroup parent, View view, ViewGroup.LayoutParams layoutParams) {
        addViewAt(parent, view, -1, layoutParams);
    }

    /**
     * The view leaves its current parent first. An index of -1 adds it at the end.
     */
    public static void addViewAt(ViewGroup parent, View view, int index, ViewGroup.LayoutParams layoutParams) {
        detach(view);
        if (layoutParams != null) {
            parent.addView(view, index, layoutParams);
        } else {
            parent.addView(view, index);
        }
    }

    public static View findRoot(View view) {
        View root = view;
        while (root.getParent() instanceof View) {
            root = (View) root.getParent();
        }
        return root;
    }

    /**
     * Clears alpha, translation, scale and rotation. Null when there is no view.
     */
    public static Unit reset(View view) {
        if (view == null) {
            return null;
        }
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setRotation(0f);
        return Unit.INSTANCE;
    }

    public static void detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Pads the view by the insets of the given types each time insets are applied.
     */
    public static void applyInsets(View view, int typeMask) {
        view.setOnApplyWindowInsetsListener((v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(typeMask);
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });
    }

    public static void updateInsets(View view) {
        view.requestApplyInsets();
    }
}
