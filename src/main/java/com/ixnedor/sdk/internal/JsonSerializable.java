/*
 * Values that give both a raw string form and a JSON form; NamedJsonValue calls toJson to get the
 * value it writes.
 */
package com.ixnedor.sdk.internal;

import org.json.JSONException;

public interface JsonSerializable {
    String toRawString();

    Object toJson() throws JSONException;
}
