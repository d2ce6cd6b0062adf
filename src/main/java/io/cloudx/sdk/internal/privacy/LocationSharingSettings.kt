package io.cloudx.sdk.internal.privacy

/**
 * Whether the config lets bid requests carry the device's precise geo (latitude and longitude),
 * when the user's privacy choices allow it too. Set by initialization from the config.
 */
internal object LocationSharingSettings {
    @Volatile
    var isEnabled: Boolean = true
        private set

    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }
}
