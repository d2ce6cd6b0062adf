package io.bidmachine.util;

import java.util.regex.Pattern;

public abstract class AndroidUtils {

    private static final Pattern BASE64 = Pattern.compile("[A-Za-z0-9+/_\\-=\\s]+");

    /**
     * The payload of a "data:...;base64," URI, or the value itself when it is bare base64. Null
     * when it is neither.
     */
    public static String extractBase64Data(String value) {
        String data = value;
        if (value.startsWith("data:")) {
            int comma = value.indexOf(',');
            if (comma < 0 || !value.substring(0, comma).endsWith(";base64")) {
                return null;
            }
            data = value.substring(comma + 1);
        }
        return !data.isEmpty() && BASE64.matcher(data).matches() ? data : null;
    }
}
