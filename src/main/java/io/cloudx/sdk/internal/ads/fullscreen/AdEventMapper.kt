package io.cloudx.sdk.internal.ads.fullscreen

import io.cloudx.sdk.AdInfo

/** The app-facing events a shown fullscreen ad reports. */
internal enum class AdEventType { Show, Click, Hide, Impression }

/** Maps one event of a loaded ad's event stream to what the app is told; null means nothing. */
internal fun interface AdEventMapper {
    operator fun invoke(event: Any?, info: AdInfo): AdEventType?
}
