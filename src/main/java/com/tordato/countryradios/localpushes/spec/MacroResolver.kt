/*
 * Turns push macros into the text and the link that replace them, both taken from the last played
 * item when that item is a PlayableRecord.
 */
package com.tordato.countryradios.localpushes.spec

import android.net.Uri
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord
import com.tordato.countryradios.parsers.applinks.AppLinkParser

/** Resolves push macros from the user's own content; a macro without a value is left out. */
object MacroResolver {
    private fun lastPlayed(): PlayableRecord? = ContentRepository().getLastPlayed()?.getMediaItem() as? PlayableRecord

    /**
     * Duplicates collapse and unresolved macros drop out: [LAST_PLAYED_STATION,
     * LAST_PLAYED_STATION] gives one entry holding the station title, or an empty map when nothing
     * playable was last played.
     */
    fun resolveMacros(macros: List<PushMacro>): Map<PushMacro, String> = macros.distinct().mapNotNull { macro ->
        when (macro) {
            PushMacro.LAST_PLAYED_STATION -> lastPlayed()?.title
        }?.let { macro to it }
    }.toMap()

    fun resolveUri(macro: PushMacro): Uri? = when (macro) {
        PushMacro.LAST_PLAYED_STATION -> lastPlayed()?.let { AppLinkParser.buildPlayableUri(it.getPlayableKey()) }
    }
}
