/*
 * Builds a telemetry event as JSON with an id, a timestamp and an optional trusted client
 * timestamp. createEventWithDefaults fills chosen arguments from a bit mask, then delegates to
 * createEvent.
 */
package io.cloudx.sdk.internal.telemetry;

import io.cloudx.sdk.internal.util.DeviceInfo;

import org.json.JSONObject;

public abstract class TelemetryEvents {
    public static final JSONObject createEvent(String id, long ts, Long clientTrustedTs) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            obj.put("timestamp", ts);
            // When no trusted timestamp is known, the key is left out entirely rather than set to
            // null.
            if (clientTrustedTs != null) {
                obj.put("clientTrustedTimestamp", clientTrustedTs.longValue());
            }
            return obj;
        } catch (Throwable t) {
            // JSONObject.put declares JSONException, and rethrowing it unchecked keeps a throws
            // clause out of this method's signature.
            throw sneakyThrow(t);
        }
    }

    /**
     * Each set bit replaces one argument: bit 1 generates a new id, bit 2 uses the current time
     * and bit 4 drops the trusted timestamp. For example, mask 3 keeps only the passed
     * clientTrustedTs.
     */
    public static JSONObject createEventWithDefaults(String id, long ts, Long clientTrustedTs, int mask, Object scc) {
        if ((mask & 1) != 0) {
            id = DeviceInfo.generateId();
        }
        if ((mask & 2) != 0) {
            ts = System.currentTimeMillis();
        }
        if ((mask & 4) != 0) {
            clientTrustedTs = null;
        }
        return createEvent(id, ts, clientTrustedTs);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
