package com.garlano.mytuner.dataprovider.db.objects

/** The episode list of a podcast; its id is the podcast's id. */
class Playlist(val id: Long, title: String, imageURL: String?) : MediaItem("playlist:$id", title, imageURL)
