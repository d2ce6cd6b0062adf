package io.cloudx.adapter.mintegral;

/**
 * Exposes the Mintegral SDK initialization state to the adapters.
 */
public abstract class MintegralSdkState {
    
    /**
     * Checks if the Mintegral SDK has been initialized.
     * 
     * @return {@code true} if SDK initialization has completed,
     *         {@code false} otherwise
     */
    public static final boolean isSdkInitialized() {
        // Reads the current value of the initializer's atomic flag, so it can change between this
        // check and a later call.
        return Initializer.INSTANCE.getInitialized().get();
    }

}
