// Stand-in for Unity Ads (com.unity3d.ads 4.17.0), an ad service no registry serves.
package com.unity3d.ads;

public final class InterstitialConfiguration {
    final String placementId;
    final String adMarkup;

    InterstitialConfiguration(Builder builder) {
        placementId = builder.placementId;
        adMarkup = builder.adMarkup;
    }

    public static final class Builder {
        private final String placementId;
        private String adMarkup;

        public Builder(String placementId) {
            this.placementId = placementId;
        }

        public Builder withAdMarkup(String markup) {
            adMarkup = markup;
            return this;
        }

        /**
         * This stub discards the mediation info, while the Unity Ads builder stores it with the
         * interstitial configuration.
         */
        public Builder withMediationInfo(MediationInfo info) {
            return this;
        }

        public InterstitialConfiguration build() {
            return new InterstitialConfiguration(this);
        }
    }
}
