/*
 * Resolves the CloudX app key, preferring the Firebase Remote Config value CLOUDX_APP_KEY and
 * otherwise using the cloudx_app_key string resource. The config value is used only when its
 * source is remote or an in-app default and it is not blank. Any other source, or a blank value,
 * yields the resource string.
 */
package com.garlano.ituner.ad.usecase;

import android.app.Application;

import com.garlano.itunerlib.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * CloudX App Key resolution from Firebase Remote Config or resource fallback.
 */
public abstract class CloudXAppKeys {

    /**
     * CloudX App Key resolution from Firebase Remote Config.
     */
    public static final String getCloudXAppKey(@NotNull final Application app) {
        return readCloudXAppKey(app);
    }

    public static final String readCloudXAppKey(@NotNull final Application app) {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        final FirebaseRemoteConfigValue cloudXAppKeyConfigValue = firebaseRemoteConfig.getValue("CLOUDX_APP_KEY");
        // The resource string is read before the source check so that both fallback paths can
        // return it.
        final String defaultCloudXAppKey = app.getString(R.string.cloudx_app_key);

        final int configValueSource = cloudXAppKeyConfigValue.getSource();
        // A source other than remote or default (Firebase's static source) means the key was set
        // in neither place, so its value is not used.
        if (configValueSource != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE && configValueSource != FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) {
            return defaultCloudXAppKey;
        }

        final String cloudXKey = cloudXAppKeyConfigValue.asString();
        // isBlank also treats whitespace-only values as empty, so "  " falls back to the resource
        // string.
        return StringsKt.isBlank(cloudXKey) ? defaultCloudXAppKey : cloudXKey;
    }
}
