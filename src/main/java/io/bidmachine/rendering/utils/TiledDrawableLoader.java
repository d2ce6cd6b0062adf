/*
 * Builds a repeating background drawable from a base64 image string. The data part is extracted,
 * decoded to bytes, decoded to a bitmap, and wrapped as a BitmapDrawable that tiles in both
 * directions.
 */
package io.bidmachine.rendering.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import io.bidmachine.util.AndroidUtils;
import io.bidmachine.util.BitmapUtils;
import io.bidmachine.util.CommonUtils;

public final class TiledDrawableLoader {
    public static final TiledDrawableLoader INSTANCE = new TiledDrawableLoader();

    public final Drawable createTiledDrawable(Context context, String value) {
        try {
            String safeValue;
            byte[] decodedBytes;
            // Each step short-circuits on null. A null value, a string without extractable base64
            // data, or bytes that fail to decode all fall through to the null return.
            if (value != null && ((safeValue = AndroidUtils.extractBase64Data(value)) != null) && ((decodedBytes = CommonUtils.base64DecodeToBytes(safeValue, 0)) != null)) {
                Bitmap bitmap = BitmapUtils.decodeBytesSafelyWithDefaults(decodedBytes, null, 1, null);
                if (bitmap != null) {
                    BitmapDrawable bitmapDrawable = BitmapUtils.toBitmapDrawable(bitmap, context);
                    if (bitmapDrawable != null) {
                        // Setting REPEAT on both axes makes the bitmap tile across whatever bounds
                        // the drawable is given, instead of stretching to fill them.
                        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        return bitmapDrawable;
                    }
                }
            }
        } catch (Throwable ignored) {
            // A value that cannot be decoded yields no drawable
        }
        return null;
    }
}
