// Stand-in for the Adjust SDK's shared tracker holder (outside SDK, not served).
package com.tordato.adjust

object AdjustProvider {
    private val tracker = AdjustTracker()

    fun getTracker(): AdjustTracker = tracker
}
