// Stand-in for the Ixnedor ads SDK (com.ixnedor.sdk 0.0.14), an ad service with no public artifact.
package com.ixnedor.sdk.adsbase.remoteconfig;

import java.util.Map;

public final class TelephonyMetadata {
    private static final TelephonyDataConfig DISABLED = new TelephonyDataConfig(false, null, null);
    private final boolean enabled;
    private final double sampleRate;
    private final int flags;
    private final Map<String, TelephonyDataConfig> dataConfigs;

    public TelephonyMetadata(boolean enabled, double sampleRate, int flags, Map<String, TelephonyDataConfig> dataConfigs) {
        this.enabled = enabled;
        this.sampleRate = sampleRate;
        this.flags = flags;
        this.dataConfigs = dataConfigs;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public double getSampleRate() {
        return sampleRate;
    }

    public int getFlags() {
        return flags;
    }

    // A key without a configuration is disabled.
    public TelephonyDataConfig getDataConfig(String key) {
        TelephonyDataConfig config = dataConfigs.get(key);
        return config != null ? config : DISABLED;
    }
}
