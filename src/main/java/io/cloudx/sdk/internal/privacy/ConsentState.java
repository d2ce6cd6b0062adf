package io.cloudx.sdk.internal.privacy;

import kotlin.jvm.functions.a;

public final class ConsentState {
        public static final ConsentState INSTANCE = new ConsentState();

        /**
         * Null means consent is not yet known. Volatile fields let any thread read the latest
         * write without locking.
         */
        public static volatile Boolean consentGiven = null;

        public static volatile a consentListener = null;

        public static volatile Boolean consentOverride = null;

    public final Boolean getConsentGiven() {
        return consentGiven;
    }

    public final Boolean getConsentOverride() {
        return consentOverride;
    }

    public final void setConsentListener(a aVar) {
        consentListener = aVar;
    }
}
