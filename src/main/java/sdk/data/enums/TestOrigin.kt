package sdk.data.enums

/**
 * Who started a speed test: the app in front of the user, or the SDK's background job.
 */
enum class TestOrigin {
    FOREGROUND,
    BACKGROUND
}
