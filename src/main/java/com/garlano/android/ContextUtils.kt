/*
 * Gives Java callers static access to a context's LayoutInflater.
 */
package com.garlano.android

import android.content.Context
import android.view.LayoutInflater

object ContextUtils {
    @JvmStatic
    fun getLayoutInflater(context: Context): LayoutInflater = LayoutInflater.from(context)
}
