package com.garlano.mytuner.dataprovider.db.objects

import android.database.Cursor
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession

/** A playable station as stored in the playables table. */
class PlayableRecord(val objectId: Long, title: String, imageURL: String?, val countryCode: String?) :
    Station(objectId, title, imageURL) {

    fun getPlayableKey(): String = "station:$objectId"

    companion object {
        private const val COLUMNS = "id, title, image_url, country"

        private fun read(cursor: Cursor): List<PlayableRecord> = cursor.use {
            val records = mutableListOf<PlayableRecord>()
            while (it.moveToNext()) {
                records += PlayableRecord(it.getLong(0), it.getString(1), it.getString(2), it.getString(3))
            }
            records
        }

        fun findById(session: DaoSession, id: Long): PlayableRecord? = read(
            session.database.rawQuery("SELECT $COLUMNS FROM playable WHERE id = ?", arrayOf(id.toString()))
        ).firstOrNull()

        fun findByCountry(session: DaoSession, countryCode: String, limit: Int): List<PlayableRecord> = read(
            session.database.rawQuery(
                "SELECT $COLUMNS FROM playable WHERE country = ? ORDER BY id LIMIT ?",
                arrayOf(countryCode, limit.toString())
            )
        )

        fun findRecent(session: DaoSession, limit: Int): List<PlayableRecord> = read(
            session.database.rawQuery(
                "SELECT $COLUMNS FROM playable WHERE last_played > 0 ORDER BY last_played DESC LIMIT ?",
                arrayOf(limit.toString())
            )
        )
    }
}
