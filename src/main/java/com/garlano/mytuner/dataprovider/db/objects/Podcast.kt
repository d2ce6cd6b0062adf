package com.garlano.mytuner.dataprovider.db.objects

import java.io.Serializable

/** A podcast as stored in the podcast table. */
class Podcast(val objectId: Long, title: String, imageURL: String?, private val subtitle: String?) :
    MediaItem("podcast:$objectId", title, imageURL), Serializable {

    override fun getSubTitle(location: Location?): String = subtitle.orEmpty()
}
