/*
 * Holds one process-wide CCPA flag, enabled by default, read and written through the singleton's
 * getter and setter.
 */
package io.cloudx.sdk.internal.privacy;

public final class CcpaState {

        public static final CcpaState INSTANCE = new CcpaState();

        public static volatile boolean enabled = true;

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean z) {
        enabled = z;
    }
}
