/*
 * Keeps process-wide session state: a volatile session id and two concurrent maps, one for shared
 * values and one for session values. The maps are returned directly, so callers read and change
 * them in place.
 */
package io.cloudx.sdk.internal.state;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppState {
    public static final AppState INSTANCE = new AppState();

    /**
     * Stays null until some caller assigns it.
     */
    public static volatile String sessionId;

    public static final Map sharedValues = new ConcurrentHashMap();
    public static final Map sessionValues = new ConcurrentHashMap();

    public final Map getSessionValues() {
        return sessionValues;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final Map getSharedValues() {
        return sharedValues;
    }
}
