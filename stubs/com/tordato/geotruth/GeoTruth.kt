// Stand-in for the GeoTruth location SDK (outside SDK, not served): records that it started, collects nothing.
package com.tordato.geotruth

object GeoTruth {
    var started = false
        private set

    fun start() {
        started = true
    }
}
