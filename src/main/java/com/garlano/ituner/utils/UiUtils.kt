package com.garlano.ituner.utils

import android.app.Activity
import android.widget.Toast

object UiUtils {
    /** A short toast on the activity. */
    fun showMessage(activity: Activity, message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
