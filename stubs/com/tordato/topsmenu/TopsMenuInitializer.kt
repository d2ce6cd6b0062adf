// Stand-in for the TopsMenu SDK's initializer (outside SDK, not served).
package com.tordato.topsmenu

import android.app.Application
import com.tordato.topsmenu.data.TopsMenuRepository

object TopsMenuInitializer {
    fun create(app: Application): TopsMenuRepository = TopsMenuRepository()
}
