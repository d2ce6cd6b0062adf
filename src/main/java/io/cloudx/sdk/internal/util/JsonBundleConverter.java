/*
 * Copies a JSONObject's top-level entries into a Bundle. Strings are kept as strings and arrays
 * are converted to string arrays. Numbers, booleans, nested objects and JSON nulls are skipped
 * with a warning.
 */
package io.cloudx.sdk.internal.util;

import android.os.Bundle;

import io.cloudx.sdk.internal.Logger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonBundleConverter {
    public static final Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            // opt returns the raw stored value, so the type checks below decide which Bundle put
            // applies.
            Object value = json.opt(key);
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                int length = array.length();
                String[] strArray = new String[length];
                int i = 0;
                while (i < length) {
                    // optString turns each element into text, so the array [1, true] becomes {"1",
                    // "true"}.
                    strArray[i] = array.optString(i);
                    i++;
                }
                bundle.putStringArray(key, strArray);
            } else {
                // The key is left out of the Bundle rather than stored as null.
                Logger.instance.warn("JSONObject.toBundle", "Unsupported type for key '" + key + "': " + (value != null ? value.getClass().getName() : null), null);
            }
        }
        return bundle;
    }
}
