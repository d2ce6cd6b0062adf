/*
 * Turns a JSON push schedule into a LocalPushSpec. parse checks the schema version, walks the root
 * keys, maps each one to a LocalPushCategory, and hands every enabled schedule to parseSchedule,
 * which returns an AlarmTiming or null. A category's value may be a bare array of schedules, or an
 * object with an enabled flag and a schedules array. Unknown keys, disabled entries and incomplete
 * schedules are dropped silently, while malformed JSON or a non-object array element still throws
 * JSONException.
 */
package com.tordato.countryradios.localpushes.spec;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushSpecJsonParser {

    public static final PushSpecJsonParser INSTANCE = new PushSpecJsonParser();

    /**
     * Root keys that carry metadata rather than a category; parse skips them before looking up a
     * category.
     */
    public static final Set reservedKeys = SetsKt.setOf("schema_version");

    /**
     * Parses a schema version 1 push spec. Any other schema version yields
     * {@code LocalPushSpec.Companion.empty()}; unknown categories are skipped.
     */
    @NonNull
    public final LocalPushSpec parse(@NonNull String json) throws JSONException {
        JSONObject root = new JSONObject(json);

        // A missing version falls back to -1, so it yields the empty spec just like an unsupported
        // version.
        int schemaVersion = root.optInt("schema_version", -1);
        if (schemaVersion != 1) {
            return LocalPushSpec.Companion.empty();
        }

        // Gets an entry only for recognised, enabled categories. A category whose schedules are
        // all rejected still maps to an empty list.
        Map categories = new LinkedHashMap();
        Iterator<String> keyIt = root.keys();
        while (keyIt.hasNext()) {
            String key = keyIt.next();
            if (reservedKeys.contains(key)) {
                continue;
            }
            LocalPushCategory category = LocalPushCategory.Companion.fromKey(key);
            if (category == null) {
                continue;
            }

            Object entry = root.get(key);
            JSONArray schedules;
            if (entry instanceof JSONArray) {
                schedules = (JSONArray) entry;
            } else if (entry instanceof JSONObject) {
                JSONObject obj = (JSONObject) entry;
                // In the object form, an absent enabled flag counts as true; false drops the whole
                // category.
                if (!obj.optBoolean("enabled", true)) {
                    continue;
                }
                schedules = obj.optJSONArray("schedules");
                if (schedules == null) {
                    continue;
                }
            } else {
                // Any other value type, such as a string or number, contributes nothing for that
                // key.
                continue;
            }

            List alarmTimings = new ArrayList();
            int n = schedules.length();
            for (int i = 0; i < n; i++) {
                // getJSONObject throws if an element is not an object, which aborts the whole
                // parse rather than skipping the entry.
                JSONObject schedule = schedules.getJSONObject(i);
                if (!schedule.optBoolean("enabled", true)) {
                    continue;
                }
                AlarmTiming parsed = parseSchedule(schedule);
                if (parsed != null) {
                    alarmTimings.add(parsed);
                }
            }
            categories.put(category, alarmTimings);
        }

        return new LocalPushSpec(categories);
    }

    @Nullable
    public final AlarmTiming parseSchedule(@NonNull JSONObject schedule) throws JSONException {
        // The -1 fallback rejects a schedule with no day count. Day 0 is accepted, and a negative
        // value given explicitly is rejected the same way.
        int daysAfterFirstOpen = schedule.optInt("days_after_first_open", -1);
        if (daysAfterFirstOpen < 0) {
            return null;
        }
        // An absent offset means 0. It may be negative, as in the built-in spec's -15 and -30.
        int offsetMinutes = schedule.optInt("offset_minutes", 0);

        JSONArray pushes = schedule.optJSONArray("pushes");
        if (pushes == null) {
            return null;
        }

        List messages = new ArrayList();
        int n = pushes.length();
        for (int i = 0; i < n; i++) {
            JSONObject push = pushes.getJSONObject(i);
            String title = push.optString("title", "");
            String content = push.optString("content", "");
            // An absent or blank playable becomes null, matching the built-in messages. Title and
            // content default to empty strings instead.
            String playable = push.optString("playable", "");
            messages.add(new PushMessage(title, content, StringsKt.isBlank(playable) ? null : playable));
        }

        // A schedule whose pushes array exists but is empty is rejected like one with no array.
        if (messages.isEmpty()) {
            return null;
        }
        return new AlarmTiming(daysAfterFirstOpen, offsetMinutes, messages);
    }
}
