package com.garlano.mytuner.dataprovider.db.objects

open class Station(mediaID: Long, title: String, imageURL: String?) : MediaItem(mediaID, title, imageURL)
