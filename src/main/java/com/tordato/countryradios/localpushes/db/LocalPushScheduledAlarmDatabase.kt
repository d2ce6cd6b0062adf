/*
 * Provides a single process-wide Room database for the scheduled_alarms table and hands out its
 * DAO. getDatabase builds the database on its first call and caches it in INSTANCE, so later calls
 * from any thread reuse the same object.
 */
package com.tordato.countryradios.localpushes.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Local database storing the request codes of scheduled local push alarms.
 */
@Database(entities = [LocalPushScheduledAlarmEntity::class], version = 1, exportSchema = false)
abstract class LocalPushScheduledAlarmDatabase : RoomDatabase() {

    abstract fun scheduledAlarmDao(): ScheduledAlarmDao

    companion object {
        @Volatile
        private var INSTANCE: LocalPushScheduledAlarmDatabase? = null

        fun getDatabase(context: Context): LocalPushScheduledAlarmDatabase {
            return INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a database.
                INSTANCE ?: run {
                    val instance = Room.databaseBuilder(
                        context.applicationContext,
                        LocalPushScheduledAlarmDatabase::class.java,
                        "local_push_alarms.db",
                    ).build()
                    INSTANCE = instance
                    instance
                }
            }
        }
    }
}
