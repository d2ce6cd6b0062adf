/*
 * These are static helpers over CrowdDatabaseHelper's preferences table, with one row per key
 * holding a text value. The long variants write a value as its decimal text and parse it back, so
 * getLong returns whatever putLong stored under the same key.
 */
package sdk.network;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Key/value access to the preferences table of CrowdDatabase.db. Values are stored as text; a
 * missing or unreadable value gives the caller's default.
 */
public final class PreferenceTable {
	private PreferenceTable() {
	}
	public static String getString(CrowdDatabaseHelper database, String key, String defaultValue) {
	// Any failure, such as an unopenable database or a missing table, is swallowed and yields
	// defaultValue.
	try (Cursor cursor = database.getReadableDatabase().query("preferences", new String[]{"value"}, "key = ?", new String[]{key}, null, null, null)) {
	// A row whose value is SQL NULL is treated like a missing key.
	if (cursor.moveToFirst() && !cursor.isNull(0)) {
	return cursor.getString(0);
	}
	} catch (Exception exception) {
	// fall through to the default
	}
	return defaultValue;
	}
	public static void putString(CrowdDatabaseHelper database, String key, String value) {
	ContentValues values = new ContentValues();
	values.put("key", key);
	values.put("value", value);
	// With CONFLICT_REPLACE, a row that clashes on a unique key is replaced instead of failing, so
	// the call acts as an upsert.
	database.getWritableDatabase().insertWithOnConflict("preferences", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	public static long getLong(CrowdDatabaseHelper database, String key, long defaultValue) {
	String value = getString(database, key, null);
	if (value == null) {
	return defaultValue;
	}
	try {
	// "42" gives 42, while text such as "12x" that is not a long falls back to defaultValue.
	return Long.parseLong(value);
	} catch (NumberFormatException exception) {
	return defaultValue;
	}
	}
	public static void putLong(CrowdDatabaseHelper database, String key, long value) {
	putString(database, key, String.valueOf(value));
	}
}
