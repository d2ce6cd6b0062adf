package io.cloudx.sdk.adapter;

public interface PrivacySettings {
    /**
     * Boxed Booleans may be null, which differs from false; unbox with care.
     */
    public Boolean getGdprConsent();

    public Boolean getCcpaConsent();

    public Boolean getCoppaStatus();

    public Boolean isDoNotSell();
}
