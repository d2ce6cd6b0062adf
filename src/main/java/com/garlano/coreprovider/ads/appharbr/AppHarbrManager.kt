package com.garlano.coreprovider.ads.appharbr

import android.app.Application
import com.appharbr.sdk.engine.AppHarbr

/** Starts (or restarts) AppHarbr for the app's placement with the given settings. */
object AppHarbrManager {
    @JvmStatic
    fun updateConfig(app: Application, placement: String, config: AppHarbrConfig) {
        AppHarbr.initialize(app, placement, config.params)
    }
}
