/*
 * Marker type for native ad content; it declares no members.
 */
package io.cloudx.sdk;

public interface NativeAd {
}
