package io.bidmachine.rendering;

/**
 * Settings of the rendering SDK.
 */
public abstract class RenderingSdk {

    /**
     * Sent as User-Agent by tracking requests; the system's agent unless set.
     */
    public static volatile String userAgent = System.getProperty("http.agent");

    public static String getUserAgent() {
        return userAgent;
    }
}
