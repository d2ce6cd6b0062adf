/*
 * Holds mutable static debug settings: an override flag, the service endpoint, a tag and a package
 * name, each read through a static getter. The endpoint defaults to production and the other
 * settings default to null.
 */
package io.cloudx.sdk.internal.testing;

import io.cloudx.sdk.Logger;

public final class DebugConfig {
    public static final DebugConfig INSTANCE = new DebugConfig();

        public static final Logger LOG = io.cloudx.sdk.internal.Logger.instance.buildTagOnly("SdkDebugConfig");

    public static Boolean debugOverride = null;
    /**
     * Starts at the production endpoint, and reassigning it changes what every later getConfig
     * call returns.
     */
    public static ServiceEndpoint config = ServiceEndpoint.ProductionEndpoint.INSTANCE;

    public static String debugTag = null;

    /**
     * Null means the app's own package name is reported.
     */
    public static String packageNameDebug = null;

    public static final String getPackageNameDebugOrNull() {
        return packageNameDebug;
    }

    public static final Boolean getDebugOverride() {
        return debugOverride;
    }

    public static final ServiceEndpoint getConfig() {
        return config;
    }

    public static final String getDebugTag() {
        return debugTag;
    }
}
