/*
 * Implements the database class. It creates the scheduled_alarms table in a new file, checks that
 * an existing file's table has the expected shape, and connects invalidation tracking and the DAO.
 * Room calls createOpenDelegate when it opens the file. createAllTables runs for a new file,
 * onValidateSchema checks an existing one, and onOpen starts the invalidation tracker. No type
 * converters, auto-migrations or auto-migration specs are registered, so those three collections
 * are returned empty.
 */
package com.tordato.countryradios.localpushes.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class LocalPushScheduledAlarmDatabase_Impl : LocalPushScheduledAlarmDatabase() {
  /**
   * Built on the first call to scheduledAlarmDao and reused afterwards. lazy's default mode makes
   * that first build thread-safe.
   */
  private val _localPushScheduledAlarmDao: Lazy<ScheduledAlarmDao> = lazy {
    ScheduledAlarmDaoImpl(this)
  }

  public override fun createOpenDelegate(): RoomOpenDelegate {
    // The first string is the identity hash that createAllTables writes into room_master_table
    // below, so the two must stay equal.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "1ae43528d69f0eb70fd1ebd9f9e2c7b8", "89561cb6c194d55c53bfc9e40c244dcf") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The primary key is the triple (category_key, days_after_first_open, offset_minutes), so
        // each schedule slot holds one row. delivered defaults to 0 for rows inserted without it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `scheduled_alarms` (`category_key` TEXT NOT NULL, `days_after_first_open` INTEGER NOT NULL, `offset_minutes` INTEGER NOT NULL, `request_code` INTEGER NOT NULL, `delivered` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`category_key`, `days_after_first_open`, `offset_minutes`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row under this id, so running creation again overwrites
        // the stored hash instead of duplicating it.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1ae43528d69f0eb70fd1ebd9f9e2c7b8')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `scheduled_alarms`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Lets the tracker built by createInvalidationTracker start watching scheduled_alarms on
        // this connection.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Compares the table read from the file with the expected columns. Any difference fails
      // validation, and the message prints both the expected and the found table.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsScheduledAlarms: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The fourth argument is the column's position in the primary key: 1 to 3 for the key
        // columns and 0 for the others. The fifth is the default value, which only delivered has
        // ("0").
        _columnsScheduledAlarms.put("category_key", TableInfo.Column("category_key", "TEXT", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledAlarms.put("days_after_first_open",
            TableInfo.Column("days_after_first_open", "INTEGER", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledAlarms.put("offset_minutes", TableInfo.Column("offset_minutes", "INTEGER",
            true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledAlarms.put("request_code", TableInfo.Column("request_code", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledAlarms.put("delivered", TableInfo.Column("delivered", "INTEGER", true, 0,
            "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysScheduledAlarms: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesScheduledAlarms: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoScheduledAlarms: TableInfo = TableInfo("scheduled_alarms", _columnsScheduledAlarms,
            _foreignKeysScheduledAlarms, _indicesScheduledAlarms)
        val _existingScheduledAlarms: TableInfo = TableInfo.read(connection, "scheduled_alarms")
        if (!_infoScheduledAlarms.equals(_existingScheduledAlarms)) {
          return ValidationResult(false, """
              |scheduled_alarms(com.tordato.countryradios.localpushes.db.LocalPushScheduledAlarmEntity).
              | Expected:
              |""".trimMargin() + _infoScheduledAlarms + """
              |
              | Found:
              |""".trimMargin() + _existingScheduledAlarms)
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  public override fun clearAllTables() {
    // Deletes every row of scheduled_alarms. false is passed because the table has no foreign
    // keys.
    super.performClear(false, "scheduled_alarms")
  }

  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // There are no shadow tables or views, and scheduled_alarms is the only tracked table.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "scheduled_alarms")
  }

  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Maps the DAO to the empty converter list from ScheduledAlarmDaoImpl.getRequiredConverters.
    _typeConvertersMap.put(ScheduledAlarmDao::class, ScheduledAlarmDaoImpl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same DAO instance on every call.
   */
  public override fun scheduledAlarmDao(): ScheduledAlarmDao = _localPushScheduledAlarmDao.value
}
