/*
 * Hosts an ExpandableView full screen. On create it takes the view from ExpandActivityLauncher,
 * records the view's place, and moves it into this activity's container. If no view is held, it
 * finishes at once. On destroy it puts the view back, marks it collapsed, and clears the
 * launcher's reference.
 */
package io.bidmachine.rendering.ad.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import io.bidmachine.rendering.LayoutIds;
import io.bidmachine.rendering.R;
import io.bidmachine.rendering.ViewIds;
import io.bidmachine.util.ViewFacade;
import io.bidmachine.util.ViewPlaceholder;
import io.bidmachine.util.ViewUtils;

/**
 * Shows the view that ExpandActivityLauncher holds full screen, with a close button; on close the
 * view goes back to its slot.
 */
public class ExpandActivity extends Activity {

    public final ViewPlaceholder placeholder = new ViewPlaceholder();
    public ExpandableView expandableView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when nothing was launched or the reference no longer holds a view.
        expandableView = ExpandActivityLauncher.getActivityRef() != null ? ExpandActivityLauncher.getActivityRef().get() : null;
        if (expandableView == null) {
            finish();
            return;
        }
        setContentView(LayoutIds.expandedLayout);
        ViewGroup container = findViewById(R.id.mad_expanded_container);
        // Must run before the move, while the view is still in its original parent.
        placeholder.save(expandableView);
        ViewUtils.addViewAt(container, expandableView, 0, ViewFacade.createMatchParams());
        findViewById(ViewIds.closeButton).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        // Skipped when onCreate finished early without a view.
        if (expandableView != null) {
            placeholder.restore(expandableView);
            expandableView.onCollapsed();
            // Cleared last, so a later launch does not pick up this view again.
            ExpandActivityLauncher.clearActivityRef();
        }
        super.onDestroy();
    }
}
