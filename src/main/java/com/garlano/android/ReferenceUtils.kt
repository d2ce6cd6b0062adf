package com.garlano.android

import java.lang.ref.WeakReference

object ReferenceUtils {
    fun <T> weakReference(referent: T): WeakReference<T> = WeakReference(referent)
}
