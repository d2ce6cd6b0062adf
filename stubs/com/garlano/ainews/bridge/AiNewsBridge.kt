// Stand-in for the AI news module's bridge (outside module, not served): keeps what it is given.
package com.garlano.ainews.bridge

import android.app.Application
import com.garlano.ainews.bridge.analytics.AiNewsAnalytics

object AiNewsBridge {
    var appName: String? = null
        private set
    var analytics: AiNewsAnalytics? = null
        private set

    fun initialize(app: Application, apiKey: String, apiSecret: String, baseUrl: String, channel: String, appName: String, version: String) {
        this.appName = appName
    }

    fun setAnalytics(analytics: AiNewsAnalytics) {
        this.analytics = analytics
    }
}
