package com.garlano.mytuner.dataprovider.db

import android.content.Context

/** Whether the content database (mytuner.db) has been created on this device. */
object DatabaseFileChecker {
    fun databaseExists(context: Context): Boolean = context.getDatabasePath("mytuner.db").exists()
}
