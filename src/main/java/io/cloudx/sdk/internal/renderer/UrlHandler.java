package io.cloudx.sdk.internal.renderer;

/**
 * Handles a URL opened from the renderer.
 *
 * @param url The URL string to be handled.
 *
 * @return true if the URL was successfully handled, false otherwise.
 */
public interface UrlHandler {
    /**
     * ContextUrlHandler reports a failed launch as false instead of throwing.
     */
    boolean invoke(String url);
}
