/*
 * Ad form that shows a countdown view. Loading succeeds at once, start parses a time string into
 * milliseconds and runs the countdown, and finishing the countdown reports completion to the event
 * tracker. Pause and resume are forwarded to both the view and the base form.
 */
package io.bidmachine.rendering.internal.adform.countdown;

import android.content.Context;
import android.view.View;

import io.bidmachine.rendering.AdRenderer;
import io.bidmachine.rendering.internal.RenderingLogger;
import io.bidmachine.rendering.internal.adform.AdForm;
import io.bidmachine.rendering.internal.adform.AdFormListener;
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector;
import io.bidmachine.rendering.internal.event.EventTracker;
import io.bidmachine.rendering.internal.view.CountdownView;
import io.bidmachine.rendering.model.AdConfig;
import io.bidmachine.rendering.utils.TimeParser;

public final class CountdownAdForm extends AdForm {

    public final CountdownView countdownView;

    public CountdownAdForm(
            Context context,
            Object adObject,
            AdRenderer renderer,
            AdConfig adConfig,
            AdFormListener adFormListener,
            EventTracker eventTracker,
            BrokenCreativeDetector brokenCreativeDetector) {
        super(
                context,
                adObject,
                renderer,
                adConfig,
                adFormListener,
                eventTracker,
                brokenCreativeDetector);
        countdownView = new CountdownView(context);
        // The listener is attached in the constructor, so completion is reported however the
        // countdown is started.
        countdownView.setListener(new ViewListener());
    }

    @Override
    public View getView() {
        return countdownView;
    }

    @Override
    public void destroy() {
        countdownView.destroy();
    }

    // Nothing to load, so the form reports itself loaded right away.
    @Override
    public void load() {
        getAdFormListener().onAdFormLoaded(this);
    }

    @Override
    public void start(String timeToStart) {
        // A null result means the string couldn't be parsed; the countdown then isn't started and
        // only a log line is written.
        Integer millis = TimeParser.parseTime(timeToStart);
        if (millis != null) {
            countdownView.setDuration(millis);
            countdownView.start();
            return;
        }
        RenderingLogger.log("Can't obtain time to start");
    }

    @Override
    public void pause() {
        // The view pauses before the base form and, in resume, restarts after it, so the two calls
        // run in mirror order.
        countdownView.pause();
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
        countdownView.resume();
    }

    public final class ViewListener implements CountdownView.CountdownViewListener {
        @Override
        public void onFinished() {
            getEventTracker().onComplete();
        }
    }
}
