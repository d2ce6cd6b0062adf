package com.garlano.ituner.repositories

import com.garlano.ituner.AppServices
import com.garlano.itunerlib.StringResources
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper

class ContentRepository {
    class PlayedItem(private val mediaItem: MediaItem) {
        fun getMediaItem(): MediaItem = mediaItem
    }

    /** The playable whose id the usage tracker stored last, if it is still in the database. */
    fun getLastPlayed(): PlayedItem? {
        val services = AppServices.instance
        val id = PreferenceHelper.getLong(services, StringResources.pref_last_playable_id, 0L)
        if (id == 0L) return null
        return PlayableRecord.findById(services.database, id)?.let { PlayedItem(it) }
    }
}
