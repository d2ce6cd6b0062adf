package com.garlano.ituner.media.service2.session.mapping

import com.garlano.mytuner.dataprovider.db.objects.MediaItem

/** What the player views show for the item in the session: texts, artwork and the item itself. */
data class NowPlayingItem(val title: String, val subtitle: String, val artworkUrl: String, val mediaItem: MediaItem)
