package com.garlano.ituner.media.service2.session.mapping

/** Tells whether a list item is the one the media session holds. */
class MediaIdMatcher(private val mediaId: String) {
    fun matches(id: String?): Boolean = id == mediaId
}
