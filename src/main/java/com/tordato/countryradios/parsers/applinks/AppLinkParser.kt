package com.tordato.countryradios.parsers.applinks

import android.net.Uri

/** The app's own links: countryradios://play/<playable key> opens a playable. */
object AppLinkParser {
    const val SCHEME = "countryradios"

    fun buildPlayableUri(playableKey: String): Uri =
        Uri.Builder().scheme(SCHEME).authority("play").appendPath(playableKey).build()

    /** The playable key of a play link, or null for any other uri. */
    fun playableKey(uri: Uri?): String? =
        uri?.takeIf { it.scheme == SCHEME && it.authority == "play" }?.lastPathSegment
}
