/*
 * Configuration handed to onInitSucceeded; it declares no members.
 */
package io.cloudx.sdk;

public interface SdkConfig {
}
