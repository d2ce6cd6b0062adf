package io.cloudx.sdk;

/**
 * Resource IDs provided by CloudX Android SDK
 */
public abstract class ResourceIds {
    /**
     * This field is not final, so the value is read at each access rather than inlined as a
     * compile-time constant.
     */
    public static int defaultLayoutId = 2131034121;
}
