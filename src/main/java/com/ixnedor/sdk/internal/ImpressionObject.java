/*
 * Serializes one ad impression as a JSON object wrapped in a one-element JSONArray; only the JSON
 * form is supported, as toRawString throws.
 */
package com.ixnedor.sdk.internal;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImpressionObject implements JsonSerializable {
    public final List extensions;
    public final double bidFloor;
    public final boolean interstitial;
    public final String tagId;

    public ImpressionObject(String tagId, boolean interstitial, double bidFloor, List extensions) {
        this.tagId = tagId;
        this.interstitial = interstitial;
        this.bidFloor = bidFloor;
        this.extensions = extensions;
    }

    @Override
    public final String toRawString() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object toJson() throws JSONException {
        JSONObject impression = new JSONObject();
        String tagId = this.tagId;
        if (tagId != null) {
            // A null tag id leaves the key out rather than writing null.
            impression.put("tagid", tagId);
        }
        if (this.interstitial) {
            impression.put("instl", 1);
        }
        double bidFloor = this.bidFloor;
        // Zero or negative floors are left out: 0.0 writes no bidfloor key, while 0.25 writes
        // 0.25.
        if (bidFloor > 0.0d) {
            impression.put("bidfloor", bidFloor);
        }
        impression.put("displaymanagerver", "0.0.14");
        // Extensions are put last, so one whose name matches an earlier key, such as tagid,
        // replaces that value.
        for (NamedJsonValue namedJsonValue : (List<NamedJsonValue>) this.extensions) {
            impression.put(namedJsonValue.name, namedJsonValue.value());
        }
        return new JSONArray().put(impression);
    }
}
