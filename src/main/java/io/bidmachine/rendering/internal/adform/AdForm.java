/*
 * Base class of the ad forms. A subclass builds its view in its constructor, fills it in load(),
 * shows it in start(String) and releases it in destroy(). Load results go to the AdFormListener.
 * Forms whose content is ready at once call notifyLoaded(), where the optional
 * BrokenCreativeDetector can turn success into failure. pause() and resume() here only keep the
 * paused flag, so the overrides call super.
 */
package io.bidmachine.rendering.internal.adform;

import android.content.Context;
import android.view.View;

import io.bidmachine.rendering.AdRenderer;
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector;
import io.bidmachine.rendering.internal.event.EventTracker;
import io.bidmachine.rendering.model.AdConfig;
import io.bidmachine.rendering.model.RenderingError;

/**
 * One piece of an ad on screen: it loads its content into its view, then starts, pauses and
 * resumes with the ad, and reports to its listener and event tracker.
 */
public abstract class AdForm {

    /**
     * All dependencies are fixed at construction. Subclasses read these fields directly, and the
     * getters below return the same references.
     */
    public final Context context;
    public final Object adObject;
    public final AdRenderer renderer;
    public final AdConfig adConfig;
    public final AdFormListener adFormListener;
    public final EventTracker eventTracker;
    public final BrokenCreativeDetector brokenCreativeDetector;
    /**
     * This is true between pause() and resume().
     */
    public boolean paused;

    public AdForm(Context context,
                  Object adObject,
                  AdRenderer renderer,
                  AdConfig adConfig,
                  AdFormListener adFormListener,
                  EventTracker eventTracker,
                  BrokenCreativeDetector brokenCreativeDetector) {
        this.context = context;
        this.adObject = adObject;
        this.renderer = renderer;
        this.adConfig = adConfig;
        this.adFormListener = adFormListener;
        this.eventTracker = eventTracker;
        this.brokenCreativeDetector = brokenCreativeDetector;
    }

    public abstract View getView();

    public abstract void load();

    public abstract void start(String timeToStart);

    public abstract void destroy();

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public AdFormListener getAdFormListener() {
        return adFormListener;
    }

    public EventTracker getEventTracker() {
        return eventTracker;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    /**
     * Reports the form loaded, or failed when the detector finds the creative broken.
     */
    public void notifyLoaded() {
        // A null detector skips the check. The view is inspected when this is called, so callers
        // fill it first. Each call fires exactly one of the two listener callbacks.
        if (brokenCreativeDetector != null && brokenCreativeDetector.isBroken(getView())) {
            adFormListener.onAdFormLoadFailed(this, new RenderingError("Broken creative"));
        } else {
            adFormListener.onAdFormLoaded(this);
        }
    }
}
