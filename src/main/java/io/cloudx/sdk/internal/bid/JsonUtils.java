package io.cloudx.sdk.internal.bid;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a map to a JSON object; an empty map gives null.
 */
public abstract class JsonUtils {

    /**
     * An empty map gives null instead of an empty object, and a null map throws. In org.json,
     * putting a null value removes the key, and a non-finite double throws JSONException.
     */
    public static JSONObject toJson(Map<String, Object> map) throws JSONException {
        if (map.isEmpty()) {
            return null;
        } else {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            return jsonObject;
        }
    }
}
