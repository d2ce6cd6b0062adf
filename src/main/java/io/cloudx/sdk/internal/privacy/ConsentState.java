/*
 * Keeps the user's consent answer and an override in volatile static fields, and calls one
 * optional listener whenever either setter runs. A value set before a listener is registered is
 * not replayed to it.
 */
package io.cloudx.sdk.internal.privacy;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConsentState {
        public static final ConsentState INSTANCE = new ConsentState();

        /**
         * Null means no answer has been recorded, which is different from false.
         */
        public static volatile Boolean consentGiven = null;

        public static volatile Function0<Unit> consentListener = null;

        public static volatile Boolean consentOverride = null;

    public final Boolean getConsentGiven() {
        return consentGiven;
    }

    public final Boolean getConsentOverride() {
        return consentOverride;
    }

    /**
     * Each setter tells the listener, so a change reaches the adapters at once.
     */
    public final void setConsentGiven(Boolean value) {
        consentGiven = value;
        notifyListener();
    }

    public final void setConsentOverride(Boolean value) {
        consentOverride = value;
        notifyListener();
    }

    private static void notifyListener() {
        // Copying to a local means a concurrent setConsentListener(null) between the check and
        // invoke cannot cause a NullPointerException.
        Function0<Unit> listener = consentListener;
        if (listener != null) {
            listener.invoke();
        }
    }

    /**
     * Replaces any earlier listener, since only one is kept; passing null removes it.
     */
    public final void setConsentListener(Function0<Unit> aVar) {
        consentListener = aVar;
    }
}
