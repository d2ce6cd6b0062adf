// Stand-in for the Ixnedor ads SDK (com.ixnedor.sdk 0.0.14), an ad service with no public artifact.
package com.ixnedor.sdk.adsbase.remoteconfig;

import java.util.List;

public final class TelephonyDataConfig {
    private final boolean enabled;
    private final List<String> requestTypes;
    private final String keyAlias;

    public TelephonyDataConfig(boolean enabled, List<String> requestTypes, String keyAlias) {
        this.enabled = enabled;
        this.requestTypes = requestTypes;
        this.keyAlias = keyAlias;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<String> getRequestTypes() {
        return requestTypes;
    }

    public String getKeyAlias() {
        return keyAlias;
    }
}
