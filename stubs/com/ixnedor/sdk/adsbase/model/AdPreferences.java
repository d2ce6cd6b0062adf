// Stand-in for the Ixnedor ads SDK (com.ixnedor.sdk 0.0.14), an ad service with no public artifact.
package com.ixnedor.sdk.adsbase.model;

import com.ixnedor.sdk.adsbase.Ad;

public class AdPreferences {
    private String placementId;
    private Ad.AdType type;

    public String getPlacementId() {
        return placementId;
    }

    public AdPreferences setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public Ad.AdType getType() {
        return type;
    }

    public AdPreferences setType(Ad.AdType type) {
        this.type = type;
        return this;
    }
}
