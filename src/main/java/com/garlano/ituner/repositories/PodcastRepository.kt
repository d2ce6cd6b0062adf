/*
 * Reads single podcasts from the content database's podcast table by id.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.AppServices
import com.garlano.mytuner.dataprovider.db.objects.Podcast

/** The podcasts stored in the content database. */
object PodcastRepository {
    /**
     * Gives null when no row has the id. The selected columns feed Podcast in the order id, title,
     * image URL, subtitle, and use closes the cursor.
     */
    fun getPodcast(id: Long): Podcast? =
        AppServices.instance.database.database.rawQuery(
            "SELECT id, title, image_url, subtitle FROM podcast WHERE id = ?", arrayOf(id.toString())
        ).use { if (it.moveToFirst()) Podcast(it.getLong(0), it.getString(1), it.getString(2), it.getString(3)) else null }
}
