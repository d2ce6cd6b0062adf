/*
 * Subscribes each provider in turn and, for each one that succeeds, forwards its events into one
 * shared flow on the service's scope. Provider failures are only logged. The shared flow has no
 * replay or buffer, so an emit suspends until current collectors take the event, and events
 * emitted while nobody collects are dropped.
 */
package io.cloudx.sdk.internal.ilrd

import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.Logger
import io.cloudx.sdk.internal.ilrd.model.IlrdProviderEvent
import io.cloudx.sdk.internal.ilrd.provider.IlrdProvider
import io.cloudx.sdk.internal.util.CoroutineScopes
import io.cloudx.sdk.internal.util.Result
import io.cloudx.sdk.internal.util.failureWithMessage
import io.cloudx.sdk.internal.util.success
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Subscribes to [IlrdProvider]s, collects [IlrdProviderEvent]s
 * from all of them and re-emits the events into [eventsFlow].
 *
 */
internal class IlrdService(
    private val providers: Map<String, IlrdProvider>,
    private val scope: CoroutineScope = CoroutineScopes.createScope("IlrdService")
) {

    private val logger = Logger.buildTagOnly("IlrdService")

    private val _events = MutableSharedFlow<IlrdProviderEvent>()
    val eventsFlow: SharedFlow<IlrdProviderEvent> = _events.asSharedFlow()

    /**
     * Returns success if at least one provider subscribed. If the map is empty or every
     * subscription fails, it returns an unknown-error failure.
     */
    fun subscribeAll(): Result<Unit> {
        var anyOk = false

        providers.values.forEach { provider ->
            when (val rez = provider.subscribe()) {
                is Result.Success -> {
                    // Each forwarding collector runs in scope until that scope is cancelled.
                    provider.events
                        .onEach { _events.emit(it) }
                        .launchIn(scope)
                    anyOk = true
                }

                is Result.Failure -> {
                    logger.error("ILRD provider ${provider.platform} failed to subscribe: ${rez.error.detail}")
                }
            }
        }

        return when (anyOk) {
            true -> success(Unit)
            false -> failureWithMessage(ErrorCode.unknownError(), "All ILRD providers failed to subscribe")
        }
    }
}
