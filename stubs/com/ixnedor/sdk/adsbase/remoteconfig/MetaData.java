// Stand-in for the Ixnedor ads SDK (com.ixnedor.sdk 0.0.14), an ad service with no public artifact.
// The SDK's remote configuration. No server is reached here, so it holds what has been received: nothing
// until setTelephonyMetadata is called.
package com.ixnedor.sdk.adsbase.remoteconfig;

public final class MetaData {
    private static final MetaData INSTANCE = new MetaData();
    private TelephonyMetadata telephonyMetadata;

    public static MetaData getInstance() {
        return INSTANCE;
    }

    public TelephonyMetadata getTelephonyMetadata() {
        return telephonyMetadata;
    }

    public void setTelephonyMetadata(TelephonyMetadata metadata) {
        telephonyMetadata = metadata;
    }
}
