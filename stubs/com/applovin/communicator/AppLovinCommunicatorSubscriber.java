// Stand-in for AppLovin's communicator subscriber interface (com.applovin:applovin-sdk, not served).
package com.applovin.communicator;

public interface AppLovinCommunicatorSubscriber {
    String getCommunicatorId();

    void onMessageReceived(AppLovinCommunicatorMessage message);
}
