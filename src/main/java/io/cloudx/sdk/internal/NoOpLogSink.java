/*
 * Singleton SdkConfig implementation with no members of its own.
 */
package io.cloudx.sdk.internal;

import io.cloudx.sdk.SdkConfig;

final public class NoOpLogSink implements SdkConfig {
    static final public NoOpLogSink Instance = new NoOpLogSink();
}
