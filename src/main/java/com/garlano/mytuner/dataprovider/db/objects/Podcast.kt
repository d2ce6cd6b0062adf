package com.garlano.mytuner.dataprovider.db.objects

import java.io.Serializable

/** A podcast show as the radio API lists it: its name, artwork and artist. */
class Podcast(mediaID: Long, title: String, imageURL: String?, val artistName: String) :
    MediaItem(mediaID, title, imageURL), Serializable
