package com.garlano.mytuner.dataprovider.db.objects

import java.io.Serializable

/** Something the user can play or save; mediaID is the id the media session knows it by. */
open class MediaItem(val mediaID: String, val title: String, val imageURL: String?) : Serializable {
    /** The line shown under the title; the location is where the user is, when known. */
    open fun getSubTitle(location: Location?): String = ""
}
