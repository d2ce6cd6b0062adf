package io.bidmachine.util.network;

import java.net.HttpURLConnection;

public abstract class HttpUtils {

    /**
     * Null is ignored, and a throw from disconnect is swallowed.
     */
    public static void disconnect(HttpURLConnection connection) {
        if (connection == null) {
            return;
        }
        try {
            connection.disconnect();
        } catch (Throwable ignored) {
        }
    }
}
