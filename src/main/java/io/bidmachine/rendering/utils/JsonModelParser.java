/*
 * Turns a JSON string into an MraidResponse with a title, a subtitle and a list of actions,
 * returning null when anything in the parse throws. parse walks the actions array and calls
 * findActionType to match each type name, ignoring case, against the ActionType constants. It
 * calls decodeBitmap to turn an optional base64 icon into a Bitmap. Both parse and decodeBitmap
 * wrap their work in a Kotlin Result, so a failure becomes a null return instead of an exception.
 */
package io.bidmachine.rendering.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import io.bidmachine.rendering.model.MraidResponse;
import io.bidmachine.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonModelParser {
    public static final JsonModelParser INSTANCE = new JsonModelParser();

    public static final MraidResponse parse(String data) {
        JsonModelParser parser = INSTANCE;
        Object value;
        try {
            Result.Companion companion = Result.Companion;
            JSONObject response = new JSONObject(data);
            // optString yields an empty string for a missing key, so a missing title or subtitle
            // does not fail the parse.
            String title = response.optString("title");
            String subtitle = response.optString("subtitle");
            JSONArray actions = response.optJSONArray("actions");
            // A missing or non-array actions value gives an empty action list rather than a
            // failure.
            if (actions == null) actions = new JSONArray();

            List<MraidResponse.Action> actionList = new ArrayList<>();
            int actionsSize = actions.length();
            for (int i = 0; i < actionsSize; i++) {
                // getJSONObject throws for an entry that is not an object, which fails the whole
                // parse and makes parse return null.
                JSONObject item = actions.getJSONObject(i);
                MraidResponse.ActionType actionType = parser.findActionType(item.optString("type"));
                // An entry whose type matches no ActionType name in any letter case is skipped
                // silently, and the remaining entries are still parsed.
                if (actionType == null) continue;
                String actionTitle = item.optString("title");
                String actionData = item.optString("data");
                String icon = item.optString("icon");
                Bitmap image = null;
                // A blank icon leaves the image null. An icon that fails to decode also ends up
                // null through decodeBitmap, without dropping the action.
                if (!StringsKt.isBlank(icon)) {
                    image = parser.decodeBitmap(icon);
                }
                MraidResponse.Action model = new MraidResponse.Action(actionType, actionTitle, actionData, image);
                actionList.add(model);
            }
            MraidResponse model = new MraidResponse(title, subtitle, actionList);
            value = model;
        } catch (Throwable throwable) {
            Result.Companion companion = Result.Companion;
            value = ResultKt.createFailure(throwable);
        }
        // A Result.Failure value marks the catch path, so any thrown error, including malformed
        // JSON, maps to null.
        return value instanceof Result.Failure ? null : (MraidResponse) value;
    }

    public final MraidResponse.ActionType findActionType(String type) {
        for (MraidResponse.ActionType actionType : MraidResponse.ActionType.values()) {
            if (StringsKt.equals(actionType.name(), type, true)) {
                return actionType;
            }
        }
        return null;
    }

    public final Bitmap decodeBitmap(String image) {
        Object value;
        try {
            Result.Companion companion = Result.Companion;
            byte[] bytes = CommonUtils.base64DecodeBytes(image.getBytes(Charsets.UTF_8), Base64.NO_WRAP);
            // Null decoded bytes give a null bitmap, and BitmapFactory also returns null for bytes
            // that do not form an image.
            value = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Throwable throwable) {
            Result.Companion companion = Result.Companion;
            value = ResultKt.createFailure(throwable);
        }
        return value instanceof Result.Failure ? null : (Bitmap) value;
    }
}
