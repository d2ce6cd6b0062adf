// Stand-in for the Weplan data-collection SDK's initializer (outside SDK, not served): it builds a wrapper
// that records its own state and collects nothing.
package com.tordato.weplan

import android.app.Application
import com.tordato.weplan.data.WeplanWrapper

object WeplanInitializer {
    @JvmStatic
    fun create(app: Application, key: String, secret: String, hasConsent: () -> Boolean): WeplanWrapper =
        WeplanWrapper(app, hasConsent)
}
