/*
 * Declares the queries over scheduled_alarms as suspend functions. Rows are addressed either by
 * category alone or by the full key triple of category, days and offset. insert overwrites a row
 * on a key conflict, while markDelivered only changes a row that already exists.
 */
package com.tordato.countryradios.localpushes.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ScheduledAlarmDao {
    /**
     * REPLACE swaps in the whole row, so a caller that wants to keep a row's delivered flag must
     * pass that flag in the entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(alarm: LocalPushScheduledAlarmEntity)

    @Query("SELECT * FROM scheduled_alarms WHERE category_key = :categoryKey")
    suspend fun getAlarmsByCategory(categoryKey: String): List<LocalPushScheduledAlarmEntity>

    @Query("SELECT * FROM scheduled_alarms")
    suspend fun getAllAlarms(): List<LocalPushScheduledAlarmEntity>

    @Query("DELETE FROM scheduled_alarms WHERE category_key = :categoryKey AND days_after_first_open = :days AND offset_minutes = :offsetMinutes")
    suspend fun deleteAlarm(categoryKey: String, days: Int, offsetMinutes: Int)

    @Query("SELECT EXISTS(SELECT 1 FROM scheduled_alarms WHERE category_key = :categoryKey AND days_after_first_open = :days AND offset_minutes = :offsetMinutes)")
    suspend fun hasAlarm(categoryKey: String, days: Int, offsetMinutes: Int): Boolean

    @Query("SELECT EXISTS(SELECT 1 FROM scheduled_alarms WHERE category_key = :categoryKey)")
    suspend fun hasAlarmsForCategory(categoryKey: String): Boolean

    /**
     * Removes every slot of the category in one statement, delivered or not.
     */
    @Query("DELETE FROM scheduled_alarms WHERE category_key = :categoryKey")
    suspend fun deleteByCategory(categoryKey: String)

    @Query("UPDATE scheduled_alarms SET delivered = 1 WHERE category_key = :categoryKey AND days_after_first_open = :daysAfterFirstOpen AND offset_minutes = :offsetMinutes")
    suspend fun markDelivered(categoryKey: String, daysAfterFirstOpen: Int, offsetMinutes: Int)
}
