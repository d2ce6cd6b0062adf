/*
 * Reports the adapter's own version and the version of the network SDK.
 */
package io.cloudx.sdk.adapter;

public interface VersionInfo {
    String getAdapterVersion();

    String getNetworkSdkVersion();
}
