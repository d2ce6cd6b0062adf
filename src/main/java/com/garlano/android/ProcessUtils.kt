package com.garlano.android

import android.app.Application
import android.content.Context

object ProcessUtils {
    /** The main process carries the package name; secondary processes add ":name". */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean = Application.getProcessName() == context.packageName
}
