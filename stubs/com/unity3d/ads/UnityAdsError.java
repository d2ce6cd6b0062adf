// Stand-in for Unity Ads (com.unity3d.ads 4.17.0), an ad service no registry serves.
package com.unity3d.ads;

public class UnityAdsError {
    private final String message;

    public UnityAdsError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
