/*
 * Maps rows of the playable table to PlayableRecord objects. Every finder runs a parameterized raw
 * query over the same six columns, in COLUMNS order, and read builds the records from the cursor
 * by column position. Each record's media id is "station:" followed by its row id, and
 * findByMediaId reverses that mapping. markPlayed writes last_played, and findRecent sorts on it,
 * so rows whose last_played is 0 or less never appear in the recent list.
 */
package com.garlano.mytuner.dataprovider.db.objects

import android.database.Cursor
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import java.util.Locale

/** A playable station as stored in the playables table. */
class PlayableRecord(
    val objectId: Long,
    title: String,
    imageURL: String?,
    val countryCode: String?,
    private val subtitle: String? = null,
    val streamUrl: String? = null,
) : Station("$MEDIA_ID_PREFIX$objectId", title, imageURL) {

    /**
     * This is the same value as mediaID; for example, row 42 gives "station:42".
     */
    fun getPlayableKey(): String = mediaID

    /** The stored subtitle, and the station's country when it is not the user's. */
    override fun getSubTitle(location: Location?): String =
        if (location == null || countryCode.isNullOrEmpty() || countryCode == location.countryCode) subtitle.orEmpty()
        else listOfNotNull(subtitle?.takeIf { it.isNotEmpty() }, Locale("", countryCode).displayCountry).joinToString(", ")

    companion object {
        private const val MEDIA_ID_PREFIX = "station:"
        private const val COLUMNS = "id, title, image_url, country, subtitle, stream_url"

        // The column indexes here must follow the order in COLUMNS and the constructor's parameter
        // order. Because of use, the cursor is closed even when reading a row throws.
        private fun read(cursor: Cursor): List<PlayableRecord> = cursor.use {
            val records = mutableListOf<PlayableRecord>()
            while (it.moveToNext()) {
                records += PlayableRecord(
                    it.getLong(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4), it.getString(5)
                )
            }
            records
        }

        // An id with no row gives an empty list, so the result is null.
        fun findById(session: DaoSession, id: Long): PlayableRecord? = read(
            session.database.rawQuery("SELECT $COLUMNS FROM playable WHERE id = ?", arrayOf(id.toString()))
        ).firstOrNull()

        /** The station a media session id ("station:<id>") names, if it is stored. */
        fun findByMediaId(session: DaoSession, mediaId: String): PlayableRecord? =
            mediaId.takeIf { it.startsWith(MEDIA_ID_PREFIX) }?.removePrefix(MEDIA_ID_PREFIX)?.toLongOrNull()
                ?.let { findById(session, it) }

        // The limit is bound as text, for example "20", just like the country code. A row with a
        // null country matches neither this query nor findOtherCountries, because = and <> against
        // NULL are never true.
        fun findByCountry(session: DaoSession, countryCode: String, limit: Int): List<PlayableRecord> = read(
            session.database.rawQuery(
                "SELECT $COLUMNS FROM playable WHERE country = ? ORDER BY id LIMIT ?",
                arrayOf(countryCode, limit.toString())
            )
        )

        /** The stations of countries other than the given one, by country. */
        fun findOtherCountries(session: DaoSession, countryCode: String, limit: Int): List<PlayableRecord> = read(
            session.database.rawQuery(
                "SELECT $COLUMNS FROM playable WHERE country <> ? ORDER BY country, id LIMIT ?",
                arrayOf(countryCode, limit.toString())
            )
        )

        // Returns only rows played at least once (last_played above the default 0), newest first.
        fun findRecent(session: DaoSession, limit: Int): List<PlayableRecord> = read(
            session.database.rawQuery(
                "SELECT $COLUMNS FROM playable WHERE last_played > 0 ORDER BY last_played DESC LIMIT ?",
                arrayOf(limit.toString())
            )
        )

        /** Marks the station as played now, so it leads the recent list. */
        fun markPlayed(session: DaoSession, record: PlayableRecord, timeMillis: Long) {
            // The update goes by objectId alone. If that row is absent, no row changes and no
            // error is raised.
            session.database.execSQL(
                "UPDATE playable SET last_played = ? WHERE id = ?", arrayOf<Any>(timeMillis, record.objectId)
            )
        }
    }
}
