package io.cloudx.sdk.internal.privacy

/** The privacy law whose consent section is read from the GPP string. */
enum class PrivacyRegion {
    EU_TCF,
    US_CA,
    US_NATIONAL,
}
