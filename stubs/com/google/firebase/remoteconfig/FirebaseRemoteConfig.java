// Stand-in for Firebase Remote Config (firebase-config, not served): there is no config server here. It holds the
// values set through setDefaultsAsync, serves as remote (the last activated values) those of a local JSON object
// file, named by the system property firebase.remoteconfig.values or else the class-path resource
// /firebase-remote-config.json, and answers the static default ("", false) for the rest.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> remote = new HashMap<>();

    private FirebaseRemoteConfig() {
        activate();
    }

    /** Reads the local values file as the activated remote values; true when they changed. */
    private synchronized boolean activate() {
        Map<String, String> values = new HashMap<>();
        String path = System.getProperty("firebase.remoteconfig.values");
        try (InputStream in = path != null ? Files.newInputStream(Paths.get(path))
                : FirebaseRemoteConfig.class.getResourceAsStream("/firebase-remote-config.json")) {
            if (in != null) {
                org.json.JSONObject json = new org.json.JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, String.valueOf(json.get(key)));
                }
            }
        } catch (Exception e) {
            return false;
        }
        boolean changed = !values.equals(remote);
        remote.clear();
        remote.putAll(values);
        return changed;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> e : values.entrySet()) defaults.put(e.getKey(), String.valueOf(e.getValue()));
        return Tasks.forResult(null);
    }

    /** Activates the local values file again. */
    public Task<Boolean> fetchAndActivate() {
        // Rereads the local file instead of fetching. The library contacts the config server and
        // then activates the fetched values.
        return Tasks.forResult(activate());
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        if (remote.containsKey(key)) return new Value(remote.get(key), VALUE_SOURCE_REMOTE);
        String value = defaults.get(key);
        return value == null ? new Value("", VALUE_SOURCE_STATIC) : new Value(value, VALUE_SOURCE_DEFAULT);
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    public boolean getBoolean(String key) {
        try {
            return getValue(key).asBoolean();
        } catch (IllegalArgumentException e) {
            // A non-boolean activated value gives false here, while the library falls back to the
            // in-app default.
            return false;
        }
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (String key : defaults.keySet()) all.put(key, getValue(key));
        for (String key : remote.keySet()) all.put(key, getValue(key));
        return all;
    }

    private static final class Value implements FirebaseRemoteConfigValue {
        private final String value;
        private final int source;

        Value(String value, int source) {
            this.value = value;
            this.source = source;
        }

        @Override public int getSource() { return source; }

        @Override public String asString() { return value; }

        @Override public boolean asBoolean() {
            String v = value.trim().toLowerCase(Locale.ROOT);
            // The library also takes t and y as true, and f and n as false.
            if (v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("on")) return true;
            if (v.isEmpty() || v.equals("false") || v.equals("0") || v.equals("no") || v.equals("off")) return false;
            throw new IllegalArgumentException("[" + value + "] is not a boolean");
        }
    }
}
