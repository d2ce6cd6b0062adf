package com.garlano.mytuner.dataprovider.db.objects

open class MediaItem(val mediaID: Long, val title: String, val imageURL: String?)
