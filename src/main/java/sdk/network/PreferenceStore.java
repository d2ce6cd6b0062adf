/*
 * Persists SDK settings and counters as named rows in the database's preferences table through
 * PreferenceTable. Background speed-test bookkeeping keeps separate month starts and counts for
 * mobile and Wi-Fi. Time-sync values, run timestamps, a registration flag and the remote
 * configuration as JSON are stored alongside them. Each getter supplies its own default.
 */
package sdk.network;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import sdk.network.data.remote.model.RemoteConfigurationDto;

public final class PreferenceStore {
	public final CrowdDatabaseHelper database;
	@NotNull public static final PrefsCompanion Companion = new PrefsCompanion();
	/**
	 * These strings are the stored row keys, so renaming one leaves previously saved values
	 * unreachable under the new name.
	 */
	@NotNull private static final String KEY_MOBILE_FIRST_START = "bg_speedtest_mobile_first_start";
	@NotNull private static final String KEY_WIFI_FIRST_START = "bg_speedtest_wifi_first_start";
	@NotNull private static final String KEY_MOBILE_MONTH_START = "bg_speed_test_month_start_mobile";
	@NotNull private static final String KEY_WIFI_MONTH_START = "bg_speed_test_month_start_wifi";
	@NotNull private static final String KEY_MOBILE_TEST_COUNT = "bg_speed_test_count_mobile";
	@NotNull private static final String KEY_WIFI_TEST_COUNT = "bg_speed_test_count_wifi";
	@NotNull private static final String KEY_CACHED_TIME = "cached_timestamp";
	@NotNull private static final String KEY_CACHED_OFFSET = "cached_offset";
	@NotNull private static final String KEY_CACHED_ELAPSED = "cached_elapsed_timestamp";
	@NotNull private static final String KEY_SYNCED_TIME = "synced_timestamp";
	@NotNull private static final String KEY_IS_REGISTERED = "is_registered";
	@NotNull private static final String KEY_LAST_RUN_TIME = "last_run_time";
	@NotNull private static final String KEY_LAST_MULTI_LATENCY_TEST_TIME = "last_multi_latency_test_time";
	@NotNull private static final String KEY_LAST_BG_SPEED_TEST_TIME = "last_background_speed_test_time";
	@NotNull private static final String KEY_REMOTE_CONFIG_JSON = "remote_config_json";
	@NotNull private static final String KEY_REMOTE_CONFIG_LAST_FETCH = "remote_config_last_fetch_time";
	public PreferenceStore(Context context) {
	super();
	// The store holds no state besides this helper, so stores built over the same helper read and
	// write the same values.
	this.database = CrowdDatabaseHelper.Companion.getInstance(context);
	}
	public final long getMobileFirstStartTime() {
	return PreferenceTable.getLong(this.database, KEY_MOBILE_FIRST_START, 0);
	}
	public final long getWifiFirstStartTime() {
	return PreferenceTable.getLong(this.database, KEY_WIFI_FIRST_START, 0);
	}
	public final long getMobileMonthStart() {
	return PreferenceTable.getLong(this.database, KEY_MOBILE_MONTH_START, 0);
	}
	public final long getWifiMonthStart() {
	return PreferenceTable.getLong(this.database, KEY_WIFI_MONTH_START, 0);
	}
	public final int getMobileSpeedTestCount() {
	// Counts are stored as longs and narrowed to int on read; the setters widen the int back when
	// writing.
	return (int) PreferenceTable.getLong(this.database, KEY_MOBILE_TEST_COUNT, 0);
	}
	public final int getWifiSpeedTestCount() {
	return (int) PreferenceTable.getLong(this.database, KEY_WIFI_TEST_COUNT, 0);
	}
	public final void setMobileMonthStart(long time) {
	PreferenceTable.putLong(this.database, KEY_MOBILE_MONTH_START, time);
	}
	public final void setWifiMonthStart(long time) {
	PreferenceTable.putLong(this.database, KEY_WIFI_MONTH_START, time);
	}
	public final void setMobileSpeedTestCount(int count) {
	PreferenceTable.putLong(this.database, KEY_MOBILE_TEST_COUNT, count);
	}
	public final void setWifiSpeedTestCount(int count) {
	PreferenceTable.putLong(this.database, KEY_WIFI_TEST_COUNT, count);
	}
	public final long getCachedOffset() {
	// A default of Long.MIN_VALUE lets callers tell a missing offset from a stored offset of 0.
	return PreferenceTable.getLong(this.database, KEY_CACHED_OFFSET, Long.MIN_VALUE);
	}
	public final void setCachedTimestamp(long timestamp) {
	PreferenceTable.putLong(this.database, KEY_CACHED_TIME, timestamp);
	}
	public final void setCachedOffset(long offset) {
	PreferenceTable.putLong(this.database, KEY_CACHED_OFFSET, offset);
	}
	public final void setCachedElapsedTimestamp(long elapsed) {
	PreferenceTable.putLong(this.database, KEY_CACHED_ELAPSED, elapsed);
	}
	public final void setSyncedTimestamp(long timestamp) {
	PreferenceTable.putLong(this.database, KEY_SYNCED_TIME, timestamp);
	}
	public final void markRegistered() {
	// Stored as the string "true" rather than as a long.
	PreferenceTable.putString(this.database, KEY_IS_REGISTERED, String.valueOf(true));
	}
	public final void setLastRunTime(long time) {
	PreferenceTable.putLong(this.database, KEY_LAST_RUN_TIME, time);
	}
	public final void setLastMultiLatencyTestTime(long time) {
	PreferenceTable.putLong(this.database, KEY_LAST_MULTI_LATENCY_TEST_TIME, time);
	}
	public final void setLastBackgroundSpeedTestTime(long time) {
	PreferenceTable.putLong(this.database, KEY_LAST_BG_SPEED_TEST_TIME, time);
	}
	public final long getLastRunTime() {
	// Defaults to -1 here, whereas the other time getters default to 0.
	return PreferenceTable.getLong(this.database, KEY_LAST_RUN_TIME, -1L);
	}
	public final long getLastMultiLatencyTestTime() {
	return PreferenceTable.getLong(this.database, KEY_LAST_MULTI_LATENCY_TEST_TIME, 0);
	}
	public final long getLastBackgroundSpeedTestTime() {
	return PreferenceTable.getLong(this.database, KEY_LAST_BG_SPEED_TEST_TIME, 0);
	}
	/**
	 * Returns null both when nothing is stored and when the stored JSON fails to parse, so callers
	 * cannot tell the two cases apart.
	 */
	public final RemoteConfigurationDto getRemoteConfig() {
	String json = PreferenceTable.getString(this.database, KEY_REMOTE_CONFIG_JSON, null);
	if (json != null) {
	try {
	return (RemoteConfigurationDto) JsonUtils.fromJson(json, RemoteConfigurationDto.class);
	} catch (Exception exception) {
	return null;
	}
	}
	return null;
	}
	/**
	 * A null config, or one that fails to serialise, passes null to putString instead of keeping
	 * the previous JSON.
	 */
	public final void saveRemoteConfig(RemoteConfigurationDto config) {
	String str;
	if (config != null) {
	try {
	str = JsonUtils.toJson(config);
	} catch (Exception exception) {
	str = null;
	}
	} else {
	str = null;
	}
	PreferenceTable.putString(this.database, KEY_REMOTE_CONFIG_JSON, str);
	}
	public final long getRemoteConfigLastFetchTime() {
	return PreferenceTable.getLong(this.database, KEY_REMOTE_CONFIG_LAST_FETCH, 0);
	}
	public final void setRemoteConfigLastFetchTime(long time) {
	PreferenceTable.putLong(this.database, KEY_REMOTE_CONFIG_LAST_FETCH, time);
	}
}
