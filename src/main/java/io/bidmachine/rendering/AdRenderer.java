/*
 * Contract for rendering an ad object within a session. prepareAd and sendCommand return through a
 * Kotlin Continuation, while loadAd, showAd and disposeAd report through RenderCallback; releaseAd
 * takes neither a session nor a callback.
 */
package io.bidmachine.rendering;

import io.bidmachine.rendering.model.AdCommand;
import io.bidmachine.rendering.model.AdSession;
import io.bidmachine.rendering.model.RenderingError;

import kotlin.coroutines.Continuation;

public interface AdRenderer {

    Object prepareAd(AdSession adSession, Object adObject, Continuation<? super Object> continuation);

    void loadAd(AdSession adSession, Object adObject, RenderCallback callback);

    void showAd(AdSession adSession, Object adObject, RenderCallback callback);

    Object sendCommand(AdCommand adCommand, Object adObject, Continuation<? super Object> continuation);

    void disposeAd(AdSession adSession, Object adObject, RenderCallback callback);

    void releaseAd(Object adObject);

    /**
     * Receives either an error or a success result object.
     */
    interface RenderCallback {
        void onError(RenderingError adError);

        void onSuccess(Object object);
    }
}
