package sdk.data.enums

/**
 * Whether a TrueTime comes from a clock synced over NTP or from the device clock alone.
 */
enum class Trusted {
    TRUSTED,
    UNTRUSTED
}
