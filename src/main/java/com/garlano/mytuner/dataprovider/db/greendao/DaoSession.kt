package com.garlano.mytuner.dataprovider.db.greendao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The app's content database (file mytuner.db): the playables, the podcasts and what the user saved. */
class DaoSession(context: Context) {
    private val helper = object : SQLiteOpenHelper(context, "mytuner.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE playable (id INTEGER PRIMARY KEY, title TEXT NOT NULL, subtitle TEXT, image_url TEXT, " +
                    "stream_url TEXT, country TEXT, last_played INTEGER NOT NULL DEFAULT 0)"
            )
            db.execSQL("CREATE TABLE podcast (id INTEGER PRIMARY KEY, title TEXT NOT NULL, subtitle TEXT, image_url TEXT)")
            db.execSQL("CREATE TABLE saved_item (media_id TEXT PRIMARY KEY, saved_at INTEGER NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    val database: SQLiteDatabase get() = helper.writableDatabase
}
