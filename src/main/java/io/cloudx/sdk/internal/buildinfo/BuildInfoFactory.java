/*
 * Returns a new Build-backed BuildInfo on each call.
 */
package io.cloudx.sdk.internal.buildinfo;

public abstract class BuildInfoFactory {
    public static final BuildInfo create() {
        return new AndroidBuildInfo();
    }
}
