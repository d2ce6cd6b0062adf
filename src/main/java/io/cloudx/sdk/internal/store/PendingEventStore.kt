package io.cloudx.sdk.internal.store

/**
 * Events whose delivery failed, kept until the next session resends them.
 */
internal interface PendingEventStore<T> {
    fun add(event: T)

    /** Returns every stored event and empties the store. */
    fun takeAll(): List<T>
}
