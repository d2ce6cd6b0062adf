/*
 * Bitmap helpers for proportional downscaling, decoding bytes or files, recycling, and wrapping in
 * a BitmapDrawable. The Safely variants turn any throwable, out-of-memory errors included, into a
 * null result. The file variant also returns null without decoding when FileUtils.isReadableFile
 * rejects the file.
 */
package io.bidmachine.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import io.bidmachine.util.file.FileUtils;

import java.io.File;

public abstract class BitmapUtils {

    /**
     * Divides both sides by value and truncates, so a 100x50 bitmap with value 2.5 becomes 40x20.
     * A value of 1 or less returns the original bitmap. So does a failed scale, such as 3x3
     * divided by 4, which gives a 0x0 size that createScaledBitmap rejects.
     */
    public static final Bitmap downscale(Bitmap bitmap, double value) {
        Bitmap targetBitmap = null;
        if (value > 1) {
            try {
                targetBitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        (int) (bitmap.getWidth() / value),
                        (int) (bitmap.getHeight() / value),
                        true
                );
            } catch (Throwable e) {
            }
        }
        if (targetBitmap != null) {
            return targetBitmap;
        }
        return bitmap;
    }

    public static final Bitmap decodeBytes(byte[] bytes, BitmapFactory.Options options) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public static final Bitmap decodeBytesSafely(
            byte[] bytes,
            BitmapFactory.Options options
    ) {
        try {
            return decodeBytes(bytes, options);
        } catch (Throwable e) {
            return null;
        }
    }

    // Bit 0 of defaultsMask replaces options with its default value (null).
    public static Bitmap decodeBytesSafelyWithDefaults(byte[] bytes, BitmapFactory.Options options, int defaultsMask, Object marker) {
        // Mask 1 makes the decode use null options, so BitmapFactory applies its own defaults.
        return decodeBytesSafely(bytes, (defaultsMask & 1) != 0 ? null : options);
    }

    public static final Bitmap decodeFile(File file, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public static final Bitmap decodeFileSafely(
            File file,
            BitmapFactory.Options options
    ) {
        final File safeFile = file;
        if (!FileUtils.isReadableFile(safeFile)) {
            return null;
        }
        try {
            final File reference = safeFile;
            return decodeFile(reference, options);
        } catch (Throwable e) {
            return null;
        }
    }

    public static final void recycleBitmap(Bitmap bitmap) {
        // A null bitmap or any other failure of recycle is swallowed.
        try {
            bitmap.recycle();
        } catch (Throwable t) {
        }
    }

    public static final BitmapDrawable toBitmapDrawable(Bitmap bitmap, Context context) {
        final Resources resources = context.getResources();
        return toBitmapDrawableFromResources(bitmap, resources);
    }

    public static final BitmapDrawable toBitmapDrawableFromResources(Bitmap bitmap, Resources resources) {
        return new BitmapDrawable(resources, bitmap);
    }
}
