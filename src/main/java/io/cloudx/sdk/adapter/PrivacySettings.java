/*
 * Privacy flags held as boxed Booleans, so any of them can be null when unset.
 */
package io.cloudx.sdk.adapter;

public interface PrivacySettings {
    public Boolean getManualIsDoNotSell();

    public Boolean getHasUserConsent();

    public Boolean getManualHasUserConsent();

    public Boolean isDoNotSell();
}
