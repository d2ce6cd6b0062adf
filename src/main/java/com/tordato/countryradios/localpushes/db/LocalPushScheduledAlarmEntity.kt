/*
 * Describes one scheduled local push alarm row. The category, the day count after first open and
 * the minute offset together form the primary key, and request_code and delivered are stored
 * alongside them.
 */
package com.tordato.countryradios.localpushes.db

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "scheduled_alarms", primaryKeys = ["category_key", "days_after_first_open", "offset_minutes"])
data class LocalPushScheduledAlarmEntity(
    @ColumnInfo(name = "category_key")
    val categoryKey: String,

    @ColumnInfo(name = "days_after_first_open")
    val daysAfterFirstOpen: Int,

    @ColumnInfo(name = "offset_minutes")
    val offsetMinutes: Int,

    @ColumnInfo(name = "request_code")
    val requestCode: Int,

    /** Set once the alarm has fired. */
    @ColumnInfo(name = "delivered", defaultValue = "0")
    val delivered: Boolean = false
)
