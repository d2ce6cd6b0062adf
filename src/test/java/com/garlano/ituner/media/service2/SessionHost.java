package com.garlano.ituner.media.service2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.Rating;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.media.MediaBrowserServiceCompat;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part that Robolectric lacks for media sessions: binding MediaService2 to the screens'
 * media browsers, and the system's routing between a session and its controllers (transport
 * controls to the session's callback; the session's metadata and state to the controllers).
 * Tests that use it run with @Config(shadows = {SessionHost.Session.class, SessionHost.Controller.class, SessionHost.Transport.class}).
 */
public final class SessionHost {
    private static MediaSession.Callback sessionCallback;
    private static MediaMetadata sessionMetadata;
    private static final List<Controller> controllers = new ArrayList<>();

    private SessionHost() {
    }

    /** Creates the service as the system would and hands its binder to every bindService of the app. */
    public static ServiceController<MediaService2> bind(Application app) {
        // A new host: the session of an earlier test is gone.
        sessionCallback = null;
        sessionMetadata = null;
        controllers.clear();
        ServiceController<MediaService2> service = Robolectric.buildService(MediaService2.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService2.class),
                service.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return service;
    }

    /** Lets the screens' posted work and the session's replies run: ten steps of 100 ms on the main looper. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            sessionCallback = callback;
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            sessionMetadata = metadata;
            for (Controller controller : new ArrayList<>(controllers)) controller.executeOnMetadataChanged(metadata);
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            for (Controller controller : new ArrayList<>(controllers)) controller.executeOnPlaybackStateChanged(state);
        }

        @Resetter
        public static void reset() {
            ShadowMediaSession.reset();
            sessionCallback = null;
            sessionMetadata = null;
            controllers.clear();
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            if (sessionMetadata != null) setMetadata(sessionMetadata);
            controllers.add(this);
        }
    }

    @Implements(className = "android.media.session.MediaController$TransportControls")
    public static class Transport {
        @Implementation
        protected void play() {
            sessionCallback.onPlay();
        }

        @Implementation
        protected void pause() {
            sessionCallback.onPause();
        }

        @Implementation
        protected void stop() {
            sessionCallback.onStop();
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            sessionCallback.onPlayFromMediaId(mediaId, extras);
        }

        @Implementation
        protected void playFromUri(Uri uri, Bundle extras) {
            sessionCallback.onPlayFromUri(uri, extras);
        }

        @Implementation
        protected void setRating(Rating rating) {
            sessionCallback.onSetRating(rating);
        }
    }
}
