package com.garlano.ituner.media.service2.session

import android.support.v4.media.MediaMetadataCompat
import com.garlano.ituner.media.service2.session.mapping.MediaIdMatcher

object MetadataMapper {
    /** A matcher for the session's item, or null when the session holds none. */
    @JvmStatic
    fun toMediaIdMatcher(metadata: MediaMetadataCompat?): MediaIdMatcher? =
        metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)?.let { MediaIdMatcher(it) }
}
