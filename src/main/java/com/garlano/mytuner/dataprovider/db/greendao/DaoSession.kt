package com.garlano.mytuner.dataprovider.db.greendao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's content database (file mytuner.db): the playables, the podcasts and what the user saved.
 * It is created with the station catalogue that the app ships (assets/stations.csv).
 */
class DaoSession(context: Context) {
    private val helper = object : SQLiteOpenHelper(context, "mytuner.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE playable (id INTEGER PRIMARY KEY, title TEXT NOT NULL, subtitle TEXT, image_url TEXT, " +
                    "stream_url TEXT, country TEXT, last_played INTEGER NOT NULL DEFAULT 0)"
            )
            db.execSQL("CREATE TABLE podcast (id INTEGER PRIMARY KEY, title TEXT NOT NULL, subtitle TEXT, image_url TEXT)")
            db.execSQL("CREATE TABLE saved_item (media_id TEXT PRIMARY KEY, saved_at INTEGER NOT NULL)")
            // One station a line: id, name, city, country, artwork, stream (a path under the radio API's base URL).
            context.assets.open(CATALOGUE).bufferedReader().useLines { lines ->
                lines.drop(1).filter { it.isNotBlank() }.map { it.split(',') }.forEach { field ->
                    db.execSQL(
                        "INSERT INTO playable (id, title, subtitle, country, image_url, stream_url) VALUES (?, ?, ?, ?, ?, ?)",
                        arrayOf<Any>(field[0].toLong(), field[1], field[2], field[3], field[4], field[5])
                    )
                }
            }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    val database: SQLiteDatabase get() = helper.writableDatabase

    companion object {
        const val CATALOGUE = "stations.csv"
    }
}
