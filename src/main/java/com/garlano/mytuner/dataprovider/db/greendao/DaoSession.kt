package com.garlano.mytuner.dataprovider.db.greendao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The app's content database (file mytuner.db): the playables the user can play. */
class DaoSession(context: Context) {
    private val helper = object : SQLiteOpenHelper(context, "mytuner.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE playable (id INTEGER PRIMARY KEY, title TEXT NOT NULL, image_url TEXT, " +
                    "country TEXT, last_played INTEGER NOT NULL DEFAULT 0)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    val database: SQLiteDatabase get() = helper.writableDatabase
}
