/*
 * Turns clock-style time text into milliseconds and copies one stream into another. The two static
 * helpers share no state. Colon parts fold left to right, each multiplied by 60 before the next is
 * added, so "1:02.5" gives 62.5 s and then 62500 ms.
 */
package io.bidmachine.rendering.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class TimeParser {

    /**
     * "HH:MM:SS", "MM:SS" or seconds, each part possibly with a fraction ("1:02.5"), to
     * milliseconds. Null when the text is not such a time.
     */
    public static Integer parseTime(String time) {
        if (time == null || time.trim().isEmpty()) {
            return null;
        }
        String[] parts = time.trim().split(":");
        // More than three colon parts cannot be hours, minutes and seconds, so it is not a time.
        if (parts.length > 3) {
            return null;
        }
        try {
            double seconds = 0;
            for (String part : parts) {
                // An empty part, as in ":30", makes parseDouble throw, so the catch below returns
                // null.
                double value = Double.parseDouble(part);
                if (value < 0) {
                    return null;
                }
                seconds = seconds * 60 + value;
            }
            // The result is rounded to the nearest millisecond, so "0.0004" gives 0.
            return (int) Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static long copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        // The loop stops only when read returns -1, so total counts every byte written.
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
            total += read;
        }
        return total;
    }
}
