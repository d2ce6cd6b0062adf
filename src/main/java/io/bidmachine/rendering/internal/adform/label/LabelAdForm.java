/*
 * Puts the AdConfig content into a TextView. load() sets the text and reports loaded at once,
 * through the broken-creative check. start() makes the view visible, and destroy() clears the
 * text.
 */
package io.bidmachine.rendering.internal.adform.label;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import io.bidmachine.rendering.AdRenderer;
import io.bidmachine.rendering.internal.adform.AdForm;
import io.bidmachine.rendering.internal.adform.AdFormListener;
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector;
import io.bidmachine.rendering.internal.event.EventTracker;
import io.bidmachine.rendering.model.AdConfig;

/**
 * Shows the content as text.
 */
public final class LabelAdForm extends AdForm {

    public final TextView textView;

    public LabelAdForm(Context context, Object adObject, AdRenderer renderer, AdConfig adConfig,
                       AdFormListener adFormListener, EventTracker eventTracker,
                       BrokenCreativeDetector brokenCreativeDetector) {
        super(context, adObject, renderer, adConfig, adFormListener, eventTracker, brokenCreativeDetector);
        textView = new TextView(context);
    }

    @Override
    public View getView() {
        return textView;
    }

    @Override
    public void load() {
        // Null content shows as empty text, since TextView treats null as empty. The load still
        // counts as a success unless the detector says otherwise.
        textView.setText(adConfig.getContent());
        notifyLoaded();
    }

    @Override
    public void start(String timeToStart) {
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroy() {
        textView.setText(null);
    }
}
