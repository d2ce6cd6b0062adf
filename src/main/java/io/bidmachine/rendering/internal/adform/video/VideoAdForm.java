/*
 * Loads the AdConfig content, parsed as a URI, into a VideoView. The outcome arrives later through
 * VideoView callbacks: preparation calls notifyLoaded(), and an error reports a load failure.
 * start() begins viewability tracking, when a tracker exists, before playback starts. pause() and
 * resume() pause and restart the view around the base flag. destroy() stops tracking before it
 * stops playback.
 */
package io.bidmachine.rendering.internal.adform.video;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import io.bidmachine.rendering.AdRenderer;
import io.bidmachine.rendering.internal.adform.AdForm;
import io.bidmachine.rendering.internal.adform.AdFormListener;
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector;
import io.bidmachine.rendering.internal.event.EventTracker;
import io.bidmachine.rendering.measurer.ViewabilityTracker;
import io.bidmachine.rendering.model.AdConfig;
import io.bidmachine.rendering.model.RenderingError;

/**
 * Plays the content, a video URI; the end of the video is reported as completion.
 */
public final class VideoAdForm extends AdForm {

    public final VideoView videoView;
    /**
     * Null when no verification resource produced a tracker.
     */
    public final ViewabilityTracker viewabilityTracker;

    public VideoAdForm(Context context, Object adObject, AdRenderer renderer, AdConfig adConfig,
                       AdFormListener adFormListener, EventTracker eventTracker,
                       BrokenCreativeDetector brokenCreativeDetector, ViewabilityTracker viewabilityTracker) {
        super(context, adObject, renderer, adConfig, adFormListener, eventTracker, brokenCreativeDetector);
        this.viewabilityTracker = viewabilityTracker;
        videoView = new VideoView(context);
        videoView.setOnPreparedListener(player -> notifyLoaded());
        // The message carries the player's what and extra codes, so what 1 and extra -5 give
        // "Video error 1/-5". Returning true marks the error as handled. VideoView then shows no
        // dialog of its own and does not also fire the completion listener.
        videoView.setOnErrorListener((player, what, extra) -> {
            adFormListener.onAdFormLoadFailed(this, new RenderingError("Video error " + what + "/" + extra));
            return true;
        });
        videoView.setOnCompletionListener(player -> eventTracker.onComplete());
    }

    @Override
    public View getView() {
        return videoView;
    }

    @Override
    public void load() {
        // setVideoURI starts preparing asynchronously. Uri.parse throws on null content.
        videoView.setVideoURI(Uri.parse(adConfig.getContent()));
    }

    @Override
    public void start(String timeToStart) {
        if (viewabilityTracker != null) {
            viewabilityTracker.startTracking(videoView);
        }
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
        videoView.start();
    }

    @Override
    public void destroy() {
        if (viewabilityTracker != null) {
            viewabilityTracker.stopTracking();
        }
        videoView.stopPlayback();
    }
}
