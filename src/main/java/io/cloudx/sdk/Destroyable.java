/*
 * Contract for ad objects that release resources on destroy.
 */
package io.cloudx.sdk;

public interface Destroyable {
    void destroy();
}
