package com.garlano.ituner.appunlock

/** Whether the app is unlocked, and the switch for it. */
interface AppUnlockStore {
    val isUnlocked: Boolean
    fun unlock()
    fun lock()
}
