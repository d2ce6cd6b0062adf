/*
 * Marker type for extra ad data; it declares no members.
 */
package io.cloudx.sdk;

public interface AdExtra {
}
