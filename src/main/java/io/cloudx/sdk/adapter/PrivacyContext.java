/*
 * Adapter context bundled with the current PrivacySettings.
 */
package io.cloudx.sdk.adapter;

public interface PrivacyContext extends AdapterContext {
    PrivacySettings getSettings();
}
