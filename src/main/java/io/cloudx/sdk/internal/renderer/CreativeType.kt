package io.cloudx.sdk.internal.renderer

/** The markup kind of a CloudX bid's creative; the SDK's own renderer shows HTML. */
enum class CreativeType {
    HTML,
    MRAID,
    VAST,
}
