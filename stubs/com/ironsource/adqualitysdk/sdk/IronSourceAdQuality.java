// Stand-in for the IronSource Ad Quality SDK (com.ironsource.adqualitysdk), an outside ad service no registry serves.
// It keeps its app key once initialised and the revenue reports it is sent; nothing leaves the device.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class IronSourceAdQuality {
    private static final IronSourceAdQuality instance = new IronSourceAdQuality();
    private String appKey;
    private final List<ISAdQualityCustomMediationRevenue> revenues = new ArrayList<>();

    private IronSourceAdQuality() {}

    public static IronSourceAdQuality getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context, String appKey, ISAdQualityConfig config) {
        this.appKey = appKey;
    }

    public synchronized void sendCustomMediationRevenue(ISAdQualityCustomMediationRevenue revenue) {
        if (appKey != null) {
            revenues.add(revenue);
        }
    }
}
