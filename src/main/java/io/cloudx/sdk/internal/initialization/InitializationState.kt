package io.cloudx.sdk.internal.initialization

import io.cloudx.sdk.internal.CXSdkContext

/**
 * Where SDK initialization stands: not started (or failed, so it can be retried), running, or
 * ready with the SDK's components.
 */
internal sealed class InitializationState {
    object InitializationNotStarted : InitializationState()

    object InitializationInProgress : InitializationState()

    data class InitializationReady(val sdkContext: CXSdkContext) : InitializationState()
}
