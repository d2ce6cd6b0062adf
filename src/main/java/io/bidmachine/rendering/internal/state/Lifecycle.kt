/*
 * StatefulComponent moves once, from Created to Destroyed. destroy() sets the volatile state first
 * and then notifies each observer, so an observer reading isDestroyed in its callback sees true. A
 * repeated destroy() returns early and notifies no one. An observer added after destroy() is never
 * told.
 */
package io.bidmachine.rendering.internal.state

import java.util.concurrent.CopyOnWriteArrayList

/** The life of a rendering component, which observers follow. */
interface Lifecycle {
    val isDestroyed: Boolean
    fun addObserver(observer: LifecycleObserver)
    fun removeObserver(observer: LifecycleObserver)

    enum class State { Created, Destroyed }

    interface LifecycleObserver {
        fun onStateChanged(source: Lifecycle, state: State)
    }
}

/** A named component with a lifecycle; destroy() ends it and tells the observers. */
open class StatefulComponent(val name: String) : Lifecycle {
    /**
     * forEach walks a snapshot, so observers may remove themselves inside onStateChanged.
     * addIfAbsent keeps out duplicates, so each observer is told once.
     */
    private val observers = CopyOnWriteArrayList<Lifecycle.LifecycleObserver>()

    @Volatile
    var state: Lifecycle.State = Lifecycle.State.Created
        private set

    override val isDestroyed: Boolean get() = state == Lifecycle.State.Destroyed

    override fun addObserver(observer: Lifecycle.LifecycleObserver) {
        observers.addIfAbsent(observer)
    }

    override fun removeObserver(observer: Lifecycle.LifecycleObserver) {
        observers.remove(observer)
    }

    fun destroy() {
        if (isDestroyed) return
        state = Lifecycle.State.Destroyed
        observers.forEach { it.onStateChanged(this, Lifecycle.State.Destroyed) }
    }

    override fun toString(): String = name
}
