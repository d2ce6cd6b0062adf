/*
 * Declares the abstract banner view that apps add to their layouts. It is a FrameLayout that must
 * also be destroyed through Destroyable, and it holds ad and revenue listeners plus placement and
 * custom data strings.
 */
package io.cloudx.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import org.jetbrains.annotations.Nullable;

public abstract class BannerView extends FrameLayout implements Destroyable {
    public BannerView(Context context) {
        super(context);
    }

    public abstract void setListener(@Nullable AdListener listener);

    public abstract void setRevenueListener(@Nullable RevenueListener listener);

    @Nullable
    public abstract AdListener getListener();

    @Nullable
    public abstract RevenueListener getRevenueListener();

    public abstract void setPlacement(@Nullable String placement);

    public abstract void setCustomData(@Nullable String customData);
}
