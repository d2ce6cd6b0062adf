/*
 * Builds the ad form for an ad config according to its ad type. Every form gets the same
 * application context and renderer, plus the per-ad object, listener, event tracker and
 * broken-creative detector. Only video forms receive viewability trackers, and only MRAID configs
 * (HTML forms) receive measurers and MRAID params. Both are built from the config's measurer
 * factory and verification resources, one per resource, and grouped into a single composite.
 * Resources whose factory call throws or returns null are dropped, and when none remain the form
 * receives null.
 */
package io.bidmachine.rendering.internal.adform;

import android.content.Context;

import io.bidmachine.rendering.AdRenderer;
import io.bidmachine.rendering.internal.adform.countdown.CountdownAdForm;
import io.bidmachine.rendering.internal.adform.html.HtmlAdForm;
import io.bidmachine.rendering.internal.adform.image.ImageAdForm;
import io.bidmachine.rendering.internal.adform.label.LabelAdForm;
import io.bidmachine.rendering.internal.adform.progress.ProgressAdForm;
import io.bidmachine.rendering.internal.adform.video.VideoAdForm;
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector;
import io.bidmachine.rendering.internal.event.EventTracker;
import io.bidmachine.rendering.measurer.Measurer;
import io.bidmachine.rendering.measurer.MeasurerComposite;
import io.bidmachine.rendering.measurer.MeasurerFactory;
import io.bidmachine.rendering.measurer.TrackerComposite;
import io.bidmachine.rendering.measurer.ViewabilityTracker;
import io.bidmachine.rendering.model.AdConfig;
import io.bidmachine.rendering.model.VerificationResource;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

public final class AdFormFactory {

    /**
     * Stored as the application context, so forms made here don't hold on to the context passed to
     * the constructor.
     */
    public final Context appContext;
    public final AdRenderer renderer;

    public AdFormFactory(Context context, AdRenderer renderer) {
        this.renderer = renderer;
        this.appContext = context.getApplicationContext();
    }

    /**
     * Returns a new form on each call; label, image, progress and countdown forms get only the
     * common arguments.
     */
    public final AdForm createAdForm(
            Object adObject,
            AdConfig adConfig,
            AdFormListener adFormListener,
            EventTracker eventTracker,
            BrokenCreativeDetector brokenCreativeDetector) {
        switch (adConfig.getAdType()) {
            // Video forms get a tracker composite, or null when no tracker could be built.
            case Video:
                return new VideoAdForm(
                        appContext,
                        adObject,
                        renderer,
                        adConfig,
                        adFormListener,
                        eventTracker,
                        brokenCreativeDetector,
                        createTrackers(adConfig.getMeasurerFactory(), adConfig.getVerificationResources()));
            case Label:
                return new LabelAdForm(
                        appContext,
                        adObject,
                        renderer,
                        adConfig,
                        adFormListener,
                        eventTracker,
                        brokenCreativeDetector);
            case Image:
                return new ImageAdForm(
                        appContext,
                        adObject,
                        renderer,
                        adConfig,
                        adFormListener,
                        eventTracker,
                        brokenCreativeDetector);
            // MRAID configs become HTML forms, given a measurer composite (or null) and the
            // config's MRAID params.
            case Mraid:
                return new HtmlAdForm(
                        appContext,
                        adObject,
                        renderer,
                        adConfig,
                        adFormListener,
                        eventTracker,
                        brokenCreativeDetector,
                        createMeasurers(adConfig.getMeasurerFactory(), adConfig.getVerificationResources()),
                        adConfig.getMraidParams());
            case Progress:
                return new ProgressAdForm(
                        appContext,
                        adObject,
                        renderer,
                        adConfig,
                        adFormListener,
                        eventTracker,
                        brokenCreativeDetector);
            case Countdown:
                return new CountdownAdForm(
                        appContext,
                        adObject,
                        renderer,
                        adConfig,
                        adFormListener,
                        eventTracker,
                        brokenCreativeDetector);
            // An ad type not listed here throws instead of returning null.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Asks the factory for one measurer per verification resource, keeping the list's order.
     * Example: with three resources where the second throws and the third returns null, the
     * composite holds just the first.
     */
    public final Measurer createMeasurers(
            MeasurerFactory measurerFactory,
            List<VerificationResource> verificationResources) {
        // A missing factory or a null or empty resource list means no measurement, reported as
        // null rather than an empty composite.
        if (measurerFactory == null || verificationResources == null || verificationResources.isEmpty()) {
            return null;
        }
        List<Measurer> measurers = new ArrayList<>();
        for (VerificationResource verificationResource : verificationResources) {
            Measurer measurer = null;
            // A vendor whose measurer can't be created is skipped, so the other vendors still
            // work.
            try {
                measurer = measurerFactory.createMeasurer(
                        appContext,
                        verificationResource.getVendor(),
                        verificationResource.getParameters());
            } catch (Throwable ignored) {
            }
            if (measurer != null) {
                measurers.add(measurer);
            }
        }
        // Returns null when every resource failed, the same result as having no resources.
        if (measurers.isEmpty()) {
            return null;
        }
        return new MeasurerComposite(measurers);
    }

    /**
     * Follows the same pattern as createMeasurers but for viewability trackers, which only video
     * forms use; failures are skipped and an empty result gives null.
     */
    public final ViewabilityTracker createTrackers(
            MeasurerFactory measurerFactory,
            List<VerificationResource> verificationResources) {
        if (measurerFactory == null || verificationResources == null || verificationResources.isEmpty()) {
            return null;
        }
        List<ViewabilityTracker> trackers = new ArrayList<>();
        for (VerificationResource verificationResource : verificationResources) {
            ViewabilityTracker tracker = null;
            try {
                tracker = measurerFactory.createTracker(
                        appContext,
                        verificationResource.getVendor(),
                        verificationResource.getParameters());
            } catch (Throwable ignored) {
            }
            if (tracker != null) {
                trackers.add(tracker);
            }
        }
        if (trackers.isEmpty()) {
            return null;
        }
        return new TrackerComposite(trackers);
    }
}
