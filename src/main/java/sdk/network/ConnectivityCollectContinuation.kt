/*
 * Resumes ConnectivityCollector.collect after a suspension: invokeSuspend stores the incoming
 * result, sets the sign bit of label, and calls collect again with this object, returning its
 * result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package sdk.network

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import sdk.network.repository.collectors.connectivity.ConnectivityCollector

internal class ConnectivityCollectContinuation(
    val collector: ConnectivityCollector,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    var savedCollector: ConnectivityCollector? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = label or Int.MIN_VALUE
        return collector.collect(this)
    }
}
