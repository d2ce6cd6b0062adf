/*
 * Holds the SDK version string that each request class here returns from getSdkVersion.
 */
package io.cloudx.sdk.internal.adapter;

public abstract class SdkVersion {
    static final public String VERSION = "3.2.0";

    static public String getVersion() {
        return VERSION;
    }
}
