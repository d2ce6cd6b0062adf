package com.garlano.coreprovider.test

import android.app.Application
import android.provider.Settings
import com.garlano.coreprovider.utils.AppUtils
import java.security.MessageDigest
import java.util.Locale

/** Debug builds register this device as an AdMob test device (its id: MD5 of the Android id). */
object TestDeviceIds {
    fun getDeviceIds(app: Application): List<String> {
        if (!AppUtils.isDebugBuild(app)) return emptyList()
        val androidId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: return emptyList()
        val digest = MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
        return listOf(digest.joinToString("") { "%02x".format(it) }.uppercase(Locale.ROOT))
    }
}
