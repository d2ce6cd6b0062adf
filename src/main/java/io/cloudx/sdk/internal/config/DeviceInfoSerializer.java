/*
 * Turns a ConfigRequest into a compact JSON string: device and app fields at the top level, and an
 * "adapters" array with one object per AdapterMetadata entry. Any failure while building,
 * including a checked JSONException, is rethrown unchanged through sneakyThrow. The method does
 * not need to declare it.
 */
package io.cloudx.sdk.internal.config;

import io.cloudx.sdk.internal.AdNetworkUtilsKt;
import io.cloudx.sdk.internal.initialization.AdapterMetadata;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DeviceInfoSerializer {
    public static final String toJson(ConfigRequest request) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("bundle", request.getBundle());
            obj.put("os", request.getOs());
            obj.put("osVersion", request.getOsVersion());
            obj.put("model", request.getDeviceModel());
            obj.put("vendor", request.getDeviceManufacturer());
            obj.put("ifa", request.getAdvertisingId());
            // "ifv" and "pluginVersion" are written only when non-null, so the key is absent
            // rather than present with a null value.
            String str = request.getIfv();
            if (str != null) {
                obj.put("ifv", str);
            }
            obj.put("sdkVersion", request.getSdkVersion());
            String str2 = request.getPluginVersion();
            if (str2 != null) {
                obj.put("pluginVersion", str2);
            }
            obj.put("dnt", request.getDnt());
            JSONArray adapters = new JSONArray();
            // The cast is needed because getAdapterMetadata is used here as an untyped List. An
            // empty list still yields "adapters": [].
            for (AdapterMetadata adapterMetadata : (List<AdapterMetadata>) request.getAdapterMetadata()) {
                JSONObject jsonObject = new JSONObject();
                // The network is written as the key string from keyOf, not as the AdNetwork object
                // itself.
                jsonObject.put("network", AdNetworkUtilsKt.keyOf(adapterMetadata.getNetwork()));
                jsonObject.put("adapterVersion", adapterMetadata.getAdapterVersion());
                jsonObject.put("networkSdkVersion", adapterMetadata.getNetworkSdkVersion());
                adapters.put(jsonObject);
            }
            obj.put("adapters", adapters);
            return obj.toString();
        } catch (Throwable throwable) {
            // sneakyThrow never returns normally; the throw only satisfies the compiler's need for
            // a terminating statement.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
