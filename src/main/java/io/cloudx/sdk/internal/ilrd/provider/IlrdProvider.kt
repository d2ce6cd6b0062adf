package io.cloudx.sdk.internal.ilrd.provider

import io.cloudx.sdk.internal.ilrd.model.IlrdProviderEvent
import io.cloudx.sdk.internal.util.Result
import kotlinx.coroutines.flow.SharedFlow

/**
 * A mediation platform's source of impression-level revenue events.
 */
internal interface IlrdProvider {
    val platform: Platform

    val events: SharedFlow<IlrdProviderEvent>

    /** Starts listening to the platform; a failure means no events will come. */
    fun subscribe(): Result<Unit>

    enum class Platform {
        AppLovin,
    }
}
