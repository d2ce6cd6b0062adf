/*
 * Initializes an ad network adapter from an InitRequest. Unless overridden, initialization is
 * declared to require the main thread.
 */
package io.cloudx.sdk.adapter;

import org.jetbrains.annotations.NotNull;

public interface AdapterInitializer {
    void initialize(@NotNull InitRequest initRequest);

    /**
     * Delegates to the static helper, which returns MAIN; implementations override this to allow
     * another thread.
     */
    @NotNull default ThreadRequirement getInitThreadRequirement() {
        return AdapterInitializerDefaults.getInitThreadRequirement(this);
    }

    abstract class AdapterInitializerDefaults {
        static public ThreadRequirement getInitThreadRequirement(AdapterInitializer self) {
            return ThreadRequirement.Companion.getMain();
        }
    }
}
