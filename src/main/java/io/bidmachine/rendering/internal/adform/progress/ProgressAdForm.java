/*
 * A form with no content to fetch: an indeterminate ProgressBar, hidden until start(). load()
 * reports loaded immediately, through the broken-creative check. destroy() only sets the bar to
 * GONE.
 */
package io.bidmachine.rendering.internal.adform.progress;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import io.bidmachine.rendering.AdRenderer;
import io.bidmachine.rendering.internal.adform.AdForm;
import io.bidmachine.rendering.internal.adform.AdFormListener;
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector;
import io.bidmachine.rendering.internal.event.EventTracker;
import io.bidmachine.rendering.model.AdConfig;

/**
 * A spinning progress indicator, shown from start until destroyed.
 */
public final class ProgressAdForm extends AdForm {

    public final ProgressBar progressBar;

    public ProgressAdForm(Context context, Object adObject, AdRenderer renderer, AdConfig adConfig,
                          AdFormListener adFormListener, EventTracker eventTracker,
                          BrokenCreativeDetector brokenCreativeDetector) {
        super(context, adObject, renderer, adConfig, adFormListener, eventTracker, brokenCreativeDetector);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // INVISIBLE keeps the bar's space in the layout, so revealing it at start() does not shift
        // its neighbours. GONE at destroy() frees that space.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public View getView() {
        return progressBar;
    }

    @Override
    public void load() {
        notifyLoaded();
    }

    @Override
    public void start(String timeToStart) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroy() {
        progressBar.setVisibility(View.GONE);
    }
}
