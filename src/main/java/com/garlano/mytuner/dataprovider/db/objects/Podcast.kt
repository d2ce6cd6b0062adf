package com.garlano.mytuner.dataprovider.db.objects

/** A podcast show: its name, artwork and artist, as the radio API lists it or the podcast table keeps it. */
class Podcast(val objectId: Long, title: String, imageURL: String?, val artistName: String?) :
    MediaItem("podcast:$objectId", title, imageURL) {

    override fun getSubTitle(location: Location?): String = artistName.orEmpty()
}
