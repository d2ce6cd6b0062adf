package com.garlano.android.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object FragmentUtils {
    /** A value tied to the fragment's view: cleared when the view is destroyed. */
    fun <T : Any> autoCleared(fragment: Fragment): ReadWriteProperty<Fragment, T> = object : ReadWriteProperty<Fragment, T> {
        private var value: T? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
            value ?: throw IllegalStateException("${property.name} is used outside the fragment's view")

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
            this.value = value
            doOnDestroyView(fragment) { this.value = null }
        }
    }

    /** Runs the block once, when the fragment's current view is destroyed. */
    fun doOnDestroyView(fragment: Fragment, block: () -> Unit) {
        fragment.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                owner.lifecycle.removeObserver(this)
                block()
            }
        })
    }
}
