/*
 * Wraps the ironSource Ad Quality SDK behind one shared instance: initialize starts the SDK and
 * reportRevenue forwards custom mediation revenue for a placement. Both catch any Throwable, log
 * it and record it in Crashlytics, so callers never see an exception from here.
 */
package com.garlano.coreprovider.ads.levelplay;

import android.app.Application;

import com.garlano.coreprovider.utils.AppUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityCustomMediationRevenue;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;

import timber.log.Timber;

public final class AdQualityManager {

    /**
     * Single shared instance; the class keeps no state of its own.
     */
    public static final AdQualityManager instance = new AdQualityManager();

    public void initialize(Application application, String isAdQualityAppKey) {
        try {
            ISAdQualityConfig.Builder builder = new ISAdQualityConfig.Builder();
            // Debug builds turn on test mode and verbose SDK logging, while release builds keep
            // the builder defaults.
            if (AppUtils.isDebugBuild(application)) {
                builder.setTestMode(true);
                builder.setLogLevel(ISAdQualityLogLevel.DEBUG);
            }
            IronSourceAdQuality.getInstance().initialize(application, isAdQualityAppKey, builder.build());
        } catch (Throwable e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void reportRevenue(String unitId, ISAdQualityAdType adQualityAdType, long micros, ISAdQualityMediationNetwork mediationNetwork) {
        try {
            // Revenue arrives in micros and is divided by one million, so 1,250,000 micros is sent
            // as 1.25; the unit id is reported as the placement.
            ISAdQualityCustomMediationRevenue.Builder builder =
                    new ISAdQualityCustomMediationRevenue.Builder()
                            .setMediationNetwork(mediationNetwork) // set this according to your mediation network
                            .setAdType(adQualityAdType)
                            .setPlacement(unitId)
                            .setRevenue(((double) micros) / 1000000d);

            IronSourceAdQuality.getInstance().sendCustomMediationRevenue(builder.build());
        } catch (Throwable e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
