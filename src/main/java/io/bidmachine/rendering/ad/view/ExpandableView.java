package io.bidmachine.rendering.ad.view;

import android.content.Context;
import android.widget.FrameLayout;

import io.bidmachine.rendering.internal.RenderingLogger;

/**
 * An ad container that can be shown full screen: expand() moves it into ExpandActivity, and it
 * returns to its place when that activity closes.
 */
public class ExpandableView extends FrameLayout {

    public boolean expanded;

    public ExpandableView(Context context) {
        super(context);
    }

    public void expand() {
        expanded = true;
        ExpandActivityLauncher.launchExpandActivity(this);
    }

    public void onExpandFailed() {
        expanded = false;
        RenderingLogger.log("Can't expand the ad");
    }

    public void onCollapsed() {
        expanded = false;
    }
}
