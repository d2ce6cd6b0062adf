package com.garlano.android

import java.lang.ref.WeakReference

object ReferenceFactory {
    /** A weak reference, so callbacks held by longer-lived objects don't keep screens alive. */
    @JvmStatic
    fun <T> weakReference(referent: T): WeakReference<T> = WeakReference(referent)
}
