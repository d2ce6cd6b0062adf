/*
 * Implemented by adapters that accept privacy updates; applying an update may throw JSONException.
 */
package io.cloudx.sdk.adapter;

import org.json.JSONException;

public interface PrivacyAware {
    public void updatePrivacySettings(PrivacyContext privacyContext) throws JSONException;
}
