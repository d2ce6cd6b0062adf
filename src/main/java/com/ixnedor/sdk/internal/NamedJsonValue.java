package com.ixnedor.sdk.internal;

import org.json.JSONException;

/**
 * A value written under its name into a JSON object
 */
public final class NamedJsonValue {
    public final String name;
    public final JsonSerializable json;

    public NamedJsonValue(String name, JsonSerializable json) {
        this.name = name;
        this.json = json;
    }

    public Object value() throws JSONException {
        return json.toJson();
    }
}
