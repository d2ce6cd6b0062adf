/*
 * Remembers where a view sat in its parent so it can be put back later. save records a weak parent
 * reference, the layout parameters and the child index without removing the view. restore re-adds
 * the view at that spot and then resets all state through clear.
 */
package io.bidmachine.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

public final class ViewPlaceholder {

    public WeakReference<ViewGroup> parentRef;
    public ViewGroup.LayoutParams layoutParams;
    public int index = -1;

    public final void clear() {
        if (parentRef != null) {
            parentRef.clear();
        }
        parentRef = null;
        layoutParams = null;
        index = -1;
    }

    /**
     * If nothing was saved or the parent was collected, the view is not added, but the saved state
     * is cleared either way.
     */
    public final void restore(View view) {
        if (parentRef != null) {
            final ViewGroup parent = parentRef.get();
            if (parent != null) {
                ViewUtils.addViewAt(parent, view, index, layoutParams);
            }
        }
        clear();
    }

    public final void save(View view) {
        final ViewParent viewParent = view.getParent();
        final ViewGroup parent = viewParent instanceof ViewGroup ? (ViewGroup) viewParent : null;
        // A view without a ViewGroup parent leaves any earlier saved state unchanged.
        if (parent == null) {
            return;
        }
        parentRef = new WeakReference<>(parent);
        layoutParams = view.getLayoutParams();
        index = parent.indexOfChild(view);
    }

}
