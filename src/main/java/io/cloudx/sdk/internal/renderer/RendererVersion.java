/*
 * Holds the renderer version as a compile-time string constant.
 */
package io.cloudx.sdk.internal.renderer;

public final class RendererVersion {
        public static final RendererVersion INSTANCE = new RendererVersion();

        public static final String VERSION = "3.2.0";
}
