/*
 * Wraps an optional set and renders it either as a JSONArray or as a semicolon-joined string; both
 * forms return null when the set is null, as in the shared EMPTY instance.
 */
package com.ixnedor.sdk.internal;

import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;

public final class SetJsonValue implements JsonSerializable {
    public static final SetJsonValue EMPTY = new SetJsonValue();
    public final Set values;

    public SetJsonValue(Set values) {
        this.values = values;
    }

    @Override
    public final Object toJson() {
        Set set = this.values;
        if (set != null) {
            return new JSONArray(set);
        }
        return null;
    }

    @Override
    public final String toRawString() {
        Iterable iterable = this.values;
        String str = null;
        if (iterable != null) {
            WeakHashMap weakRefs = AppServices.weakRefs;
            StringBuilder sb = new StringBuilder();
            boolean needsSeparator = false;
            for (Object next : iterable) {
                // The separator goes before every element but the first: {a, b, c} becomes
                // "a;b;c", and an empty set becomes an empty string. The order follows the set's
                // iteration order.
                if (needsSeparator) {
                    sb.append(";");
                }
                sb.append(next);
                needsSeparator = true;
            }
            str = sb.toString();
        }
        return str;
    }

    public SetJsonValue() {
        this.values = null;
    }
}
