package com.garlano.mytuner.dataprovider.db.objects

/**
 * An open base for station media items that passes its media id, title and image URL to MediaItem
 * unchanged.
 */
open class Station(mediaID: String, title: String, imageURL: String?) : MediaItem(mediaID, title, imageURL)
