// Stand-in for the Adjust SDK's module entry (outside SDK, not served): the same tracker as AdjustProvider.
package com.tordato.adjust

object AdjustModule {
    fun getTracker(): AdjustTracker = AdjustProvider.getTracker()
}
