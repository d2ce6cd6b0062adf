package com.ixnedor.sdk.internal;

/**
 * Reads the consents stored in the SDK's preferences; unavailable without a store
 */
public final class ConsentHolder {
    public final ServiceProvider storeProvider;

    public ConsentHolder(ServiceProvider storeProvider) {
        this.storeProvider = storeProvider;
    }

    public boolean isAvailable() {
        return storeProvider != null && storeProvider.get() != null;
    }
}
