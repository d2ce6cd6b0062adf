/*
 * Carries out each ScheduledAlarmDao call with hand-bound SQL on a connection that
 * performSuspending takes from the database passed in. Reads use a read-only connection outside a
 * transaction, and writes use a writable connection inside one. Each method prepares its
 * statement, binds parameters by 1-based position, steps it and closes it in a finally block, so
 * the statement is released even if binding or reading throws. Rows are turned into
 * LocalPushScheduledAlarmEntity through column indices looked up by name, and the 0/1 delivered
 * column becomes a Boolean.
 */
package com.tordato.countryradios.localpushes.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
public class ScheduledAlarmDaoImpl(
  __db: RoomDatabase,
) : ScheduledAlarmDao {
  private val __db: RoomDatabase

  /**
   * Insert statement used by insert. OR REPLACE deletes any row with the same key triple and
   * inserts the new one, which overwrites its request_code and delivered flag.
   */
  private val insertAdapter: EntityInsertAdapter<LocalPushScheduledAlarmEntity>
          = object : EntityInsertAdapter<LocalPushScheduledAlarmEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `scheduled_alarms` (`category_key`,`days_after_first_open`,`offset_minutes`,`request_code`,`delivered`) VALUES (?,?,?,?,?)"

    // The bind positions must follow the column list in createQuery: 1 category, 2 days, 3 offset,
    // 4 request code, 5 delivered.
    protected override fun bind(statement: SQLiteStatement, entity: LocalPushScheduledAlarmEntity) {
      statement.bindText(1, entity.categoryKey)
      statement.bindLong(2, entity.daysAfterFirstOpen.toLong())
      statement.bindLong(3, entity.offsetMinutes.toLong())
      statement.bindLong(4, entity.requestCode.toLong())
      // SQLite has no boolean type, so true is stored as 1 and false as 0.
      statement.bindLong(5, if (entity.delivered) 1L else 0L)
    }
  }

  init {
    this.__db = __db
  }

  /**
   * Runs read-only with no transaction (true, false). EXISTS returns one row holding 1 or 0. For
   * example, if a row ("news", 3, 30) is stored, hasAlarm("news", 3, 30) returns true and
   * hasAlarm("news", 3, 60) returns false.
   */
  public override suspend fun hasAlarm(
    categoryKey: String,
    days: Int,
    offsetMinutes: Int,
  ): Boolean = performSuspending(__db, true, false) { _connection ->
      val _sql: String = "SELECT EXISTS(SELECT 1 FROM scheduled_alarms WHERE category_key = ? AND days_after_first_open = ? AND offset_minutes = ?)"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, categoryKey)
        _argIndex = 2
        _stmt.bindLong(_argIndex, days.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, offsetMinutes.toLong())
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
  }

  /**
   * Runs inside a transaction (false, true). delivered is taken from the entity, so inserting an
   * entity with delivered = false again resets a row that was already delivered.
   */
  public override suspend fun insert(alarm: LocalPushScheduledAlarmEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    insertAdapter.insert(_connection, alarm)
  }

  /**
   * Returns every row whose category matches exactly, or an empty list for an unknown category.
   * The order is not guaranteed because the query has no ORDER BY.
   */
  public override suspend fun getAlarmsByCategory(categoryKey: String):
      List<LocalPushScheduledAlarmEntity> = performSuspending(__db, true, false) { _connection ->
      val _sql: String = "SELECT * FROM scheduled_alarms WHERE category_key = ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, categoryKey)
        // Indices are looked up by name because SELECT * leaves the column order to the table. A
        // missing column throws here, before any row is read.
        val _columnIndexOfCategoryKey: Int = getColumnIndexOrThrow(_stmt, "category_key")
        val _columnIndexOfDaysAfterFirstOpen: Int = getColumnIndexOrThrow(_stmt,
            "days_after_first_open")
        val _columnIndexOfOffsetMinutes: Int = getColumnIndexOrThrow(_stmt, "offset_minutes")
        val _columnIndexOfRequestCode: Int = getColumnIndexOrThrow(_stmt, "request_code")
        val _columnIndexOfDelivered: Int = getColumnIndexOrThrow(_stmt, "delivered")
        val _result: MutableList<LocalPushScheduledAlarmEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LocalPushScheduledAlarmEntity
          val _tmpCategoryKey: String
          _tmpCategoryKey = _stmt.getText(_columnIndexOfCategoryKey)
          val _tmpDaysAfterFirstOpen: Int
          _tmpDaysAfterFirstOpen = _stmt.getLong(_columnIndexOfDaysAfterFirstOpen).toInt()
          val _tmpOffsetMinutes: Int
          _tmpOffsetMinutes = _stmt.getLong(_columnIndexOfOffsetMinutes).toInt()
          val _tmpRequestCode: Int
          _tmpRequestCode = _stmt.getLong(_columnIndexOfRequestCode).toInt()
          // Any nonzero delivered value maps to true.
          _item =
              LocalPushScheduledAlarmEntity(_tmpCategoryKey,_tmpDaysAfterFirstOpen,_tmpOffsetMinutes,_tmpRequestCode,
              _stmt.getLong(_columnIndexOfDelivered) != 0L)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
  }

  /**
   * Uses the same row mapping as getAlarmsByCategory but with no filter, so an empty table gives
   * an empty list.
   */
  public override suspend fun getAllAlarms(): List<LocalPushScheduledAlarmEntity> =
      performSuspending(__db, true, false) { _connection ->
      val _sql: String = "SELECT * FROM scheduled_alarms"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfCategoryKey: Int = getColumnIndexOrThrow(_stmt, "category_key")
        val _columnIndexOfDaysAfterFirstOpen: Int = getColumnIndexOrThrow(_stmt,
            "days_after_first_open")
        val _columnIndexOfOffsetMinutes: Int = getColumnIndexOrThrow(_stmt, "offset_minutes")
        val _columnIndexOfRequestCode: Int = getColumnIndexOrThrow(_stmt, "request_code")
        val _columnIndexOfDelivered: Int = getColumnIndexOrThrow(_stmt, "delivered")
        val _result: MutableList<LocalPushScheduledAlarmEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LocalPushScheduledAlarmEntity
          val _tmpCategoryKey: String
          _tmpCategoryKey = _stmt.getText(_columnIndexOfCategoryKey)
          val _tmpDaysAfterFirstOpen: Int
          _tmpDaysAfterFirstOpen = _stmt.getLong(_columnIndexOfDaysAfterFirstOpen).toInt()
          val _tmpOffsetMinutes: Int
          _tmpOffsetMinutes = _stmt.getLong(_columnIndexOfOffsetMinutes).toInt()
          val _tmpRequestCode: Int
          _tmpRequestCode = _stmt.getLong(_columnIndexOfRequestCode).toInt()
          _item =
              LocalPushScheduledAlarmEntity(_tmpCategoryKey,_tmpDaysAfterFirstOpen,_tmpOffsetMinutes,_tmpRequestCode,
              _stmt.getLong(_columnIndexOfDelivered) != 0L)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
  }

  /**
   * Deletes at most one row, because the three values form the primary key. If no row matches,
   * nothing is deleted and nothing is thrown.
   */
  public override suspend fun deleteAlarm(
    categoryKey: String,
    days: Int,
    offsetMinutes: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM scheduled_alarms WHERE category_key = ? AND days_after_first_open = ? AND offset_minutes = ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, categoryKey)
        _argIndex = 2
        _stmt.bindLong(_argIndex, days.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, offsetMinutes.toLong())
        // A DELETE returns no rows, so the result of step is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
  }

  /**
   * Returns true if at least one row with this category exists, delivered or not.
   */
  public override suspend fun hasAlarmsForCategory(categoryKey: String): Boolean =
      performSuspending(__db, true, false) { _connection ->
      val _sql: String = "SELECT EXISTS(SELECT 1 FROM scheduled_alarms WHERE category_key = ?)"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, categoryKey)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
  }

  /**
   * Removes all of the category's rows in one statement inside a transaction. The number of
   * deleted rows is not returned.
   */
  public override suspend fun deleteByCategory(categoryKey: String): Unit =
      performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM scheduled_alarms WHERE category_key = ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, categoryKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
  }

  /**
   * Sets delivered to 1 on the row with this key triple. Unlike insert, it creates no row when
   * none matches.
   */
  public override suspend fun markDelivered(
    categoryKey: String,
    daysAfterFirstOpen: Int,
    offsetMinutes: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("UPDATE scheduled_alarms SET delivered = 1 WHERE category_key = ? AND days_after_first_open = ? AND offset_minutes = ?")
      try {
        _stmt.bindText(1, categoryKey)
        _stmt.bindLong(2, daysAfterFirstOpen.toLong())
        _stmt.bindLong(3, offsetMinutes.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
  }

  public companion object {
    /**
     * Empty because no column needs a type converter. The database class reports this list for
     * ScheduledAlarmDao.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
