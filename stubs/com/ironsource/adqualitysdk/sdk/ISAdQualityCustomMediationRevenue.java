// Stand-in for the IronSource Ad Quality SDK (com.ironsource.adqualitysdk), an outside ad service no registry serves.
package com.ironsource.adqualitysdk.sdk;

public final class ISAdQualityCustomMediationRevenue {
    final ISAdQualityMediationNetwork mediationNetwork;
    final ISAdQualityAdType adType;
    final String placement;
    final double revenue;

    ISAdQualityCustomMediationRevenue(Builder builder) {
        mediationNetwork = builder.mediationNetwork;
        adType = builder.adType;
        placement = builder.placement;
        revenue = builder.revenue;
    }

    public static final class Builder {
        private ISAdQualityMediationNetwork mediationNetwork;
        private ISAdQualityAdType adType;
        private String placement;
        private double revenue;

        public Builder setMediationNetwork(ISAdQualityMediationNetwork network) {
            mediationNetwork = network;
            return this;
        }

        public Builder setAdType(ISAdQualityAdType type) {
            adType = type;
            return this;
        }

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public Builder setRevenue(double revenue) {
            this.revenue = revenue;
            return this;
        }

        public ISAdQualityCustomMediationRevenue build() {
            return new ISAdQualityCustomMediationRevenue(this);
        }
    }
}
