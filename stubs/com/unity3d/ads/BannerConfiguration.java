// Stand-in for Unity Ads (com.unity3d.ads 4.17.0), an ad service no registry serves.
package com.unity3d.ads;

public final class BannerConfiguration {
    final String placementId;
    final BannerSize size;
    final BannerShowListener showListener;
    final String adMarkup;

    BannerConfiguration(Builder builder) {
        placementId = builder.placementId;
        size = builder.size;
        showListener = builder.showListener;
        adMarkup = builder.adMarkup;
    }

    public static final class Builder {
        private final String placementId;
        private final BannerSize size;
        private final BannerShowListener showListener;
        private String adMarkup;

        public Builder(String placementId, BannerSize size, BannerShowListener showListener) {
            this.placementId = placementId;
            this.size = size;
            this.showListener = showListener;
        }

        public Builder withAdMarkup(String markup) {
            adMarkup = markup;
            return this;
        }

        /**
         * In this stub the mediation info is ignored and never stored; the Unity Ads builder keeps
         * it with the banner configuration.
         */
        public Builder withMediationInfo(MediationInfo info) {
            return this;
        }

        public BannerConfiguration build() {
            return new BannerConfiguration(this);
        }
    }
}
