// Stand-in for AppLovin's communicator (com.applovin:applovin-sdk, not served): keeps the
// subscribers per topic. With no MAX SDK in the app, no message is ever published.
package com.applovin.communicator;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLovinCommunicator {
    private static final AppLovinCommunicator INSTANCE = new AppLovinCommunicator();
    private final Map<String, List<AppLovinCommunicatorSubscriber>> subscribers = new ConcurrentHashMap<>();

    private AppLovinCommunicator() {}

    public static AppLovinCommunicator getInstance() {
        return INSTANCE;
    }

    /** @deprecated the context is not needed; use {@link #getInstance()}. */
    @Deprecated
    public static AppLovinCommunicator getInstance(Context context) {
        return INSTANCE;
    }

    public void subscribe(AppLovinCommunicatorSubscriber subscriber, String topic) {
        subscribers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(subscriber);
    }
}
