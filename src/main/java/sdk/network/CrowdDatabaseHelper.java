/*
 * Stores measurements, key-value preferences and test statistics in the SQLite file
 * CrowdDatabase.db at schema version 2, with write-ahead logging on. Measurement and stats
 * payloads are serialised to JSON and encrypted with DataCipher before insertion, then decrypted
 * on load. Failures inside the insert, delete and query steps are caught. Callers then get -1, a
 * partial or empty list, or no change instead of an exception.
 */
package sdk.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

import sdk.data.SampleBase;
import sdk.data.enums.MeasurementType;
import sdk.data.model.stats.TestExecutionRecord;
import sdk.data.model.time.TrueTime;
import sdk.network.data.local.db.Measurement;

public final class CrowdDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Volatile, so a helper stored here by one thread is visible to other threads without locking.
	 */
	public static volatile CrowdDatabaseHelper instance;
	@NotNull public static final CrowdDatabaseHelperCompanion Companion = new CrowdDatabaseHelperCompanion();
	public CrowdDatabaseHelper(Context context) {
	super(context, "CrowdDatabase.db", null, 2);
	}
	@Override
	public final void onConfigure(SQLiteDatabase db) {
	super.onConfigure(db);
	// onConfigure runs on every open before onCreate or onUpgrade, so WAL mode is set before any
	// schema work and lets reads proceed during a write.
	db.enableWriteAheadLogging();
	}
	@Override
	public final void onCreate(SQLiteDatabase db) {
	// A new install gets all three tables at once. The stats definition is the same text onUpgrade
	// uses, so new and upgraded databases end up with the same schema.
	String str = "\n        CREATE TABLE measurement (\n            id INTEGER PRIMARY KEY AUTOINCREMENT,\n            timestamp INTEGER NOT NULL,\n            measurement_type TEXT NOT NULL,\n            measurement_value TEXT NOT NULL\n        )";
	db.execSQL(str);
	db.execSQL("\n        CREATE TABLE preferences (\n            key TEXT PRIMARY KEY,\n            value TEXT\n        )");
	db.execSQL("\n        CREATE TABLE stats (\n            id INTEGER PRIMARY KEY AUTOINCREMENT,\n            timestamp INTEGER NOT NULL,\n            stats_data TEXT NOT NULL\n        )");
	}
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// Only an upgrade starting from version 1 changes anything, by adding the stats table; any
	// other starting version leaves the schema as it is.
	if (oldVersion == 1) {
	db.execSQL("\n        CREATE TABLE stats (\n            id INTEGER PRIMARY KEY AUTOINCREMENT,\n            timestamp INTEGER NOT NULL,\n            stats_data TEXT NOT NULL\n        )");
	}
	}
	/**
	 * Returns the new row id, or -1 when the sample's own timestamp is at or below a fixed
	 * millisecond cutoff or when serialising, encrypting or inserting throws. The timestamp column
	 * records the wall-clock time of insertion, not the sample's time, and that column is what
	 * loading orders by.
	 */
	public final long insertMeasurement(MeasurementType type, SampleBase est) {
	try {
	String plain = JsonUtils.toJson(est);
	// The cutoff check comes after serialisation but before encryption, so a rejected sample does
	// no cipher work.
	if (est.getTime().getTimestamp() <= 1767225600000L) {
	return -1;
	}
	String encrypted = DataCipher.encrypt(plain);
	ContentValues values = new ContentValues();
	values.put("timestamp", Long.valueOf(System.currentTimeMillis()));
	values.put("measurement_type", type.name());
	values.put("measurement_value", encrypted);
	return getWritableDatabase().insert("measurement", null, values);
	} catch (Exception exception) {
	return -1;
	}
	}
	/**
	 * Returns at most 200 rows, earliest insertion first, so a load-then-delete cycle drains the
	 * table in batches of 200. A value that cannot be decrypted is kept as an empty string, so its
	 * id still reaches the caller.
	 */
	public final ArrayList<Measurement> loadMeasurements() {
	ArrayList<Measurement> arr = new ArrayList<>();
	SQLiteDatabase db = getReadableDatabase();
	String limit = String.valueOf(200);
	Cursor cursor = null;
	try {
	cursor = db.query("measurement", null, null, null, null, null, "timestamp", limit);
	while (cursor.moveToNext()) {
	long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
	long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
	// valueOf throws on an unknown stored type name. The outer catch then ends the loop, dropping
	// this row and every row after it.
	MeasurementType measurementType = MeasurementType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("measurement_type")));
	String encryptedValue = cursor.getString(cursor.getColumnIndexOrThrow("measurement_value"));
	String decrypted = "";
	try {
	decrypted = DataCipher.decrypt(encryptedValue);
	} catch (Exception exception) {
	// an undecryptable value is stored as an empty string
	}
	arr.add(new Measurement(Long.valueOf(id), timestamp, measurementType, decrypted));
	}
	} catch (Exception exception) {
	// return whatever was loaded before the failure
	} finally {
	if (cursor != null) {
	cursor.close();
	}
	}
	return arr;
	}
	/**
	 * An empty list returns before the database is opened. For ids 5 and 9 the clause becomes "id
	 * IN (?,?)" with the arguments "5" and "9".
	 */
	public final void deleteMeasurements(List<Long> ids) {
	if (ids.isEmpty()) {
	return;
	}
	SQLiteDatabase db = getWritableDatabase();
	// A limit of -1 turns off truncation, so the "..." marker never appears and every id gets its
	// own placeholder.
	String placeholders = CollectionsKt.joinToString(ids, ",", "", "", -1, "...", id -> toPlaceholder((Long) id));
	ArrayList<String> args = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ids, 10));
	Iterator it = ids.iterator();
	while (it.hasNext()) {
	args.add(String.valueOf(((Number) it.next()).longValue()));
	}
	String[] args2 = args.toArray(new String[0]);
	String str = "id IN (" + placeholders + ")";
	try {
	db.delete("measurement", str, args2);
	} catch (Exception exception) {
	// deletion failures are ignored
	}
	}
	/**
	 * Unlike measurements, a stats row keeps the record's own timestamp, and the day-based load
	 * and delete compare against that. Records at or below the fixed cutoff are encrypted but not
	 * stored, and failures are dropped silently.
	 */
	public final void insertStatsRecord(TestExecutionRecord record) {
	try {
	String plain = JsonUtils.toJson(record);
	String encrypted = DataCipher.encrypt(plain);
	if (record.getTimestampMillis() > 1767225600000L) {
	ContentValues values = new ContentValues();
	values.put("timestamp", Long.valueOf(record.getTimestampMillis()));
	values.put("stats_data", encrypted);
	getWritableDatabase().insert("stats", null, values);
	}
	} catch (Exception exception) {
	// insertion failures are ignored
	}
	}
	/**
	 * A cutoff at 15:30 UTC becomes 00:00 UTC of the same day. Only rows from earlier days are
	 * deleted, so the cutoff's own day stays whole.
	 */
	public final void deleteStatsBefore(TrueTime cutoff) {
	SQLiteDatabase db = getWritableDatabase();
	String str = "timestamp < ?";
	// truncate the cutoff to the start of its UTC day
	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	calendar.setTimeInMillis(cutoff.getTimestamp());
	// Fields 11 to 14 are Calendar.HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND.
	calendar.set(11, 0);
	calendar.set(12, 0);
	calendar.set(13, 0);
	calendar.set(14, 0);
	Long valueOf = Long.valueOf(calendar.getTimeInMillis());
	String[] args = new String[]{String.valueOf(valueOf.longValue())};
	try {
	db.delete("stats", str, args);
	} catch (Exception exception) {
	// deletion failures are ignored
	}
	}
	/**
	 * Uses the same day-start cutoff as deleteStatsBefore, so loading and then deleting with one
	 * TrueTime covers the same rows. A row that fails to decrypt is skipped, while a JSON parse
	 * failure ends the loop through the outer catch.
	 */
	public final ArrayList<TestExecutionRecord> loadStatsBefore(TrueTime cutoff) {
	ArrayList<TestExecutionRecord> records = new ArrayList<>();
	SQLiteDatabase db = getReadableDatabase();
	Cursor cursor = null;
	String[] args;
	try {
	String str = "timestamp < ?";
	// truncate the cutoff to the start of its UTC day
	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	calendar.setTimeInMillis(cutoff.getTimestamp());
	calendar.set(11, 0);
	calendar.set(12, 0);
	calendar.set(13, 0);
	calendar.set(14, 0);
	Long cutoffMillis = Long.valueOf(calendar.getTimeInMillis());
	args = new String[]{String.valueOf(cutoffMillis.longValue())};
	cursor = db.query("stats", null, str, args, null, null, null);
	while (cursor.moveToNext()) {
	int columnIndex = cursor.getColumnIndexOrThrow("stats_data");
	String encryptedValue = cursor.getString(columnIndex);
	String plain;
	try {
	plain = DataCipher.decrypt(encryptedValue);
	} catch (Exception exception) {
	continue;
	}
	TestExecutionRecord record = (TestExecutionRecord) JsonUtils.fromJson(plain, TestExecutionRecord.class);
	records.add(record);
	}
	} catch (Exception exception) {
	// return whatever was loaded before the failure
	} finally {
	if (cursor != null) {
	cursor.close();
	}
	}
	return records;
	}
	/**
	 * Compares the raw cutoff, without rounding to a day, against the insertion time that
	 * insertMeasurement stored.
	 */
	public final void deleteMeasurementsBefore(long cutoffMillis) {
	SQLiteDatabase db = getWritableDatabase();
	String str = "timestamp < ?";
	String[] args = new String[]{String.valueOf(cutoffMillis)};
	try {
	db.delete("measurement", str, args);
	} catch (Exception exception) {
	// deletion failures are ignored
	}
	}
	/**
	 * Returns "?" for any id, so ids reach SQL only as bound arguments.
	 */
	public static final CharSequence toPlaceholder(long id) {
	return "?";
	}
}
