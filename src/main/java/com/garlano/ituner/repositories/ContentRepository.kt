package com.garlano.ituner.repositories

import com.garlano.ituner.AppServices
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper

/** The user's content: the last played station and the saved (favourite) items, kept in the content database. */
class ContentRepository {
    class PlayedItem(private val mediaItem: MediaItem) {
        fun getMediaItem(): MediaItem = mediaItem
    }

    private val database get() = AppServices.instance.database.database

    /** The playable whose id the usage tracker stored last, if it is still in the database. */
    fun getLastPlayed(): PlayedItem? {
        val services = AppServices.instance
        val id = PreferenceHelper.getLong(services, StringResources.pref_last_playable_id, 0L)
        if (id == 0L) return null
        return PlayableRecord.findById(services.database, id)?.let { PlayedItem(it) }
    }

    fun save(item: MediaItem) = setSaved(item, true)

    fun isSaved(item: MediaItem): Boolean =
        database.rawQuery("SELECT 1 FROM saved_item WHERE media_id = ?", arrayOf(item.mediaID)).use { it.moveToFirst() }

    /** The saved stations and podcasts that the content database holds, the latest saved first. */
    fun getSavedItems(): List<MediaItem> {
        val session = AppServices.instance.database
        val ids = database.rawQuery("SELECT media_id FROM saved_item ORDER BY saved_at DESC, rowid DESC", null).use {
            generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
        }
        return ids.mapNotNull {
            PlayableRecord.findByMediaId(session, it)
                ?: it.removePrefix(PODCAST_PREFIX).toLongOrNull()?.let(PodcastRepository::getPodcast)
        }
    }

    /** A saved podcast is kept in the podcast table too, so the favourites can list it. */
    fun setSaved(item: MediaItem, saved: Boolean) {
        if (saved && item is Podcast) {
            database.execSQL(
                "INSERT OR REPLACE INTO podcast (id, title, subtitle, image_url) VALUES (?, ?, ?, ?)",
                arrayOf<Any?>(item.objectId, item.title, item.artistName, item.imageURL)
            )
        }
        if (saved) {
            database.execSQL(
                "INSERT OR REPLACE INTO saved_item (media_id, saved_at) VALUES (?, ?)",
                arrayOf<Any>(item.mediaID, System.currentTimeMillis())
            )
        } else {
            database.execSQL("DELETE FROM saved_item WHERE media_id = ?", arrayOf<Any>(item.mediaID))
        }
    }

    /** True while the playback service plays this item, or is on the way to it. */
    fun isCurrentlyPlaying(item: MediaItem): Boolean = MediaService2.playingMediaId == item.mediaID

    /** Saves an unsaved item and unsaves a saved one; true when the item is now saved. */
    fun toggleSaved(item: MediaItem): Boolean = (!isSaved(item)).also { setSaved(item, it) }

    private companion object {
        const val PODCAST_PREFIX = "podcast:"
    }
}
