/*
 * Provides one shared logger tagged SdkRenderer for the renderer classes.
 */
package io.cloudx.sdk.internal.renderer;

public abstract class RendererLogger {
        public static final io.cloudx.sdk.Logger LOG = io.cloudx.sdk.internal.Logger.instance.buildTagOnly("SdkRenderer");

        public static final io.cloudx.sdk.Logger getLog() {
        return LOG;
    }
}
