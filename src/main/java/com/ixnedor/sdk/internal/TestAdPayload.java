/*
 * Returns the Base64 text of a small JSON object that marks a test ad.
 */
package com.ixnedor.sdk.internal;

import android.util.Base64;

import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TestAdPayload {
    public static String encodeTestAd(boolean isTestAd) throws JSONException {
        JSONObject payload = new JSONObject();
        if (isTestAd) {
            // False adds nothing, so the encoded payload is then an empty JSON object.
            payload.put("isTestAd", isTestAd);
        }
        return Base64.encodeToString(StringsKt.encodeToByteArray(payload.toString()), 0);
    }
}
