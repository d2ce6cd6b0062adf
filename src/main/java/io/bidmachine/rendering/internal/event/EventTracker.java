package io.bidmachine.rendering.internal.event;

/**
 * Hears what the user and the creative do with a shown ad form.
 */
public interface EventTracker {

    void onComplete();

    void onClose();

    void onClick(String url);

    void onViewableChanged(boolean isViewable);

    void onExpand();
}
