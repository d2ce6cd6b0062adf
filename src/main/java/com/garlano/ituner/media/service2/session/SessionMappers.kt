package com.garlano.ituner.media.service2.session

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import com.garlano.ituner.AppServices
import com.garlano.ituner.media.service2.session.mapping.NowPlayingItem
import com.garlano.mytuner.dataprovider.db.objects.Location
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord

/** Maps between the content database's items and the media session's metadata. */
object SessionMappers {
    /** The session's metadata for a station or an episode, the user's favourite mark included. */
    @JvmStatic
    fun toMetadata(record: MediaItem, saved: Boolean): MediaMetadataCompat = MediaMetadataCompat.Builder()
        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, record.mediaID)
        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, record.title)
        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, record.getSubTitle(null))
        .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, record.imageURL)
        .putRating(MediaMetadataCompat.METADATA_KEY_USER_RATING, RatingCompat.newHeartRating(saved))
        .build()

    /**
     * The stored station that the session's metadata names, else (an episode) the item as the
     * metadata has it; null without metadata.
     */
    @JvmStatic
    fun toMediaItem(metadata: MediaMetadataCompat?): MediaItem? =
        metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)?.let {
            PlayableRecord.findByMediaId(AppServices.instance.database, it) ?: MediaItem(
                it, metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE).orEmpty(),
                metadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI)
            )
        }

    @JvmStatic
    fun toNowPlaying(metadata: MediaMetadataCompat?): NowPlayingItem? {
        val item = toMediaItem(metadata) ?: return null
        return NowPlayingItem(
            metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE) ?: item.title,
            metadata?.getString(MediaMetadataCompat.METADATA_KEY_ARTIST).orEmpty(),
            metadata?.getString(MediaMetadataCompat.METADATA_KEY_ART_URI).orEmpty(),
            item,
        )
    }

    @JvmStatic
    fun nowPlayingFromPlayable(item: MediaItem, location: Location?): NowPlayingItem =
        NowPlayingItem(item.title, item.getSubTitle(location), item.imageURL.orEmpty(), item)
}
