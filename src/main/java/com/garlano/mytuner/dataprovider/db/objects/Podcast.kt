package com.garlano.mytuner.dataprovider.db.objects

/** A podcast as stored in the podcast table. */
class Podcast(val objectId: Long, title: String, imageURL: String?, private val subtitle: String?) :
    MediaItem("podcast:$objectId", title, imageURL) {

    override fun getSubTitle(location: Location?): String = subtitle.orEmpty()
}
